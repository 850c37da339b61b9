package nl.galtatia.mrtd.util;

/**
 * Receives the result of a completed task.
 */
public interface SuccessCallback<T> {

    void onSuccess(T result);
}
