/*
 * Converts a date string between two SimpleDateFormat patterns in the default locale, returning
 * the input unchanged when it cannot be parsed.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateFormatter {
    public static String reformatDate(final String inputDate, final String inputFormat, final String outputFormat) {
        final SimpleDateFormat input = new SimpleDateFormat(inputFormat);
        final SimpleDateFormat output = new SimpleDateFormat(outputFormat);

        String result = inputDate;
        try {
            // Only ParseException is caught, so an invalid pattern still throws from the
            // SimpleDateFormat constructors above.
            result = output.format(input.parse(inputDate));
        } catch(final ParseException exception) {
            // If parsing fails, leave it as it is
        }

        return result;
    }
}
