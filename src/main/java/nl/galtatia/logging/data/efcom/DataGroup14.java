/*
 * Holds one byte array alongside the WithDuration superclass state, with equality, hashing and
 * printing all based on the array's contents.
 */
package nl.galtatia.logging.data.efcom;

import java.util.Arrays;

import nl.galtatia.logging.data.WithDuration;

public class DataGroup14 extends WithDuration<DataGroup14> {

    private static final long serialVersionUID = 1L;

    private byte[] rawData;

    public DataGroup14() {
        super(DataGroup14.class);
    }

    /**
     * Stores the array reference without copying, so later writes into that array change what
     * equals and hashCode return.
     */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof DataGroup14;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataGroup14)) return false;
        final DataGroup14 other = (DataGroup14) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        // Arrays.equals compares contents: two separate arrays with the same bytes are equal, two
        // null arrays are equal, and null against an empty array is not.
        if (!Arrays.equals(this.rawData, other.rawData)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Arrays.hashCode returns 0 for a null array, so a missing array adds nothing beyond the
        // multiplication.
        result = result * PRIME + Arrays.hashCode(this.rawData);
        return result;
    }

    @Override
    public String toString() {
        return "ICAODG14(rawData=" + Arrays.toString(this.rawData) + ")";
    }
}
