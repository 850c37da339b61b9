package codec.text;

import net.sf.scuba.util.Hex;

/**
 * Text of BCD-coded fields: each byte gives its two decimal digits, so {0x01, 0x02, 0x19, 0x90}
 * gives "01021990".
 */
public final class ByteStrings {

    private ByteStrings() {
    }

    public static String toText(byte[] bcd) {
        return Hex.bytesToHexString(bcd);
    }
}
