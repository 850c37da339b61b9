package app.verification;

import java.util.logging.Level;

/**
 * Handles logging of exceptions.
 */
public interface ErrorLogger {

    /**
     * Logs the given exception at the given level.
     */
    void logError(Level level, Throwable ex);
}
