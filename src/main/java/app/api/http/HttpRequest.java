/*
 * Builds one authenticated HTTPS request per instance and runs it off the caller's thread. The
 * constructor opens the connection, picks GET or POST by whether a multipart body is given, and
 * sets the authorization header chosen by the settings' auth method plus fixed protocol headers.
 * execute() hands a RequestTask to a shared thread pool; the task sends the body, checks the
 * status and parses the reply into a MimePart. All instances share one static socket factory,
 * which installCertificates can replace, and a process-wide cookie manager installed when the
 * class loads.
 */
package app.api.http;

import android.util.Base64;
import android.util.Log;

import app.api.model.RequestSettings;
import app.api.model.TokenSupplier;

import multipart.io.CallbackFuture;
import multipart.parser.MimePart;
import multipart.writer.BodyPart;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    private static final String TAG = "i.a.b.a.e.b";
    /**
     * Read by each constructor, so a request uses whichever factory is current when it is built,
     * not when it executes.
     */
    private static SSLSocketFactory sslSocketFactory;

    static {
        // A failure here is only logged, so class loading still completes and the field stays null
        // until installCertificates succeeds.
        try {
            sslSocketFactory = new TlsSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException ex) {
            Log.e(TAG, "Exception setting up TLS socket factory", ex);
        }
    }

    /**
     * Cached pool: idle threads are reused and new ones are made when all are busy, so concurrent
     * requests have no fixed cap.
     */
    private final static ExecutorService executor = Executors.newCachedThreadPool();

    private final HttpURLConnection connection;
    /**
     * Null for GET; otherwise written as the POST body, and its headers are copied onto the
     * connection.
     */
    private final BodyPart requestBody;

    //Install default cookiemanager
    static {
        // Installed as the process-wide default, so cookies from any response are stored and
        // resent on later URL connections anywhere in the process.
        CookieManager manager = new CookieManager();
        CookieHandler.setDefault(manager);
    }

    public HttpRequest(URL url, RequestSettings settings) throws IOException {
        this(url, settings, null);
    }

    public HttpRequest(URL url, RequestSettings settings, BodyPart body) throws IOException {
        // The private constructor is reached only through here with null accept types, so the
        // Accept header is always application/json.
        this(url, settings, body, null);
    }

    /**
     * Constructor
     *
     * @param url         URL to the resource
     * @param settings    Authorization settings
     * @param body        Multipart Message body, sent with POST if not null
     * @param accept_type Set of accepted content types, will default to application/json if set
     *                    to null
     * @throws IOException
     */
    private HttpRequest(URL url, RequestSettings settings, BodyPart body, String[] accept_type) throws IOException {
        this.requestBody = body;
        // openConnection only creates the connection object; nothing is sent until RequestTask
        // asks for a stream or the response code.
        URLConnection u = url.openConnection();
        if (u instanceof HttpsURLConnection) {
            ((HttpsURLConnection) u).setSSLSocketFactory(sslSocketFactory);
        } else {
            throw new IllegalArgumentException("Only HTTPS allowed");
        }
        this.connection = (HttpURLConnection) u;

        // Timeouts are in milliseconds and fixed here, independent of the timeout held in the
        // settings.
        this.connection.setConnectTimeout(10000);
        this.connection.setReadTimeout(30000);
        this.connection.setRequestMethod(body != null ? "POST" : "GET");

        // Exactly one authorization header is set, chosen by the auth method; an unknown method
        // ends construction with an IOException.
        switch (settings.getAuthMethod()) {
            case BASIC:
                //Basic authentication
                String[] credentials = settings.getBasicCredentials();
                // Example: id "a" and secret "b" give the header value "Basic YTpi".
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString((credentials[0] + ":" + credentials[1]).getBytes(), Base64.NO_WRAP)
                );
                break;
            case OAUTH:
                //Get Token from settings, or request a new one from the authentication source
                TokenSupplier tokenSource = settings.getTokenProvider();
                // With a supplier, the stored token is reused while isTokenValid accepts it;
                // otherwise a new one is fetched and written back into the settings, so requests
                // built later reuse it.
                if (tokenSource != null) {
                    String currentToken = settings.getOauthToken();
                    if (isTokenValid((currentToken))) {
                        this.connection.setRequestProperty("Authorization", "Bearer " + currentToken);
                    } else {
                        // Request new Token
                        synchronized (settings) {
                            // Locking on the settings object serialises token fetches among
                            // requests sharing those settings.
                            String newToken;
                            // Any failure from the supplier, unchecked errors included, is logged
                            // and turned into a 401 HttpStatusException, so construction fails as
                            // unauthorized.
                            try {
                                newToken = tokenSource.getToken();
                                settings.withOAuthToken(newToken);
                                this.connection.setRequestProperty("Authorization", "Bearer " + newToken);
                            } catch (Throwable throwable) {
                                Log.w(TAG, "Error requesting new OAuth token!", throwable);
                                throw new HttpStatusException(401, "Unauthorized");
                            }
                        }
                    }
                } else {
                    //No token provider available! assume the provided token is valid
                    this.connection.setRequestProperty("Authorization", "Bearer " + settings.getOauthToken());
                }
                break;
            case ACCESSKEY:
                // Access-key and ready-token methods each send their raw value in their own
                // header, with no scheme prefix.
                this.connection.setRequestProperty("X-Galtatia-Authorization", settings.getAccessKey());
                break;
            case READY_TOKEN:
                this.connection.setRequestProperty("Galtatia-SaaS-Authorization", settings.getReadyToken());
                break;
            default:
                throw new IOException("Unknown authorization method!");
        }

        //Add required headers
        if (accept_type == null) {
            this.connection.setRequestProperty("Accept", "application/json");
        } else {
            // Joins types with comma and space; for example text/plain and application/json give
            // "text/plain, application/json".
            StringBuilder typesBuilder = new StringBuilder();
            for (int i = 0; i < accept_type.length; i++) {
                typesBuilder.append(accept_type[i]);
                if (i != accept_type.length -1) {
                    typesBuilder.append(", ");
                }
            }
            this.connection.setRequestProperty("Accept", typesBuilder.toString());
        }
        this.connection.setRequestProperty("OData-Version", "4.0");
        this.connection.setRequestProperty("Connector-api-version", "2");

        //Add message headers
        if (body != null) {
            // Set last, so a body header with the same name as one above, such as Accept, replaces
            // it.
            for (Map.Entry<String, String> headerEntry : body.getHeaders().entrySet()) {
                this.connection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
            }
        }
    }

    /**
     * Replaces the shared socket factory with one whose trust store holds only the certificates
     * read from the stream. The stream is closed in every case, and each failing step is rethrown
     * as CertificateException. Because the field is assigned only after every step succeeds, a
     * failure leaves the previous factory in place; requests already constructed keep the factory
     * they were given.
     */
    public static final void installCertificates(InputStream certificateChainInput) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> caChain;
        try {
            caChain = certificateFactory.generateCertificates(certificateChainInput);
        } finally {
            try {
                certificateChainInput.close();
            } catch (IOException ex) {
                Log.w(TAG, "Unable to close certificate stream", ex);
            }
        }
        // Input with no certificates is rejected here, before any state changes.
        if (caChain.isEmpty()) {
            throw new CertificateException("Input does not contain any certificates");
        }
        String storeType = KeyStore.getDefaultType();
        KeyStore chainStore;
        try {
            chainStore = KeyStore.getInstance(storeType);
        } catch (KeyStoreException ex) {
            Log.wtf(TAG, "Error getting instance of default keystore type, should never happen", ex);
            throw new CertificateException("Error getting instance of default keystore type", ex);
        }
        try {
            //Initialize empty keystore
            chainStore.load(null, null);
        } catch (NoSuchAlgorithmException | IOException ex) {
            Log.wtf(TAG, "Error initializing keystore, should never happen", ex);
            throw new CertificateException("Error initializing keystore", ex);
        }
        // Aliases run ca0, ca1, and so on in stream order, giving each certificate its own entry
        // rather than overwriting one alias.
        int alias = 0;
        for (Certificate cert : caChain) {
            try {
                chainStore.setCertificateEntry("ca" + alias, cert);
            } catch (KeyStoreException ex) {
                Log.wtf(TAG, "Error initializing keystore, should never happen", ex);
                throw new CertificateException("Error initializing keystore", ex);
            }
            alias++;
        }
        String trustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(trustManagerAlgorithm);
        } catch (NoSuchAlgorithmException ex) {
            Log.wtf(TAG, "Error initializing TrustManagerFactory with default algorithm, should never happen", ex);
            throw new CertificateException("Error initializing TrustManagerFactory with default algorithm", ex);
        }
        try {
            trustManagerFactory.init(chainStore);
        } catch (KeyStoreException ex) {
            Log.e(TAG, "Error initializing TrustManagerFactory with keystore", ex);
            throw new CertificateException("Error initializing TrustManagerFactory with keystore", ex);
        }
        SSLContext ctx;
        try {
            ctx = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException ex) {
            Log.e(TAG, "Error acquiring SSL context", ex);
            throw new CertificateException("Error acquiring SSL context", ex);
        }
        try {
            // Null key managers and null randomness mean no client certificate and the default
            // random source.
            ctx.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (KeyManagementException ex) {
            Log.e(TAG, "Error initializing SSL context", ex);
            throw new CertificateException("Error initializing SSL context", ex);
        }
        try {
            sslSocketFactory = new TlsSocketFactory(ctx);
        } catch (KeyManagementException | NoSuchAlgorithmException ex) {
            Log.e(TAG, "Error initializing SSL socket factory", ex);
            throw new CertificateException("Error initializing SSL socket factory", ex);
        }
    }

    /**
     * Verify if the provided String is a JWT token. Tokens without an exp field or that have
     * expired are rejected.
     *
     * @param token JWT Token String
     * @return True if the token is a valid jwt, false if it isn't
     */
    static boolean isTokenValid(String token) {
        // Token must have format Base64.Base64.Base64
        if (token == null) {
            return false;
        }
        // For example "a.b" splits into two parts and is rejected. Only the payload's exp claim is
        // checked; the signature part is never examined.
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return false;
        }

        //Parse middle part as JSON
        String tokenBody = parts[1];
        JSONObject body;
        try {
            // JWT segments use the URL-safe Base64 alphabet without padding, hence these flags;
            // bad input surfaces as IllegalArgumentException.
            byte[] content = Base64.decode(tokenBody, Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
            String tokenJson = new String(content, StandardCharsets.UTF_8);
            body = new JSONObject(tokenJson);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to decode token: no base64", ex);
            return false;
        } catch (JSONException ex) {
            Log.w(TAG, "Unable to decode token: no json", ex);
            return false;
        }

        long expirationTime;
        if (!body.has("exp")) {
            Log.w(TAG, "Refusing jwt without expiry field");
            return false;
        } else {
            try {
                expirationTime = body.getLong("exp");
            } catch (JSONException ex) {
                Log.w(TAG, "Expiry field in JWT is not a timestamp", ex);
                return false;
            }
            // exp is in seconds, so the clock is divided down from milliseconds. Example: exp 1700
            // passes at now 1699 and at now 1700, and fails at 1701, since only a strictly smaller
            // exp is rejected.
            long now = System.currentTimeMillis() / 1000L;
            if (expirationTime < now) {
                Log.i(TAG, "JWT Token is expired");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns at once; the request runs on a pool thread through the returned future, which wraps
     * a RequestTask. The task disconnects the connection when done, so each instance's connection
     * serves one execution.
     */
    public CallbackFuture<MimePart> execute() {
        CallbackFuture<MimePart> cb = new CallbackFuture<MimePart>(new RequestTask());
        executor.execute(cb);
        return cb;
    }

    private class RequestTask implements Callable<MimePart> {
        @Override
        public MimePart call() throws IOException {
            OutputStream os = null;
            OutputStream out = null;
            try {
                // setDoOutput must precede getOutputStream; only POST requests carry a body.
                if (requestBody != null) {
                    connection.setDoOutput(true);
                    os = connection.getOutputStream();
                    out = new BufferedOutputStream(os);
                    requestBody.writeTo(out);
                    // Flushing the buffered wrapper first pushes its bytes into the connection
                    // stream before that stream is flushed.
                    out.flush();
                    os.flush();
                }
                // Sends the request if not yet sent and blocks until the status line arrives,
                // bounded by the read timeout.
                int status = connection.getResponseCode();
                // Only 200 and 201 count as success; for example 404 becomes an
                // HttpStatusException with message "HTTP 404 : Not Found".
                if (status != 200 && status != 201) {
                    throw new HttpStatusException(status, connection.getResponseMessage());
                } else {
                    // The reply is parsed before the return completes, so parsing finishes before
                    // the finally block disconnects.
                    return MimePart.parsePart(connection.getHeaderFields(), new BufferedInputStream(connection.getInputStream()));
                }
            } finally {
                if (os != null) {
                    os.close();
                }
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
