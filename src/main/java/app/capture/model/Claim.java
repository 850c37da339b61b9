/*
 * Reads the claim parameters of a capture from the launching Intent and serves them to the session
 * as a SessionListener. When the intent carries a data URI, the values come from its query
 * parameters and the type is URL. Otherwise they come from intent extras and the type is Intent,
 * and an int mode extra outside the enum's ordinals makes the constructor throw
 * ArrayIndexOutOfBoundsException. The server URL is never read from the intent; it is null until
 * setServerUrl is called.
 */
package app.capture.model;

import android.content.Intent;
import android.net.Uri;

import app.capture.CaptureMode;
import app.capture.session.SessionListener;

/**
 * What the capture was started for. An app starts it with intent extras (ServiceIntentBuilder); a
 * link starts it with the same values as query parameters of the intent's URI.
 */
public class Claim implements SessionListener {
    public enum Type {
        URL,
        Intent,
        GCM
    }

    private final Type type;
    private final CaptureMode mode;
    private final String encryptedToken;
    private final String serviceProvider;
    private final String username;
    /**
     * This is the only mutable field, so it can be filled in after construction; HttpApiClient
     * prefixes every request URL with it.
     */
    private String serverUrl;

    public Claim(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            type = Type.URL;
            String mode = uri.getQueryParameter("mode");
            // With no mode parameter the mode is Verify; any value that is present is handed to
            // CaptureMode.parse.
            this.mode = mode == null ? CaptureMode.Verify : CaptureMode.parse(mode);
            // Each missing query parameter leaves its field null.
            encryptedToken = uri.getQueryParameter("encrypted_token");
            serviceProvider = uri.getQueryParameter("service_provider");
            username = uri.getQueryParameter("username");
        } else {
            type = Type.Intent;
            // The builder stores the mode's ordinal.
            mode = CaptureMode.values()[intent.getIntExtra("mode", CaptureMode.Verify.ordinal())];
            // A missing extra also leaves its field null.
            encryptedToken = intent.getStringExtra("encrypted_token");
            serviceProvider = intent.getStringExtra("service_provider");
            username = intent.getStringExtra("username");
        }
    }

    public Type getType() {
        return type;
    }

    @Override
    public CaptureMode getMode() {
        return mode;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String getEncryptedToken() {
        return encryptedToken;
    }

    @Override
    public String getServiceProvider() {
        return serviceProvider;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
