/*
 * Wraps an MRZ string as access-key material reporting algorithm BAC.
 */
package app.mrz;

import java.io.UnsupportedEncodingException;

public class MrzAccessKey implements MrzAccessKeySpec {
    private String mrz = null;

    protected MrzAccessKey(String mrz) {
        this.mrz = mrz;
    }

    public String getMrz() {
        return mrz;
    }

    /**
     * Driving licences derive the BAP keys from the MRZ as BAC does.
     */
    @Override
    public String getAlgorithm() {
        return "BAC";
    }

    @Override
    public byte[] getKey() {
        try {
            // Key bytes are the MRZ minus its first and last character, UTF-8 encoded; for example
            // ABCDE gives BCD, and a null MRZ gives null.
            return mrz == null ? null : mrz.substring(1, mrz.length() - 1).getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalArgumentException("Unsupported characters in MRZ string", uee);
        }
    }
}
