/*
 * Prepares and sends chip authentication. The static keyAgreementFor picks a chip authentication
 * info and public key from the chip's security infos and generates an ephemeral key pair on the
 * chip key's domain parameters. It then derives a shared secret and uses secure messaging keys
 * from it to wrap a challenge command. Everything is returned as BlindedCAParameters plus the
 * ephemeral private key, without needing a card. An instance, given a card service, a passport
 * service and the current secure messaging wrapper, then sends the ephemeral public key followed
 * by the prepared challenge.
 */
package app.verification;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;

import net.sf.scuba.smartcards.ResponseAPDU;

public class ChipAuthenticator {
    public static final ReaderConfig.KeyAgreementPreference preferredAgreement =
            ReaderConfig.KeyAgreementPreference.PREFER_ECDH_OVER_DH;
    private static final ReaderConfig.EncryptionPreference encryption =
            ReaderConfig.EncryptionPreference.PREFER_DESEDE_OVER_AES;
    private static final Provider provider = org.jmrtd.Util.getBouncyCastleProvider();
    private static final Logger logger = Logger.getLogger("nl.galtatia.reader");

    /**
     * Selects the chip authentication info and public key to use from the given
     * security infos and prepares a key agreement with them.
     */
    public static KeyAgreementResult keyAgreementFor(Collection<org.jmrtd.lds.SecurityInfo> infos,
                                                     ReaderConfig.EncryptionPreference encryptionPref,
                                                     ReaderConfig.KeyAgreementPreference preference) {
        // The info may be null when none matches; the public key lookup below covers that case.
        org.jmrtd.lds.ChipAuthenticationInfo chipAuthKeyAgreement = PaceInfoLookup.selectPreferredChipAuth(infos, encryptionPref, preference);

        // With an info, the public key must carry that info's key id; without one, a public key is
        // picked directly from the infos.
        org.jmrtd.lds.ChipAuthenticationPublicKeyInfo chipAuthKeyAgreementKey =
                chipAuthKeyAgreement != null ?
                        PaceInfoLookup.findChipAuthPublicKeyInfo(chipAuthKeyAgreement.getKeyId(), infos) :
                        PaceInfoLookup.selectPreferredChipAuthPublicKey(infos, preferredAgreement);


        // Gives null when no usable public key was found or the secure messaging restart failed.
        return buildKeyAgreement(chipAuthKeyAgreement, chipAuthKeyAgreementKey);
    }

