package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.spec.KeySpec;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

/**
 * Access control statuses: verdict and reason code for BAC, PACE and EAC-TA.
 */
public class AccessControlStatus implements Serializable {

    private static final long serialVersionUID = 1223379260619466063L;

    /**
     * Verdict of an access control protocol
     */
    public static enum Verdict {

        /**
         * Unknown
         */
        UNKNOWN(false, false),

        /**
         * Not present
         */
        NOT_PRESENT(false, false),

        /**
         * Present, not performed
         */
        PRESENT_NOT_PERFORMED(true, false),

        /**
         * Present, failed
         */
        PRESENT_FAILED(true, false),

        /**
         * Present, succeeded
         */
        PRESENT_SUCCEEDED(true, true),

        /**
         * Constructor arguments are isPresent then isSucceeded. Only PRESENT_SUCCEEDED reports
         * success, and only UNKNOWN and NOT_PRESENT report absent.
         */
        ;

        /**
         * Is it present
         */
        private final boolean isPresent;

        /**
         * Does it succeed
         */
        private final boolean isSucceeded;

        /**
         * Constructs a new status item
         *
         * @param isPresent
         * @param isSucceeded
         */
        private Verdict(boolean isPresent, boolean isSucceeded) {
            this.isPresent = isPresent;
            this.isSucceeded = isSucceeded;
        }

        /**
         * Indicates whether the protocol is present.
         *
         * @return
         */
        public boolean isPresent() {
            return isPresent;
        }

        /**
         * Indicates whether the protocol succeeded.
         *
         * @return
         */
        public boolean isSucceeded() {
            return isSucceeded;
        }
    }

    /**
     * Reason codes
     */
    public static enum ReasonCode {

        /**
         * Unknown
         */
        UNKNOWN,
        /**
         * Succeeded
         */
        SUCCEEDED,
        /**
         * Presence of issue is detected
         */
        PRESENCE_DETECTED,
        /**
         * Not supported
         */
        NOT_SUPPORTED,
        /**
         * Unexpected exception
         */
        UNEXPECTED_EXCEPTION_FAILURE,
        /**
         * Unsupported key type
         */
        UNSUPPORTED_KEY_TYPE_FAILURE,
        /**
         * Reading data from the passport resulted in an error.
         */
        READ_ERROR_CONFIG_FAILURE,

        /**
         * Performed alternative tests
         */
        USING_ALTERNATIVE_CONTROL,

        /**
         * Insufficient credentials to perform the test(s)
         */
        INSUFFICIENT_CREDENTIALS,

        ;
    }

    /**
     * Whether BAC is performed successfully
     *
     */
    private BACResult bacResult;
    /**
     * Each protocol's verdict, reason, key and result are replaced together by one setter call.
     */
    private Verdict bac;
    private ReasonCode bacReason;
    private PACEResult paceResult;
    /**
     * Whether EAC-TA is performed successfully
     *
     */
    private EACTAResult eacTAResult;
    private Verdict eacTA;
    private ReasonCode eacTAReason;
    private PACEInfo paceInfo;

    private Verdict pace;
    private ReasonCode paceReason;
    /*
     * Selected entries for BAC/PACE
     *
     */
    private AccessKeySpec triedBACKey;
    /**
     * Always stored as AccessKeySpec; the setters reject any other KeySpec type.
     */
    private AccessKeySpec triedPACEKey;


    /**
     * Creates a status with all verdicts unknown
     */
    public AccessControlStatus() {
        // Starts every protocol at UNKNOWN with a null reason and no key, info or result.
        setAll(Verdict.UNKNOWN, null);
    }

