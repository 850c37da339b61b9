/*
 * Holds the four values one chip authentication exchange needs: the chip key id, the protocol OID,
 * the terminal's ephemeral public key and an already wrapped challenge command. One constructor
 * takes these objects directly. The other rebuilds them from encoded bytes, decoding the key as an
 * X.509 SubjectPublicKeyInfo through the Bouncy Castle provider. ChipAuthenticator creates
 * instances from a key agreement and later reads them back through the getters to send them.
 */
package app.verification;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlindedCAParameters {
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");

    private BigInteger keyId;
    private String oid;
    private PublicKey ephemeralPublicKey;
    private net.sf.scuba.smartcards.CommandAPDU challenge;

    public BlindedCAParameters(BigInteger keyId, String oid,
                               PublicKey ephemeralPublicKey,
                               net.sf.scuba.smartcards.CommandAPDU challenge) {
        this.keyId = keyId;
        this.oid = oid;
        this.ephemeralPublicKey = ephemeralPublicKey;
        this.challenge = challenge;
    }

    /**
     * Decoding problems do not throw: if the key factory cannot be obtained or the bytes are not a
     * valid key encoding, the problem is logged and ephemeralPublicKey is left null, so callers
     * must be ready for a null key.
     */
    public BlindedCAParameters(BigInteger keyId, String oid,
                               byte[] ephemeralPublicKey,
                               byte[] challenge) {
        KeyFactory kf;
        try {
            kf = KeyFactory.getInstance("X.509", org.jmrtd.Util.getBouncyCastleProvider());
        } catch (NoSuchAlgorithmException e) {
            LOGGER.log(Level.SEVERE,"Unable get X.509 deserializer", e);
            kf = null;
        }
        this.keyId = keyId;
        this.oid = oid;
        try {
            this.ephemeralPublicKey = (kf != null) ? kf.generatePublic(new X509EncodedKeySpec(ephemeralPublicKey)) : null;
        } catch (InvalidKeySpecException e) {
            LOGGER.log(Level.WARNING, "Unable deserialize ephemeralPublicKey", e);
            this.ephemeralPublicKey = null;
        }
        // The challenge bytes are parsed whether or not the key decoded.
        this.challenge = new net.sf.scuba.smartcards.CommandAPDU(challenge);
    }

    public net.sf.scuba.smartcards.CommandAPDU getChallenge() {
        return challenge;
    }

    public PublicKey getEphemeralPublicKey() {
        return ephemeralPublicKey;
    }

    public BigInteger getKeyId() {
        return this.keyId;
    }

    public String getOid() {
        return oid;
    }

    @Override
    public String toString() {
        return "BlindedCAParameters [keyId: "
                + keyId + ", oid: " + oid + ", ephemeralPublicKey: " + ephemeralPublicKey + ", challenge: " + challenge + "]";
    }
}
