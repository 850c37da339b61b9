package app.api;

import app.api.model.RequestSettings;
import app.api.model.TokenSupplier;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Each auth setter also switches the auth method, so the last setter called decides which header
 * HttpRequest sends.
 */
public class RequestConfig implements Serializable, RequestSettings {
    private String accessKey;
    private AuthMethod authMethod;
    private int retries = 5;
    private long timeout = 30000L;
    private URL baseUrl;
    private String oauthToken;
    private String clientId;
    private String clientSecret;
    private String readyToken;
    @Deprecated
    private TokenSupplier tokenProvider;

    /**
     * Earlier credentials stay stored but are no longer sent.
     */
    public RequestConfig setAccessKey(String key) {
        this.accessKey = key;
        this.authMethod = AuthMethod.ACCESSKEY;
        return this;
    }

    /**
     * Set the base URL for all API calls. Will throw an {@link IllegalArgumentException}
     * if the base URL does not use the HTTPS protocol. Also appends a slash to the URL if it does
     * not end with one already.
     * @param baseUrl base URL, must use HTTPS
     * @return this configuration
     */
    public RequestConfig setBaseUrl(URL baseUrl) {
        if (!baseUrl.getProtocol().equals("https")) {
            throw new IllegalArgumentException("Trying to send privacy sensitive data over an unencrypted HTTP connection: " + baseUrl.toString() + ". Please use HTTPS");
        }
        if (baseUrl.getPath() == null || baseUrl.getPath().endsWith("/")) {
            this.baseUrl = baseUrl;
        } else {
            try {
                // The new path is absolute, so any query on the old URL is dropped.
                this.baseUrl = new URL(baseUrl, baseUrl.getPath() + "/");
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Malformed URL: " + baseUrl.toString());
            }
        }
        return this;
    }

    public RequestConfig setOAuthToken(String token) {
        this.oauthToken = token;
        this.authMethod = AuthMethod.OAUTH;
        return this;
    }

    @Override
    public RequestSettings withOAuthToken(String token) {
        setOAuthToken(token);
        return this;
    }

    @Override
    public String getOauthToken() {
        return oauthToken;
    }

    /**
     * Always returns two elements, either of which may be null. HttpRequest joins them as
     * "id:secret".
     */
    @Override
    public String[] getBasicCredentials() {
        return new String[]{clientId, clientSecret};
    }

    @Override
    public String getAccessKey() {
        return accessKey;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    /**
     * Fetch the current token supplier to acquire new tokens from.
     *
     * @return The token supplier function.
     * @deprecated
     */
    @Override
    @Deprecated
    public TokenSupplier getTokenProvider() {
        return tokenProvider;
    }

    @Override
    public int getRetries() {
        return retries;
    }

    @Override
    public URL getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String getReadyToken() {
        return readyToken;
    }

    @Override
    public AuthMethod getAuthMethod() {
        return authMethod;
    }
}
