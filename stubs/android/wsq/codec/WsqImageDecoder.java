/*
 * Stand-in: the WSQ decoder that multipart.parser.BitmapPart calls (not served). It hands the
 * decoding on to the served com.github.mhshams:jnbis.
 */
package wsq.codec;

import java.io.InputStream;

import org.jnbis.api.Jnbis;
import org.jnbis.api.model.Bitmap;

public class WsqImageDecoder {

    private WsqImageDecoder() {
    }

    public static GrayscaleImage decode(InputStream input) {
        Bitmap bitmap = Jnbis.wsq().decode(input).asBitmap();
        return new GrayscaleImage(bitmap.getPixels(), bitmap.getWidth(), bitmap.getHeight());
    }
}
