package nl.galtatia.mrtd.util;

/**
 * Something running that the caller may stop, such as a chip read.
 */
public interface Cancellable {

    void cancel();
}
