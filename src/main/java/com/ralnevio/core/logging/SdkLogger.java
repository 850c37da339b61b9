/*
 * Writes a debug log line with the given tag, but only while the shared enabled flag is set.
 */
package com.ralnevio.core.logging;

import android.util.Log;

public class SdkLogger {

    public static boolean enabled = true;

    public static void log(String tag, String msg) {
        if(enabled) {
            Log.d(tag, msg);
        }
    }

}
