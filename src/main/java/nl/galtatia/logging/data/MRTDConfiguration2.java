/*
 * Holds a mutable set of configuration values, each assigned through Lombok-generated setters, and
 * renders them all as one line of text. Equality and hash code cover these fields plus the state
 * of the Timestamped superclass.
 */
package nl.galtatia.logging.data;

import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Setter;

/**
 * Lombok generates one setter per field; within this class only toString and the generated equals
 * and hashCode read the fields.
 */
@Setter
@EqualsAndHashCode(callSuper = true)
public class MRTDConfiguration2 extends Timestamped<MRTDConfiguration2> {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed types let a setting stay null when it was never set, and toString then prints null for
     * it.
     */
    private Boolean AAEnabled;

    /**
     * Lombok's generated equals compares this array by its elements rather than by reference.
     */
    private int[] allowedFIDs;

    private Boolean BACByDefaultEnabled;

    private String clientServerBaseUrl;

    private Integer clientServerHttpRetries;

    private Integer clientServerHttpWaitPeriod;

    private String CSCAKeyStoreType;

    private Boolean debugModeEnabled;

    private String documentType;

    private Boolean DSCSEnabled;

    private Boolean EACCAEnabled;

    private Boolean extendedLengthAPDUEnabled;

    private Integer extendedLengthMaxBufferBlockSize;

    private Integer NFCForegroundDispatchMuteTime;

    private Integer NFCMaxBufferBlockSize;

    private Integer NFCMinimalIsoDepTimeout;

    private Integer NFCReaderModePresenceCheckDelay;

    private Boolean PACEEnabled;


    public MRTDConfiguration2() {
        // The superclass receives this class literal, matching the type parameter given to
        // Timestamped.
        super(MRTDConfiguration2.class);
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements, e.g. [1, 2], instead of the array's identity hash,
        // and prints null for a null array.
        return "MRTDConfiguration(AAEnabled=" + AAEnabled + ", allowedFIDs=" + Arrays.toString(allowedFIDs)
                + ", BACByDefaultEnabled=" + BACByDefaultEnabled + ", clientServerBaseUrl=" + clientServerBaseUrl
                + ", clientServerHttpRetries=" + clientServerHttpRetries + ", clientServerHttpWaitPeriod="
                + clientServerHttpWaitPeriod + ", CSCAKeyStoreType=" + CSCAKeyStoreType + ", debugModeEnabled="
                + debugModeEnabled + ", documentType=" + documentType + ", DSCSEnabled=" + DSCSEnabled
                + ", EACCAEnabled=" + EACCAEnabled + ", extendedLengthAPDUEnabled=" + extendedLengthAPDUEnabled
                + ", extendedLengthMaxBufferBlockSize=" + extendedLengthMaxBufferBlockSize
                + ", NFCForegroundDispatchMuteTime=" + NFCForegroundDispatchMuteTime + ", NFCMaxBufferBlockSize="
                + NFCMaxBufferBlockSize + ", NFCMinimalIsoDepTimeout=" + NFCMinimalIsoDepTimeout
                + ", NFCReaderModePresenceCheckDelay=" + NFCReaderModePresenceCheckDelay + ", PACEEnabled="
                + PACEEnabled + ")";
    }

}
