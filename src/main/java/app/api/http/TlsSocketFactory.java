/*
 * An SSLSocketFactory that delegates every call to a factory taken from a TLS context and passes
 * each created socket through enableTls, which limits its enabled protocols to TLSv1.1 and
 * TLSv1.2. Cipher suite queries go straight to the delegate unchanged. HttpRequest uses one
 * instance for all its connections.
 */
package app.api.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    /**
     * Initialising the context with three nulls uses the platform's default key managers, trust
     * managers and randomness.
     */
    TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null,null,null);
        delegate = context.getSocketFactory();
    }

    /**
     * Takes a context that is already initialised, as installCertificates passes one with its own
     * trust managers.
     */
    TlsSocketFactory(SSLContext ctx) throws KeyManagementException, NoSuchAlgorithmException {
        delegate = ctx.getSocketFactory();
    }

    /**
     * Null sockets and sockets that are not SSLSocket are returned untouched; only SSL sockets get
     * the protocol list.
     */
    private Socket enableTls(Socket s) {
        if (s != null && s instanceof SSLSocket)
        {
            ((SSLSocket)s).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return s;
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return enableTls(delegate.createSocket(s, i));
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException {
        return enableTls(delegate.createSocket(s, i, inetAddress, i1));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return enableTls(delegate.createSocket(inetAddress, i));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return enableTls(delegate.createSocket(inetAddress, i, inetAddress1, i1));
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
        return enableTls(delegate.createSocket(socket, s, i, b));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

}
