package app.util;

public class StringUtils {
    // Removes trailing spaces and '<' characters
    public static String trimTrailing(final String str) {
        // Example: "SMITH<<  " becomes "SMITH". Inner '<' characters and leading spaces stay.
        return str.replaceAll("[ <]+$", "");
    }
}
