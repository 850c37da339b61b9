package nl.galtatia.mrtd.util;

import net.sf.scuba.util.Hex;

/**
 * Byte formatting for the toString of the authentication model classes.
 */
public final class ByteFormatting {

    private ByteFormatting() {
    }

    /**
     * Hexadecimal text of the bytes, or "null".
     */
    public static String bytesToString(byte[] bytes) {
        return bytes == null ? "null" : Hex.bytesToHexString(bytes);
    }
}
