/*
 * HTTP transport to the liveness server. The constructor builds a TLS socket factory whose trust
 * store holds only the certificates listed in CaptureConfig, loaded from raw resources, and HTTPS
 * connections opened here use it. send posts a body, or issues a GET when the body is null, and
 * parses the reply as JSON; get reads a raw body. Both register their connection in a shared set
 * while it is open and remove and disconnect it in finally, which lets cancelAll disconnect
 * whatever is still running from another thread.
 */
package app.capture.stream;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.capture.CaptureConfig;
import app.capture.CaptureException;

/**
 * The SDK's HTTP transport to the liveness server. HTTPS trusts only the certificates of the
 * config (raw resources), so the server's certificate is pinned.
 */
public class Streamer {
    /**
     * This serves as the connect timeout for every request and also as the read timeout of get.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private final SSLSocketFactory socketFactory;
    /**
     * This is concurrent because requests open and close connections on worker threads while
     * cancelAll iterates from another thread.
     */
    private final Set<HttpURLConnection> openConnections = ConcurrentHashMap.newKeySet();

    public Streamer(Context context, CaptureConfig config) throws CaptureException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store, which must happen before any entry is set.
            keyStore.load(null, null);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Aliases are "cert" plus the resource id, so a repeated id overwrites a single entry.
            for (int certificate : config.getCertificates()) {
                try (InputStream in = context.getResources().openRawResource(certificate)) {
                    keyStore.setCertificateEntry("cert" + certificate, certificateFactory.generateCertificate(in));
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure while loading or initialising is reported as one SSL_EXCEPTION that
            // carries the cause's message.
            throw new CaptureException(CaptureException.ErrorReason.SSL_EXCEPTION, "Cannot load the server certificates: " + e.getMessage());
        }
    }

    /**
     * Sends a body (JSON or bytes) and reads the JSON answer. An error status with a JSON body
     * returns that body; any other error status throws.
     */
    public JSONObject send(String url, Map<String, String> headers, String contentType, byte[] body, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = open(url, readTimeoutMs);
        try {
            connection.setRequestMethod(body == null ? "GET" : "POST");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // Fixed-length mode sends Content-Length and streams the bytes without buffering
                // them a second time.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // This call performs the request and blocks until the status line arrives.
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null when
            // there is no body; that case becomes "".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(readAll(in), "UTF-8");
            try {
                // An empty body gives {}, so a 204 yields an empty object, and a 500 with
                // {"error":"x"} returns that object; a 502 with an HTML page throws "HTTP 502 from
                // …".
                return text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw new IOException("HTTP " + status + " from " + url);
            }
        } finally {
            // finally deregisters and disconnects the connection even when writing or parsing
            // throws.
            close(connection);
        }
    }

    /** The body of a GET, read whole. */
    public byte[] get(String url) throws IOException {
        // get has no separate read timeout, so reads also give up after 15 s.
        HttpURLConnection connection = open(url, CONNECT_TIMEOUT_MS);
        try {
            // An error status throws without reading the body.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            return readAll(connection.getInputStream());
        } finally {
            close(connection);
        }
    }

    /** Breaks off every request still running; their callers get an IOException. */
    public void cancelAll() {
        // Iterating the concurrent set tolerates removals by finishing requests; connections
        // opened after the loop are not affected.
        for (HttpURLConnection connection : openConnections) {
            close(connection);
        }
    }

    private HttpURLConnection open(String url, int readTimeoutMs) throws IOException {
        // openConnection does not connect yet, so the factory and timeouts below take effect on
        // the first I/O.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
        }
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(readTimeoutMs);
        // The connection is registered before any I/O, so cancelAll can also break off a connect
        // that is still pending.
        openConnections.add(connection);
        return connection;
    }

    private void close(HttpURLConnection connection) {
        openConnections.remove(connection);
        connection.disconnect();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Try-with-resources closes the stream it was given, whether reading succeeds or fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
