/*
 * An image described by its size, MIME type and a URL, with the request settings kept beside it
 * and no pixel data passed to the superclass. getImage returns a Completable only for Bitmap and
 * null for any other type.
 */
package app.allavo.session;

import android.graphics.Bitmap;

import java.net.URL;

import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.util.Completable;

import app.api.model.RequestSettings;

public class RemoteImage extends Image {

    private RequestSettings service;
    private URL imageUrl;

    public RemoteImage(RequestSettings service, int imageWidth, int imageHeight,
                       String mimeType, URL imageUrl) {
        super(imageWidth, imageHeight, mimeType);

        this.service = service;
        this.imageUrl = imageUrl;
    }

    @Override
    public <T> Completable<T> getImage(Class<T> clazz) {
        if (clazz.equals(Bitmap.class)) {
            // The diamond infers T from clazz, so no cast is needed here.
            return new RemoteImageCompletable<>(clazz);
        }
        return null;
    }

    private class RemoteImageCompletable<T> implements Completable<T> {

        private RemoteImageCompletable(Class<T> clazz) {
        }

        @Override
        public void cancel() {

        }
    }
}
