package nl.galtatia.nfcjmrtd.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import multipart.io.CallbackFuture;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.util.Completable;

/**
 * Decodes image data into an Android Bitmap off the calling thread. The result is null for data
 * that BitmapFactory cannot read.
 */
public class ImageDecoder implements nl.galtatia.mrtd.model.ImageDecoder<Bitmap> {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public Class<Bitmap> getReturnType() {
        return Bitmap.class;
    }

    @Override
    public Completable<Bitmap> decodeImage(final Image image) {
        final byte[] data = image.getImageDataBytes();
        CallbackFuture<Bitmap> result = new CallbackFuture<>(() -> BitmapFactory.decodeByteArray(data, 0, data.length));
        EXECUTOR.execute(result);
        return result;
    }
}
