package nl.galtatia.mrtd.util;

import java.security.PublicKey;

import net.sf.scuba.util.Hex;

/**
 * Public key formatting for the toString of the authentication model classes.
 */
public final class PublicKeyFormatting {

    private PublicKeyFormatting() {
    }

    /**
     * The key algorithm followed by the hexadecimal text of its encoding.
     */
    public static String publicKeyToString(PublicKey publicKey) {
        return publicKey.getAlgorithm() + " " + Hex.bytesToHexString(publicKey.getEncoded());
    }
}
