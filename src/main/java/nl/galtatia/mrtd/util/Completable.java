package nl.galtatia.mrtd.util;

/**
 * A result of type T that arrives later; the caller may stop waiting for it.
 */
public interface Completable<T> {

    void cancel();
}
