/*
 * Stand-in support: TLS for the local replacement servers. They serve HTTPS on loopback with the key in
 * stubs/servers/localhost.p12, made for them; its certificate is the app's res/raw/wr_cert (the pinned
 * certificate). The test JVM trusts it through stubs/servers/truststore.p12 (see the pom's surefire settings).
 */
package local;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalTls {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private LocalTls() {
    }

    /** An SSLContext that serves the local servers' key. */
    public static SSLContext serverContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("local.keystore", "stubs/servers/localhost.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
