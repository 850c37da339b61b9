/*
 * Process-wide logger whose instance methods write to android.util.Log only after
 * setDebugEnabled(true); until then every call is dropped.
 */
package app.util;

import android.util.Log;

public class Logger {
    private Logger() {}

    /**
     * The holder class is loaded only when getInstance first touches it, so INSTANCE is created
     * lazily and the class loader guarantees a single instance without locking.
     */
    private static class LoggerHolder {
        private static final Logger INSTANCE = new Logger();
    }

    public static Logger getInstance() {
        return LoggerHolder.INSTANCE;
    }

    // Creates an unused instance when the class is loaded
    static {
        new Logger();
    }

    /**
     * Static, so the flag is shared by every Logger instance and starts off false.
     */
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(final boolean enableDebug) {
        debugEnabled = enableDebug;
    }

    public void logDebug(final String tag, final String msg) {
        if(debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public void logException(final String tag, final String msg, final Exception e) {
        if(debugEnabled) {
            Log.e(tag, msg, e);
        }
    }

    public void logError(final String tag, final String msg) {
        if(debugEnabled) {
            Log.e(tag, msg);
        }
    }

    public void logInfo(final String tag, final String msg) {
        if(debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public void logWarning(final String tag, final String msg) {
        if(debugEnabled) {
            Log.w(tag, msg);
        }
    }

    // Short names used by the fragments: log and info write at info level.
    public void log(final String tag, final String msg) {
        logInfo(tag, msg);
    }

    public void info(final String tag, final String msg) {
        logInfo(tag, msg);
    }

    /**
     * debug and error forward to logDebug and logError, so they obey the same debugEnabled gate.
     */
    public void debug(final String tag, final String msg) {
        logDebug(tag, msg);
    }

    public void error(final String tag, final String msg) {
        logError(tag, msg);
    }
}
