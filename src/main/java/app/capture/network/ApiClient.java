package app.capture.network;

import app.capture.session.Session;

/** The liveness server's calls outside the stream. Callbacks come on a background thread. */
public interface ApiClient {
    interface ImageLoader {
        void loadImage(String url, ImageCallback callback);
    }

    void requestClaim(Session session, ApiCallback callback);

    ImageLoader getImageLoader();

    /** Tells the server the claim will not be used; the reason is a CaptureException reason name. */
    void invalidateClaim(Session session, String reason);

    /** Drops the claim and image calls still running; invalidations still go out. */
    void cancelAll();
}
