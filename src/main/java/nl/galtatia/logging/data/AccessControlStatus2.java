/*
 * Holds three access-control verdict strings on top of the Timestamped base, filled through
 * setters, with equals and hashCode that compare the verdicts by value and also include the base
 * class's state.
 */
package nl.galtatia.logging.data;

/**
 * Data class for Access Control log data.
 */
public class AccessControlStatus2 extends Timestamped<AccessControlStatus2> {

    /**
     * SerialVersionUid for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * BAC verdict.
     */
    private String BACVerdict;

    /**
     * EAC/TA verdict.
     */
    private String EACTAVerdict;

    /**
     * PACE verdict.
     */
    private String PACEVerdict;

    /**
     * AccessControlStatus constructor.
     */
    public AccessControlStatus2() {
        super(AccessControlStatus2.class);
    }

    public void setBACVerdict(String BACVerdict) {
        this.BACVerdict = BACVerdict;
    }

    @Override
    protected boolean canEqual(Object other) {
        // Used by equals in both directions, so a subclass that overrides this to reject
        // AccessControlStatus2 is never equal to one, whichever side equals is called on.
        return other instanceof AccessControlStatus2;
    }

    public void setEACTAVerdict(String EACTAVerdict) {
        this.EACTAVerdict = EACTAVerdict;
    }

    public void setPACEVerdict(String PACEVerdict) {
        this.PACEVerdict = PACEVerdict;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AccessControlStatus2)) return false;
        AccessControlStatus2 other = (AccessControlStatus2) o;
        // The check is asked of the other object, which keeps equals symmetric when the other side
        // is a subclass that narrows canEqual.
        if (!other.canEqual(this)) return false;
        // Inherited state is compared first, and the verdicts are checked only when the base parts
        // match.
        if (!super.equals(o)) return false;
        Object this$BACVerdict = this.BACVerdict;
        Object other$BACVerdict = other.BACVerdict;
        // Each field check treats two nulls as equal and a null against a value as different.
        if (this$BACVerdict == null ? other$BACVerdict != null : !this$BACVerdict.equals(other$BACVerdict))
            return false;
        Object this$EACTAVerdict = this.EACTAVerdict;
        Object other$EACTAVerdict = other.EACTAVerdict;
        if (this$EACTAVerdict == null ? other$EACTAVerdict != null : !this$EACTAVerdict.equals(other$EACTAVerdict))
            return false;
        Object this$PACEVerdict = this.PACEVerdict;
        Object other$PACEVerdict = other.PACEVerdict;
        if (this$PACEVerdict == null ? other$PACEVerdict != null : !this$PACEVerdict.equals(other$PACEVerdict))
            return false;
        return true;
    }

    public int hashCode() {
        int PRIME = 59;
        // Starting from the base hash keeps hashCode consistent with equals, which also compares
        // the base; with base hash h and all verdicts null the result is ((h*59+43)*59+43)*59+43,
        // with int overflow wrapping silently.
        int result = super.hashCode();
        Object $BACVerdict = this.BACVerdict;
        result = result * PRIME + ($BACVerdict == null ? 43 : $BACVerdict.hashCode());
        Object $EACTAVerdict = this.EACTAVerdict;
        result = result * PRIME + ($EACTAVerdict == null ? 43 : $EACTAVerdict.hashCode());
        Object $PACEVerdict = this.PACEVerdict;
        result = result * PRIME + ($PACEVerdict == null ? 43 : $PACEVerdict.hashCode());
        return result;
    }

    public String toString() {
        // Only the three verdicts are printed, so the inherited state does not appear in this
        // text.
        return "AccessControlStatus(BACVerdict=" + this.BACVerdict + ", EACTAVerdict=" + this.EACTAVerdict + ", PACEVerdict=" + this.PACEVerdict + ")";
    }
}
