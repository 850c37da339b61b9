package nl.galtatia.mrtd.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text clean-up for log entries: control characters are replaced and stack traces are cut to a
 * maximum length.
 */
public final class LogTextUtil {

    private static final LogTextUtil INSTANCE = new LogTextUtil();

    private LogTextUtil() {
    }

    public static LogTextUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Null stays null. Line breaks, tabs and other control characters become a space.
     */
    public String sanitize(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            result.append(Character.isISOControl(c) ? ' ' : c);
        }
        return result.toString();
    }

    /**
     * The printed stack trace, cut to at most maxLength characters; null for a null throwable.
     */
    public String stackTrace(Throwable throwable, int maxLength) {
        if (throwable == null) {
            return null;
        }
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        String trace = out.toString();
        return trace.length() > maxLength ? trace.substring(0, maxLength) : trace;
    }
}
