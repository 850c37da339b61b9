package nl.galtatia.cert;

import java.security.cert.Certificate;
import java.util.Collection;

/**
 * Trust anchors (country signing certificates) against which document signers are checked.
 */
public class TrustedCertStore {

    private final Collection<Certificate> certificates;

    public TrustedCertStore(Collection<Certificate> certificates) {
        this.certificates = certificates;
    }
}
