/*
 * Writes debug log lines tagged with the calling class, each message prefixed with the calling
 * method's name. The enabled flag gates logError and logDebug, while logAlways ignores it.
 */
package com.ralnevio.common.logging;

import android.util.Log;

public class TraceLogger {

    public static boolean enabled = true;

    private static String getCallerClass() {
        // Index 2 skips this helper and the public log method to reach their caller; buildMessage
        // relies on the same call depth.
        return "[" + new Exception().getStackTrace()[2].getClassName() + "]";
    }

    public static void logError(Exception ex) {
        if(enabled) Log.d(getCallerClass(), buildMessage(""), ex);
    }

    public static void logDebug(String message) {
        if(enabled) Log.d(getCallerClass(), buildMessage(message));
    }

    public static void logAlways(String message) {
        Log.d(getCallerClass(), buildMessage(message));
    }


    private static String buildMessage(String msg) {
        return "{" + new Exception().getStackTrace()[2].getMethodName() + "} " + msg;
    }
}
