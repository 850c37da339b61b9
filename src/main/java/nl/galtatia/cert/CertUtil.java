package nl.galtatia.cert;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conversions of key stores into trust anchors.
 */
public final class CertUtil {

    private CertUtil() {
    }

    /**
     * The trusted certificate entries of the key store; key entries are left out.
     */
    public static TrustedCertStore toTrustedCertStore(KeyStore keyStore) throws GeneralSecurityException {
        List<Certificate> certificates = new ArrayList<>();
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.isCertificateEntry(alias)) {
                certificates.add(keyStore.getCertificate(alias));
            }
        }
        return new TrustedCertStore(certificates);
    }
}