    /**
     * Full constructor
     *
     * @param paceStatus
     * @param paceRC
     * @param triedPACEEntry
     * @param paceInfo
     * @param bacStatus
     * @param bacRC
     * @param triedBACEntry
     * @param taStatus
     * @param taRC
     */
    public AccessControlStatus(final Verdict paceStatus, final ReasonCode paceRC, final AccessKeySpec triedPACEEntry, final PACEInfo paceInfo, PACEResult paceResult,
                               final Verdict bacStatus, final ReasonCode bacRC, final AccessKeySpec triedBACEntry, BACResult bacResult,
                               final Verdict taStatus, final ReasonCode taRC, final EACTAResult eacTAResult) {
        // Each setter touches only its own protocol's fields, so the order of these calls does not
        // matter.
        setPACE(paceStatus, paceRC, triedPACEEntry, paceInfo, paceResult);
        setBAC(bacStatus, bacRC, triedBACEntry, bacResult);
        setEACTA(taStatus, taRC, eacTAResult);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (AccessControlStatus.class != obj.getClass()) return false;
        AccessControlStatus other = (AccessControlStatus) obj;
        if (bac != other.bac) return false;
        if (bacReason != other.bacReason) return false;
        if (eacTAReason != other.eacTAReason) return false;
        if (eacTAResult == null) {
            if (other.eacTAResult != null) return false;
        } else if (!eacTAResult.equals(other.eacTAResult)) return false;
        if (eacTA != other.eacTA) return false;
        if (pace != other.pace) return false;
        if (paceReason != other.paceReason) return false;
        if (triedBACKey == null) {
            if (other.triedBACKey != null) return false;
        } else if (!triedBACKey.equals(other.triedBACKey)) return false;
        if (bacResult == null) {
            if (other.bacResult != null) return false;
        } else if (!bacResult.equals(other.bacResult)) return false;
        if (triedPACEKey == null) {
            if (other.triedPACEKey != null) return false;
        } else if (!triedPACEKey.equals(other.triedPACEKey)) return false;
        if (paceResult == null) {
            if (other.paceResult != null) return false;
        } else if (!paceResult.equals(other.paceResult)) return false;
        return true;
    }

    /**
     * Fetches the status of BAC execution.
     *
     */
    public synchronized Verdict getBAC() {
        // Getters and setters share this object's lock, so a reader never sees the verdict from
        // one setter call paired with the reason from another.
        return bac;
    }

    /**
     * Fetches the reason code for BAC execution.
     *
     */
    public synchronized ReasonCode getBACReason() {
        return bacReason;
    }

    public synchronized BACResult getBACResult() {
        return bacResult;
    }

    /**
     * Fetches the status of EACTA execution.
     *
     */
    public synchronized Verdict getEACTA() {
        return eacTA;
    }

    /**
     * Fetches the reason code for EACTA execution.
     *
     */
    public synchronized ReasonCode getEACTAReason() {
        return eacTAReason;
    }

    public synchronized EACTAResult getEACTAResult() {
        return eacTAResult;
    }

    /**
     * Fetches the status of PACE execution.
     *
     */
    public synchronized Verdict getPACE() {
        return pace;
    }

    public synchronized PACEInfo getPACEInfo() {
        return paceInfo;
    }

    /**
     * Fetches the reason code for PACE execution.
     *
     */
    public synchronized ReasonCode getPACEReason() {
        return paceReason;
    }

    public synchronized PACEResult getPACEResult() {
        return paceResult;
    }

    /**
     * Returns the entry used to access the BAC protected resources.
     *
     * @return the entry
     */
    public synchronized KeySpec getTriedBACEntry() {
        // Declared as KeySpec, but setBAC only ever stores an AccessKeySpec here.
        return triedBACKey;
    }

