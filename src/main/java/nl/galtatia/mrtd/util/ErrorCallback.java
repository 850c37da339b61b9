package nl.galtatia.mrtd.util;

/**
 * Receives the failure of a task.
 */
public interface ErrorCallback {

    void onError(Throwable error);
}
