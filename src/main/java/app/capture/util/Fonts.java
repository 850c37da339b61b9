package app.capture.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/** Fonts from the host app's assets, by file name. */
public final class Fonts {
    private Fonts() {
    }

    /** The typeface in assets/{fileName}, or null when the app ships no such font. */
    public static Typeface load(Context context, String fileName) {
        try {
            return Typeface.createFromAsset(context.getAssets(), fileName);
        } catch (RuntimeException e) {
            Logger.warn("Fonts", "font not found: " + fileName);
            return null;
        }
    }

    /** Leaves the view's own font when the typeface is null. */
    public static void apply(TextView view, Typeface typeface) {
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
