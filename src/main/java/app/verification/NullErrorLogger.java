package app.verification;

import java.util.logging.Level;

/**
 * An error logger that does nothing.
 */
public class NullErrorLogger implements ErrorLogger {

    /**
     * Discards both the level and the exception, so nothing is recorded.
     */
    @Override
    public void logError(Level level, Throwable ex) {
    }

}
