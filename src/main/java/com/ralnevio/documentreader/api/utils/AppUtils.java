/*
 * Static helpers that decode a byte-array image at reduced size, shift a rectangle into another
 * view's coordinates, and store a string in JSON as either a nested object or plain text.
 */
package com.ralnevio.documentreader.api.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Doubles the factor while both half sides divided by it still exceed the request, so the
     * decoded image stays no smaller than asked. For example, 4000x3000 at 1000x1000 has halves
     * 2000x1500, so the factor becomes 2; then 1000 is not above 1000, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(byte[] bytes, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels; the
        // second pass decodes with the derived sample size.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static Rect getRelativeRect(Rect rect, View anchor, View container, boolean isRelativeBottom) {
        int[] viewLocation = new int[2];
        int[] containerLocation = new int[2];

        anchor.getLocationOnScreen(viewLocation);
        container.getLocationOnScreen(containerLocation);

        int relX = viewLocation[0] - containerLocation[0];
        int relY = viewLocation[1] - containerLocation[1];

        if (isRelativeBottom) {
            // In bottom mode relY is the gap from the anchor's bottom edge to the container's
            // bottom edge, not a top offset.
            relY = containerLocation[1] + container.getMeasuredHeight() - (viewLocation[1] + anchor.getMeasuredHeight());
        }

        return new Rect(rect.left + relX, rect.top + relY, rect.right + relX, rect.bottom + relY);
    }

    public static void putJsonValue(JSONObject json, String key, String value){
        try {
            // Text starting with { is parsed as a nested object; a parse error or a null value is
            // caught and logged, and the key is left unset.
            if(value.startsWith("{")){
                json.put(key, new JSONObject(value));
            } else {
                json.put(key, value);
            }
        } catch (Exception e) {
            TraceLogger.logError(e);
        }
    }
}
