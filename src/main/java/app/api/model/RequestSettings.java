package app.api.model;

import java.io.Serializable;
import java.net.URL;

public interface RequestSettings extends Serializable {
    /**
     * Each value maps to one authorization header set by HttpRequest.
     */
    public enum AuthMethod {
        ACCESSKEY,
        READY_TOKEN,
        BASIC,
        OAUTH
    }

    /**
     * HttpRequest calls this while holding a lock on these settings to store a refreshed token.
     */
    RequestSettings withOAuthToken(String token);

    String getOauthToken();

    String[] getBasicCredentials();

    String getAccessKey();

    long getTimeout();

    /**
     * Fetch the current token supplier to acquire new tokens from.
     *
     * @return The token supplier function.
     * @deprecated
     */
    @Deprecated
    TokenSupplier getTokenProvider();

    int getRetries();

    URL getBaseUrl();

    String getReadyToken();

    AuthMethod getAuthMethod();
}
