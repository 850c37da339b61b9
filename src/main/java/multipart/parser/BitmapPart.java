/*
 * Decodes an image part body into an Android Bitmap, choosing the decoder from the Content-Type:
 * the JJ2000 decoder for JPEG 2000, the WSQ decoder for WSQ, and BitmapFactory for all other
 * types. The decoder outputs are converted into ARGB_8888 bitmaps by the two static helpers.
 * Decoding failures in the JPEG 2000 and WSQ paths are logged and leave bitmap null instead of
 * failing the parse.
 */
package multipart.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.jj2000.JJ2000Decoder;

import wsq.codec.GrayscaleImage;
import wsq.codec.WsqImageDecoder;

public class BitmapPart extends MimePart {

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    /**
     * Stays null when a JPEG 2000 or WSQ decode throws, and is null when BitmapFactory cannot
     * decode the stream.
     */
    Bitmap bitmap;

    protected BitmapPart(Map<String,List<String>> headers, InputStream input) {
        super(headers);
        String contentType = getContentType();
        // Compared without regard to case, unlike the case-sensitive dispatch in
        // MimePart.parsePart.
        if("image/jp2".equalsIgnoreCase(contentType) || "image/jpeg2000".equalsIgnoreCase(contentType)) {
            try {
                org.jmrtd.jj2000.Bitmap j2kBitmap = JJ2000Decoder.decode(input);
                bitmap = toBitmap(j2kBitmap);
            } catch (Throwable t) {
                LOGGER.log(Level.SEVERE, "Caught during J2K decode", t);
            }
        } else if("image/x-wsq".equalsIgnoreCase(contentType)) {
            try {
                GrayscaleImage wsqBitmap = WsqImageDecoder.decode(input);
                bitmap = toGrayBitmap(wsqBitmap);
            } catch (Throwable t) {
                LOGGER.log(Level.SEVERE, "Caught during WSQ decode", t);
            }
        } else {
            bitmap = BitmapFactory.decodeStream(input);
        }
    }

    /**
     * Each gray byte is copied into red, green and blue with alpha 0xFF; a gray value of 0x80
     * becomes the pixel 0xFF808080.
     */
    private static Bitmap toGrayBitmap(GrayscaleImage wsqBitmap) {
        byte[] rgbaBytes = wsqBitmap.getPixels();
        int[] rgbaInts = new int[rgbaBytes.length];
        for (int i = 0; i < rgbaBytes.length; i++) {
            rgbaInts[i] =  0          |
                    0xFF000000        |
                    (rgbaBytes[i] & 0xFF) << 16 |
                    (rgbaBytes[i] & 0xFF) << 8  |
                    (rgbaBytes[i] & 0xFF);
        }

        // The stride equals the width because the gray pixels are packed row after row with no
        // padding.
        return Bitmap.createBitmap(
                rgbaInts,
                0,
                wsqBitmap.getWidth(),
                wsqBitmap.getWidth(),
                wsqBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
    }

    /**
     * The decoder's int pixels are passed directly to Bitmap as colors in ARGB_8888 format.
     */
    private static Bitmap toBitmap(org.jmrtd.jj2000.Bitmap j2kBitmap) {
        return Bitmap.createBitmap(
                j2kBitmap.getPixels(),    // Colors
                0,                              // Offset
                j2kBitmap.getWidth(),    // Stride
                j2kBitmap.getWidth(),    // Width
                j2kBitmap.getHeight(),    // Height
                Bitmap.Config.ARGB_8888);              // bits per pixel
    }
}
