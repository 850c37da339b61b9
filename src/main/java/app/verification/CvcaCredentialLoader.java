/*
 * Searches Java key stores for signing credentials, meaning a private key with its certificate
 * chain, and returns the first one found. findCvcaCredentials walks one store's aliases in
 * enumeration order. findCvcaCredentialsInStores tries a list of stores in order. The match is
 * made on entry type alone, and null means nothing was found.
 */
package app.verification;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Identifies EAC keys and returns signing credentials (key + certificate chain)
 */
final class CvcaCredentialLoader {
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");

    public static SigningCredential findCvcaCredentials(org.jmrtd.cert.CVCPrincipal cvca, KeyStore cvcaKeyStore)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

        // Takes a snapshot of the aliases, so the logged count and the loop see the same list; an
        // empty store falls through to null.
        final List<String> aliases = Collections.list(cvcaKeyStore.aliases());
        LOGGER.info("CVCA store has " + aliases.size() + " aliases");

        for (String alias : aliases) {
            if (!cvcaKeyStore.isKeyEntry(alias)) {
                LOGGER.warning("Skipping non-key entry \"" + alias + "\" in CVCA store");
                continue;
            }

            // The provider is installed around each key read, and the finally block removes it
            // again on every path: skip, return or exception.
            int installedProvider = JmrtdSecurityProvider.installProvider();
            try {
                Key aliasPrivateKey = cvcaKeyStore.getKey(alias, "".toCharArray());
                // Key entries that hold something other than a private key are skipped, and the
                // loop moves on to the next alias.
                if (!(aliasPrivateKey instanceof PrivateKey)) {
                    LOGGER.warning("Skipping non-private key \"" + alias + "\" in CVCA store");
                    continue;
                }

                PrivateKey cvcaPrivateKey = (PrivateKey) aliasPrivateKey;
                Certificate[] certificateChain = cvcaKeyStore.getCertificateChain(alias);

                // Stops at the first private key entry; the chain is whatever the store holds for
                // that alias and may be null.
                return new SigningCredential(cvcaPrivateKey, certificateChain);
            } finally {
                JmrtdSecurityProvider.uninstallProvider(installedProvider);
            }
        }

        // No credentials found
        LOGGER.warning("No EAC credentials");
        return null;
    }

    public static SigningCredential findCvcaCredentialsInStores(org.jmrtd.cert.CVCPrincipal cvca, List<KeyStore> keyStores)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

        // Stores are tried in list order and the first hit wins; an exception from any store ends
        // the search and propagates, and an empty list gives null.
        for (KeyStore keyStore : keyStores) {
            SigningCredential credential = findCvcaCredentials(cvca, keyStore);
            if (credential != null) {
                return credential;
            }
        }
        return null;
    }
}
