/*
 * A face image whose pixel data is not stored locally: it keeps the request settings and an image
 * URL and passes no image bytes to the superclass. getImage returns a Completable only when Bitmap
 * is requested and null for any other type.
 */
package app.allavo.session;

import android.graphics.Bitmap;

import java.net.URL;

import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.util.Completable;

import app.api.model.RequestSettings;

public class RemoteFaceImage extends FaceImage {

    private RequestSettings service;
    private URL imageUrl;

    public RemoteFaceImage(RequestSettings service, int imageWidth, int imageHeight,
                           String mimeType, Image.ImageColorSpace colorSpace,
                           FaceImage.SourceType sourceType, URL imageUrl) {
        // The last argument, the image data, is null; the image is instead represented by imageUrl
        // together with service.
        super(imageWidth, imageHeight, mimeType, colorSpace, sourceType, null);

        this.service = service;
        this.imageUrl = imageUrl;
    }

    @Override
    public <T> Completable<T> getImage(Class<T> clazz) {
        // Only an exact Bitmap.class request gets a Completable; every other class gets null.
        if (clazz.equals(Bitmap.class)) {
            // Both casts are unchecked but hold, because T is Bitmap in this branch.
            return (Completable<T>) new RemoteFaceImageCompletable<Bitmap>((Class<Bitmap>)clazz);
        }
        return null;
    }

    private class RemoteFaceImageCompletable<T> implements Completable<T> {

        private RemoteFaceImageCompletable(Class<T> clazz) {
        }

        @Override
        public void cancel() {

        }
    }
}