    private static KeyAgreementResult buildKeyAgreement(org.jmrtd.lds.ChipAuthenticationInfo chipAuthKeyAgreement,
                                                        org.jmrtd.lds.ChipAuthenticationPublicKeyInfo chipAuthPublicKeyInfo) {
        // Returns null rather than throwing when there is no key info or it has no subject public
        // key, so callers of keyAgreementFor see null for a chip without a usable chip
        // authentication key.
        if (chipAuthPublicKeyInfo == null) {
            return null;
        }

        PublicKey chipAuthPublicKey = chipAuthPublicKeyInfo.getSubjectPublicKey();
        if (chipAuthPublicKey == null) {
            return null;
        }

        String oid = null;
        if (chipAuthKeyAgreement != null) {
            oid = chipAuthKeyAgreement.getObjectIdentifier();
        }

        // Without an explicit info, the OID is defaulted from the key's protocol: an ECDH key gets
        // the ECDH 3DES OID and a DH key the DH 3DES OID, while any other key protocol leaves oid
        // null.
        String keyProtocol = chipAuthPublicKeyInfo.getObjectIdentifier();
        if (oid == null && org.jmrtd.lds.SecurityInfo.ID_PK_ECDH.equals(keyProtocol)) {
            oid = org.jmrtd.lds.SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC;
        } else if (oid == null && org.jmrtd.lds.SecurityInfo.ID_PK_DH.equals(keyProtocol)) {
            oid = org.jmrtd.lds.SecurityInfo.ID_CA_DH_3DES_CBC_CBC;
        }

        String agreementAlg = org.jmrtd.lds.ChipAuthenticationInfo.toKeyAgreementAlgorithm(oid);
        if (agreementAlg == null) {
            throw new IllegalArgumentException("Unknown agreement algorithm");
        }

        if (!"ECDH".equals(agreementAlg) && !"DH".equals(agreementAlg)) {
            throw new IllegalArgumentException("Unsupported agreement algorithm, expected ECDH or DH, found " + agreementAlg);
        }

        // The ephemeral pair must use the chip key's own group or curve for the agreement to work,
        // so the parameters come from the chip key; a key whose type does not match the algorithm
        // makes the cast throw ClassCastException.
        AlgorithmParameterSpec params = null;
        if ("DH".equals(agreementAlg)) {
            params = ((DHPublicKey) chipAuthPublicKey).getParams();
        } else if ("ECDH".equals(agreementAlg)) {
            params = ((ECPublicKey) chipAuthPublicKey).getParams();
        }

        KeyPairGenerator kpg = null;
        try {
            kpg = KeyPairGenerator.getInstance(agreementAlg, provider);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Cannot create create EC or DH keypair generator", e);
        }
        try {
            kpg.initialize(params);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException("Cannot initialize keypair generator with controlled parameters", e);
        }

        // A fresh ephemeral pair is made on each call, so every call yields new parameters and a
        // new private key.
        KeyPair myKeyPair = kpg.generateKeyPair();
        PrivateKey privateKey = myKeyPair.getPrivate();
        PublicKey myPublicKey = myKeyPair.getPublic();

        org.jmrtd.protocol.SecureMessagingWrapper keyAgreement = null;
        // Only a GeneralSecurityException here becomes a null result with a warning; the earlier
        // failures throw.
        try {
            keyAgreement = org.jmrtd.protocol.EACCAProtocol.restartSecureMessaging(oid,
                    org.jmrtd.protocol.EACCAProtocol.computeSharedSecret(agreementAlg, chipAuthPublicKey, privateKey), 256, true);
        } catch (GeneralSecurityException e) {
            logger.log(Level.WARNING, "Exception", e);
            return null;
        }

        // challenge command, wrapped with the newly agreed keys
        net.sf.scuba.smartcards.CommandAPDU comm = new net.sf.scuba.smartcards.CommandAPDU(0, 0xB0, 0x8E, 0, 200);
        comm = keyAgreement.wrap(comm);

        BigInteger keyId = chipAuthPublicKeyInfo.getKeyId();
        // The private key is returned alongside because the parameters carry only the public half
        // of the pair.
        return new KeyAgreementResult(new BlindedCAParameters(keyId, oid, myPublicKey, comm), privateKey);
    }

    private net.sf.scuba.smartcards.CardService cardService;
    private org.jmrtd.APDULevelEACCACapable passportService;
    private org.jmrtd.protocol.SecureMessagingWrapper protocol;


    public ChipAuthenticator(net.sf.scuba.smartcards.CardService cardService, org.jmrtd.APDULevelEACCACapable passportService,
                             org.jmrtd.protocol.SecureMessagingWrapper protocol) {
        this.cardService = cardService;
        this.passportService = passportService;
        this.protocol = protocol;
    }


    public ResponseAPDU sendChipAuthentication(BlindedCAParameters caParams) throws net.sf.scuba.smartcards.CardServiceException {
        // Convenience overload that unpacks the parameters into the four-argument form.
        return sendChipAuthentication(caParams.getKeyId(), caParams.getOid(), caParams.getEphemeralPublicKey(), caParams.getChallenge());
    }

    public ResponseAPDU sendChipAuthentication(BigInteger keyId, String oid, PublicKey ephemeralPublicKey,
                                               net.sf.scuba.smartcards.CommandAPDU challenge) throws net.sf.scuba.smartcards.CardServiceException {
        // The public key goes first over the existing secure messaging channel, so the chip has
        // received it before the challenge arrives; the challenge is then transmitted as is
        // because it was already wrapped under the keys derived from this exchange.
        org.jmrtd.protocol.EACCAProtocol.sendPublicKey(passportService, protocol, oid, keyId, ephemeralPublicKey);
        ResponseAPDU rapdu = cardService.transmit(challenge);
        return rapdu;
    }

    /**
     * Pairs the parameters to send with the ephemeral private key that produced them.
     */
    public static class KeyAgreementResult {
        private BlindedCAParameters blindedParameters;
        private PrivateKey privateKey;

        public KeyAgreementResult(BlindedCAParameters blindedParameters, PrivateKey privateKey) {
            this.blindedParameters = blindedParameters;
            this.privateKey = privateKey;
        }

        public BlindedCAParameters getBlindedParameters() {
            return blindedParameters;
        }


        public PrivateKey getPrivateKey() {
            return privateKey;
        }
    }
}
