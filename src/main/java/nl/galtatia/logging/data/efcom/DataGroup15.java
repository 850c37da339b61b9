/*
 * Pairs a key-type string with a raw byte array on top of WithDuration state. The string is
 * compared, hashed and printed by value, and the array by its contents.
 */
package nl.galtatia.logging.data.efcom;

import java.util.Arrays;

import nl.galtatia.logging.data.WithDuration;

public class DataGroup15 extends WithDuration<DataGroup15> {

    private static final long serialVersionUID = 1L;

    private String typeOfPublicKey;
    /**
     * Held by reference as passed; Arrays.equals and Arrays.hashCode below work on its contents,
     * so identical bytes in distinct arrays still compare equal.
     */
    private byte[] rawData;

    public DataGroup15() {
        super(DataGroup15.class);
    }

    public void setTypeOfPublicKey(String typeOfPublicKey) {
        this.typeOfPublicKey = typeOfPublicKey;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof DataGroup15;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataGroup15)) return false;
        final DataGroup15 other = (DataGroup15) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$typeOfPublicKey = this.typeOfPublicKey;
        final Object other$typeOfPublicKey = other.typeOfPublicKey;
        // Null-safe string check: both null are equal, and exactly one null is unequal.
        if (this$typeOfPublicKey == null ? other$typeOfPublicKey != null : !this$typeOfPublicKey.equals(other$typeOfPublicKey))
            return false;
        if (!Arrays.equals(this.rawData, other.rawData)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $typeOfPublicKey = this.typeOfPublicKey;
        // Field order in the hash mirrors equals: superclass first, then the string (43 when
        // null), then the array (0 when null, via Arrays.hashCode).
        result = result * PRIME + ($typeOfPublicKey == null ? 43 : $typeOfPublicKey.hashCode());
        result = result * PRIME + Arrays.hashCode(this.rawData);
        return result;
    }

    @Override
    public String toString() {
        // Uses the label ICAODG15, prints the array byte by byte as signed decimals, and leaves
        // out superclass state.
        return "ICAODG15(typeOfPublicKey=" + this.typeOfPublicKey + ", rawData=" + Arrays.toString(this.rawData) + ")";
    }
}
