package app.core.common.util;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels for the current display.
 */
public class DimensionUtils {

    /**
     * Rounds to the nearest pixel, so at density 2.75 a 10dp dot is 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
