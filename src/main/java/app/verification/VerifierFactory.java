/*
 * Resolves an optional verifier implementation by class name during class initialization and
 * creates verifiers through its static factory method, returning NoOpVerifier whenever lookup or
 * creation fails. The static blocks run in source order and share state. verifierClass must be
 * resolved before its constructor and factory method are looked up, and each later block does
 * nothing when it is null. A signal detector class is resolved and checked the same way, and wrap
 * puts verifiers behind AsyncVerifier.
 */
package app.verification;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.cert.CertUtil;
import nl.galtatia.cert.TrustedCertStore;

/**
 * Looks up the verifier implementation at runtime through reflection
 * and creates verifiers through it when it is present, so that this code
 * has no compile-time dependency on the verifier.
 * Falls back to a default verifier otherwise.
 */
public class VerifierFactory {
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");

    // look up the verifier implementation class
    private static Class<? extends DocumentVerifier> verifierClass;
    static {
        try {
            // A missing class is an expected deployment and is logged at FINE only. Other
            // failures, such as asSubclass rejecting a class that is not a DocumentVerifier, are
            // warnings. In every failure case verifierClass stays null.
            verifierClass = Class.<DocumentVerifier>forName("nl.galtatia.mrtd.verifier.MRTDVerifierImpl")
                    .asSubclass(DocumentVerifier.class);
        } catch (ClassNotFoundException e) {
            LOGGER.log(Level.FINE, "Cannot create verifier class", e);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot create verifier class", e);
        }
    }

    // check that the verifier constructor exists
    static {
        try {
            if (verifierClass != null) {
                // Only checks that a (Collection, ErrorLogger) constructor exists; the result is
                // discarded, and a missing constructor is logged without clearing verifierClass.
                verifierClass.getConstructor(Collection.class, ErrorLogger.class);
            }
        } catch (NoSuchMethodException e) {
            LOGGER.log(Level.WARNING, "Cannot create verifier constructor", e);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot create verifier constructor", e);
        }
    }

    private static Method verifierFactoryMethod;
    // look up the verifier factory method
    static {
        try {
            if (verifierClass != null) {
                // The method is later invoked with a null target, so it has to be static; if it
                // were an instance method the call would fail and createVerifierFromCertStores
                // would return a NoOpVerifier.
                verifierFactoryMethod =
                        verifierClass.getMethod("getVerifierFromTrustedCertStores", Collection.class, ErrorLogger.class);
            }
        } catch (NoSuchMethodException e) {
            LOGGER.log(Level.WARNING, "Cannot create verifier factory method", e);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot create verifier factory method", e);
        }
    }

    private static Class<? extends Marker> signalDetectorClass;
    static {
        try {
            // Follows the verifier lookup pattern: a missing class is logged at FINE and any other
            // failure at WARNING, leaving signalDetectorClass null.
            signalDetectorClass = Class.<Marker>forName("nl.galtatia.mrtd.verifier.VerifierICAOSignalDetector")
                    .asSubclass(Marker.class);
        } catch (ClassNotFoundException e) {
            LOGGER.log(Level.FINE, "Cannot create signal-detector class", e);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot create signal-detector class", e);
        }
    }

    // check that the signal detector constructor exists
    static {
        try {
            if (signalDetectorClass != null) {
                // Checks for a public no-argument constructor; a failure is only logged.
                signalDetectorClass.getConstructor();
            }
        } catch (NoSuchMethodException e) {
            LOGGER.log(Level.WARNING, "Cannot create signal-detector constructor", e);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot create signal-detector constructor", e);
        }
    }

    /**
     * Ensures callers get an AsyncVerifier: null becomes one around a NoOpVerifier, an existing
     * AsyncVerifier is returned unchanged so it is never wrapped twice, and anything else is
     * wrapped.
     */
    public static DocumentVerifier wrap(DocumentVerifier cardAccessor) {
        if (cardAccessor == null) {
            return new AsyncVerifier(new NoOpVerifier());
        }

        if (cardAccessor instanceof AsyncVerifier) {
            return (AsyncVerifier) cardAccessor;
        }

        return new AsyncVerifier(cardAccessor);
    }

    public DocumentVerifier createVerifierFromKeyStore(KeyStore keyStore, ErrorLogger errorLogger) {
        try {
            if (keyStore == null) {
                // A null key store still goes through the factory method, with an empty collection
                // of cert stores.
                return createVerifierFromCertStores(Collections.emptyList(), errorLogger);
            }

            return createVerifierFromCertStores(
                Collections.singletonList(CertUtil.toTrustedCertStore(keyStore)),
                errorLogger
            );
        } catch(GeneralSecurityException e) {
            // Reached only when converting the key store to a trusted cert store fails; a
            // NoOpVerifier is returned instead of the exception propagating.
            LOGGER.log(Level.WARNING, "Could not find concrete verifier class. Falling back to default verifier", e);
            return new NoOpVerifier();
        }
    }

    public DocumentVerifier createVerifierFromCertStores(Collection<TrustedCertStore> certStores,
                                                     ErrorLogger errorLogger) {
        try {
            // Null when the implementation class or its factory method could not be resolved
            // during class initialization.
            if (verifierFactoryMethod == null) {
                LOGGER.log(Level.FINE, "Could not find concrete verifier class. Falling back to default verifier");
                return new NoOpVerifier();
            }

            // Any failure of the reflective call, including an exception thrown inside the factory
            // method, ends in a NoOpVerifier; a null is returned only if the factory method itself
            // returns null.
            return (DocumentVerifier) verifierFactoryMethod.invoke(null, certStores, errorLogger);
        } catch (ClassCastException e) {
            // Reached when the factory returns something that is not a DocumentVerifier; Java
            // requires this catch to come before the broader Exception catch.
            LOGGER.log(Level.WARNING, "Constructed verifier not of expected type, falling back to default verifier", e);
            return new NoOpVerifier();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception constructing verifier", e);
            return new NoOpVerifier();
        }
    }
}
