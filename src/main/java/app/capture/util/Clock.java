/*
 * Formats the current local time as hours, minutes, seconds and milliseconds, for example
 * 14:03:07.250.
 */
package app.capture.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Wall-clock timestamps for log lines. */
public final class Clock {
    private Clock() {
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