    /**
     * Returns the entry used to access the PACE protected resources.
     *
     * @return the entry
     */
    public synchronized KeySpec getTriedPACEKey() {
        return triedPACEKey;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Each field's hash is added to the running total, which is then multiplied by 333667,
        // with int overflow wrapping. Null fields add 0, so with everything null the result is
        // 12345679 multiplied by 333667 ten times. Reordering the fields changes the value.
        int prime = 333667;
        int result = 12345679;

        result = result + (bac == null ? 0 : bac.hashCode());
        result = result * prime;

        result = result + (bacReason == null ? 0 : bacReason.hashCode());
        result = result * prime;

        result = result + (eacTAReason == null ? 0 : eacTAReason.hashCode());
        result = result * prime;

        result = result + (eacTAResult == null ? 0 : eacTAResult.hashCode());
        result = result * prime;

        result = result + (eacTA == null ? 0 : eacTA.hashCode());
        result = result * prime;

        result = result + (pace == null ? 0 : pace.hashCode());
        result = result * prime;

        result = result + (paceReason == null ? 0 : paceReason.hashCode());
        result = result * prime;

        result = result + (triedBACKey == null ? 0 : triedBACKey.hashCode());
        result = result * prime;

        result = result + (bacResult == null ? 0 : bacResult.hashCode());
        result = result * prime;

        result = result + (triedPACEKey == null ? 0 : triedPACEKey.hashCode());
        result = result * prime;

        result = result + (paceResult == null ? 0 : paceResult.hashCode());

        return result;
    }

    /**
     * Reads the flags of the current verdict; a null BAC verdict throws NullPointerException. The
     * same holds for the other is... checks.
     */
    public boolean isBACPresent() {
        return bac.isPresent();
    }

    public boolean isBACSucceeded() {
        return bac.isSucceeded();
    }

    public boolean isEACTAPresent() {
        return eacTA.isPresent();
    }

    public boolean isEACTASucceeded() {
        return eacTA.isSucceeded();
    }

    public boolean isPACEPresent() {
        return pace.isPresent();
    }

    public boolean isPACESucceeded() {
        return pace.isSucceeded();
    }

    /**
     * Puts one verdict and reason on BAC, EAC-TA and PACE, and clears every tried key, the PACE
     * info and all results.
     */
    @Deprecated
    public synchronized void setAll(final Verdict aStatus, final ReasonCode aRC) {
        setBAC(aStatus, aRC, null, null);
        setEACTA(aStatus, aRC, null);
        setPACE(aStatus, aRC, null, null, null);
    }

    public synchronized void setBAC(final Verdict anStatus, final ReasonCode anRC, final KeySpec triedBACEntry, final BACResult bacResult) {
        // A null entry is accepted and clears the stored key. Any KeySpec other than AccessKeySpec
        // is rejected before a field changes, so a failed call leaves the previous BAC state
        // intact.
        if (triedBACEntry != null && !(triedBACEntry instanceof AccessKeySpec)) {
            throw new IllegalArgumentException("Was expecting an access key spec (BAC)");
        }
        this.bac = anStatus;
        this.bacReason = anRC;
        this.triedBACKey = (AccessKeySpec) triedBACEntry;
        this.bacResult = bacResult;
    }

    public synchronized void setEACTA(final Verdict anStatus, final ReasonCode anRC, final EACTAResult eacTAResult) {
        this.eacTA = anStatus;
        this.eacTAReason = anRC;
        this.eacTAResult = eacTAResult;
    }

    public synchronized void setPACE(final Verdict anStatus, final ReasonCode anRC, final KeySpec triedPACEEntry, final PACEInfo paceInfo, PACEResult paceResult) {
        // Same check as setBAC: a rejected key leaves all PACE fields unchanged.
        if (triedPACEEntry != null && !(triedPACEEntry instanceof AccessKeySpec)) {
            throw new IllegalArgumentException("Was expecting an access key spec (PACE)");
        }
        this.pace = anStatus;
        this.paceReason = anRC;
        this.triedPACEKey = (AccessKeySpec) triedPACEEntry;
        this.paceInfo = paceInfo;
        this.paceResult = paceResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Only the three verdicts are printed; reasons, keys, PACE info and results are left out.
        return "bac: " + bac +
                ", pace: " + pace +
                ", eacTA: " + eacTA +
                "]";
    }
}
