/*
 * Keeps a private key with its certificate chain. The chain array is copied on the way in and on
 * the way out, so callers cannot change the stored array.
 */
package app.verification;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Acts as a container for a private key and its certificate chain.
 */
public class SigningCredential {

    private PrivateKey privateKey;

    private Certificate[] certificateChain;

    public SigningCredential(final PrivateKey privateKey, final Certificate[] certificateChain) {
        this.privateKey = privateKey;
        // A null chain is rejected; the private key is not checked and may be null.
        if (certificateChain == null) {
            throw new IllegalArgumentException("Chain cannot be null");
        }

        this.certificateChain = new Certificate[certificateChain.length];
        // The copy is shallow: the Certificate objects themselves are shared.
        System.arraycopy(certificateChain, 0, this.certificateChain, 0, certificateChain.length);
    }

    public Certificate[] getCertificateChain() {
        Certificate[] result = new Certificate[this.certificateChain.length];
        System.arraycopy(this.certificateChain, 0, result, 0, this.certificateChain.length);
        return result;
    }

    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }
}
