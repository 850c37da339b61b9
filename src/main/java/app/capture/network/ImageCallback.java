/*
 * Receives a loaded image as a stream, or the error that stopped it.
 */
package app.capture.network;

import java.io.InputStream;

public interface ImageCallback {
    void onImageLoaded(InputStream inputStream);

    void onImageError(Exception e);
}
