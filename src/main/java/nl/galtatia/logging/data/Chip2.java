/*
 * Holds the chip part of a log entry: whether a chip was read, its chip types and two nested
 * status objects. The two flags are write-only through setters, while the status objects are
 * created with each instance and exposed only through getters, so callers fill them in place.
 */
package nl.galtatia.logging.data;

import java.util.Arrays;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@EqualsAndHashCode(callSuper = true, doNotUseGetters = true)
public class Chip2 extends Timestamped<Chip2> {
    private static final long serialVersionUID = 1L;

    private Boolean chipRead;
    private ChipType[] chipTypes;

    public void setChipRead(Boolean chipRead) {
        this.chipRead = chipRead;
    }

    public void setChipTypes(ChipType[] chipTypes) {
        this.chipTypes = chipTypes;
    }
    @Getter
    private VerificationStatus2 verificationStatus = new VerificationStatus2();
    @Getter
    private AccessControlStatus2 accessControlStatus = new AccessControlStatus2();

    public Chip2(){
        super(Chip2.class);
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints a null chipTypes array as "null" rather than failing.
        return "Chip(chipRead=" + chipRead + ", chipTypes=" + Arrays.deepToString(chipTypes) + ", verificationStatus="
                + verificationStatus + ", accessControlStatus=" + accessControlStatus + ")";
    }
}
