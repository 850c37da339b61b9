package app.capture.session;

import app.capture.CaptureMode;

/** The claim a capture session runs for: where the liveness server is and what to claim there. */
public interface SessionListener {
    String getServerUrl();

    String getEncryptedToken();

    String getServiceProvider();

    CaptureMode getMode();
}
