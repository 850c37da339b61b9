/*
 * Value holder for one set of readings: callers fill eleven fields through setters, and equals,
 * hashCode and toString combine those fields with whatever state the WithDuration superclass
 * contributes. Seven fields are Boolean presence flags, two are strings, one is a list of integers
 * and one is an integer year. All of them are nullable and stored exactly as passed. Only
 * dateOfIssuePresent has a getter; the other fields are read directly by the comparison and
 * printing methods. equals and hashCode walk the same fields in the same order, so a new field
 * must be added to both, and to toString, to keep them consistent.
 */
package nl.galtatia.logging.data.efcom;

import java.util.List;

import nl.galtatia.logging.data.WithDuration;

public class DataGroup12 extends WithDuration<DataGroup12> {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Boolean rather than boolean, so a flag can stay unset: equals keeps null apart from
     * false, and hashCode adds 43 for null but Boolean's 1237 for false.
     */
    private Boolean dateOfIssuePresent;
    private Boolean endorsementsObservationsPresent;
    private Boolean imageOfBackPresent;
    private Boolean imageOfFrontPresent;
    private Boolean issuingAuthorityPresent;
    private Boolean otherPersonDetailsPresent;
    /**
     * Both strings are kept verbatim and nothing here parses or normalises them, so a difference
     * in spelling or spacing alone makes two objects unequal.
     */
    private String personalisationTime;
    private String personalizationDeviceSerialNumber;
    /**
     * Holds the caller's list reference itself, not a copy, so changing that list after setting it
     * also changes what equals and hashCode report for this object.
     */
    private List<Integer> tagPresenceList;
    private Boolean taxExitRequirementsPresent;
    /**
     * Nullable; equals compares it by Integer value, not by reference.
     */
    private Integer yearOfIssue;

    public DataGroup12() {
        // Passes this type's Class object up, matching the DataGroup12 type argument given to
        // WithDuration.
        super(DataGroup12.class);
    }

    public void setDateOfIssuePresent(Boolean dateOfIssuePresent) {
        this.dateOfIssuePresent = dateOfIssuePresent;
    }

    public void setYearOfIssue(Integer yearOfIssue) {
        this.yearOfIssue = yearOfIssue;
    }

    public void setPersonalisationTime(String personalisationTime) {
        this.personalisationTime = personalisationTime;
    }

    public void setTagPresenceList(List<Integer> tagPresenceList) {
        this.tagPresenceList = tagPresenceList;
    }

    /**
     * Part of the symmetric equality scheme: equals asks the other object's canEqual whether it
     * accepts this one, so a subclass that overrides canEqual with its own instanceof test is
     * never equal to a plain DataGroup12, whichever side equals is called on.
     */
    @Override
    protected boolean canEqual(Object other) {
        return other instanceof DataGroup12;
    }

    public void setEndorsementsObservationsPresent(Boolean endorsementsObservationsPresent) {
        this.endorsementsObservationsPresent = endorsementsObservationsPresent;
    }

    public void setImageOfBackPresent(Boolean imageOfBackPresent) {
        this.imageOfBackPresent = imageOfBackPresent;
    }

    public void setPersonalizationDeviceSerialNumber(String personalizationDeviceSerialNumber) {
        this.personalizationDeviceSerialNumber = personalizationDeviceSerialNumber;
    }

    public void setImageOfFrontPresent(Boolean imageOfFrontPresent) {
        this.imageOfFrontPresent = imageOfFrontPresent;
    }

    public Boolean getDateOfIssuePresent() {
        return dateOfIssuePresent;
    }

    public void setIssuingAuthorityPresent(Boolean issuingAuthorityPresent) {
        this.issuingAuthorityPresent = issuingAuthorityPresent;
    }

    /**
     * Runs the identity, type, canEqual and superclass checks first, then compares the eleven
     * fields one by one and returns at the first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataGroup12)) return false;
        final DataGroup12 other = (DataGroup12) o;
        if (!other.canEqual(this)) return false;
        // Superclass state is checked before any local field, so two objects with identical flags
        // still differ when their WithDuration part differs.
        if (!super.equals(o)) return false;
        // Reading through the getter gives the same value as reading the field; the remaining
        // comparisons read fields directly.
        final Boolean this$dateOfIssuePresent = this.getDateOfIssuePresent();
        final Boolean other$dateOfIssuePresent = other.getDateOfIssuePresent();
        // The same null-safe comparison is used for every field: both null counts as equal,
        // exactly one null as unequal, otherwise the values' equals decides. For example, null
        // against Boolean.FALSE returns false.
        if (this$dateOfIssuePresent == null ? other$dateOfIssuePresent != null : !this$dateOfIssuePresent.equals(other$dateOfIssuePresent))
            return false;
        final Boolean this$endorsementsObservationsPresent = this.endorsementsObservationsPresent;
        final Boolean other$endorsementsObservationsPresent = other.endorsementsObservationsPresent;
        if (this$endorsementsObservationsPresent == null ? other$endorsementsObservationsPresent != null : !this$endorsementsObservationsPresent.equals(other$endorsementsObservationsPresent))
            return false;
        final Boolean this$imageOfBackPresent = this.imageOfBackPresent;
        final Boolean other$imageOfBackPresent = other.imageOfBackPresent;
        if (this$imageOfBackPresent == null ? other$imageOfBackPresent != null : !this$imageOfBackPresent.equals(other$imageOfBackPresent))
            return false;
        final Boolean this$imageOfFrontPresent = this.imageOfFrontPresent;
        final Boolean other$imageOfFrontPresent = other.imageOfFrontPresent;
        if (this$imageOfFrontPresent == null ? other$imageOfFrontPresent != null : !this$imageOfFrontPresent.equals(other$imageOfFrontPresent))
            return false;
        final Boolean this$issuingAuthorityPresent = this.issuingAuthorityPresent;
        final Boolean other$issuingAuthorityPresent = other.issuingAuthorityPresent;
        if (this$issuingAuthorityPresent == null ? other$issuingAuthorityPresent != null : !this$issuingAuthorityPresent.equals(other$issuingAuthorityPresent))
            return false;
        final Boolean this$otherPersonDetailsPresent = this.otherPersonDetailsPresent;
        final Boolean other$otherPersonDetailsPresent = other.otherPersonDetailsPresent;
        if (this$otherPersonDetailsPresent == null ? other$otherPersonDetailsPresent != null : !this$otherPersonDetailsPresent.equals(other$otherPersonDetailsPresent))
            return false;
        final Object this$personalisationTime = this.personalisationTime;
        final Object other$personalisationTime = other.personalisationTime;
        if (this$personalisationTime == null ? other$personalisationTime != null : !this$personalisationTime.equals(other$personalisationTime))
            return false;
        final Object this$personalizationDeviceSerialNumber = this.personalizationDeviceSerialNumber;
        final Object other$personalizationDeviceSerialNumber = other.personalizationDeviceSerialNumber;
        if (this$personalizationDeviceSerialNumber == null ? other$personalizationDeviceSerialNumber != null : !this$personalizationDeviceSerialNumber.equals(other$personalizationDeviceSerialNumber))
            return false;
        final Object this$tagPresenceList = this.tagPresenceList;
        final Object other$tagPresenceList = other.tagPresenceList;
        // List equality goes element by element in order, so [3, 5] and [5, 3] are unequal, and an
        // empty list is unequal to null.
        if (this$tagPresenceList == null ? other$tagPresenceList != null : !this$tagPresenceList.equals(other$tagPresenceList))
            return false;
        final Boolean this$taxExitRequirementsPresent = this.taxExitRequirementsPresent;
        final Boolean other$taxExitRequirementsPresent = other.taxExitRequirementsPresent;
        if (this$taxExitRequirementsPresent == null ? other$taxExitRequirementsPresent != null : !this$taxExitRequirementsPresent.equals(other$taxExitRequirementsPresent))
            return false;
        final Object this$yearOfIssue = this.yearOfIssue;
        final Object other$yearOfIssue = other.yearOfIssue;
        if (this$yearOfIssue == null ? other$yearOfIssue != null : !this$yearOfIssue.equals(other$yearOfIssue))
            return false;
        // Reached only when the superclass part and all eleven fields matched.
        return true;
    }

    public void setOtherPersonDetailsPresent(Boolean otherPersonDetailsPresent) {
        this.otherPersonDetailsPresent = otherPersonDetailsPresent;
    }

    public void setTaxExitRequirementsPresent(Boolean taxExitRequirementsPresent) {
        this.taxExitRequirementsPresent = taxExitRequirementsPresent;
    }

    @Override
    public int hashCode() {
        // 59 multiplies the running result before each field's hash is added, and 43 stands in for
        // any null field.
        final int PRIME = 59;
        // Starting from the superclass hash keeps hashCode consistent with equals, which also
        // checks the superclass.
        int result = super.hashCode();
        final Boolean $dateOfIssuePresent = this.getDateOfIssuePresent();
        // Worked step: with a superclass hash of 1 and dateOfIssuePresent true, result becomes 1 *
        // 59 + 1231 = 1290. With null it would be 1 * 59 + 43 = 102.
        result = result * PRIME + ($dateOfIssuePresent == null ? 43 : $dateOfIssuePresent.hashCode());
        final Boolean $endorsementsObservationsPresent = this.endorsementsObservationsPresent;
        result = result * PRIME + ($endorsementsObservationsPresent == null ? 43 : $endorsementsObservationsPresent.hashCode());
        final Boolean $imageOfBackPresent = this.imageOfBackPresent;
        result = result * PRIME + ($imageOfBackPresent == null ? 43 : $imageOfBackPresent.hashCode());
        final Boolean $imageOfFrontPresent = this.imageOfFrontPresent;
        result = result * PRIME + ($imageOfFrontPresent == null ? 43 : $imageOfFrontPresent.hashCode());
        final Boolean $issuingAuthorityPresent = this.issuingAuthorityPresent;
        result = result * PRIME + ($issuingAuthorityPresent == null ? 43 : $issuingAuthorityPresent.hashCode());
        final Boolean $otherPersonDetailsPresent = this.otherPersonDetailsPresent;
        result = result * PRIME + ($otherPersonDetailsPresent == null ? 43 : $otherPersonDetailsPresent.hashCode());
        final Object $personalisationTime = this.personalisationTime;
        result = result * PRIME + ($personalisationTime == null ? 43 : $personalisationTime.hashCode());
        final Object $personalizationDeviceSerialNumber = this.personalizationDeviceSerialNumber;
        result = result * PRIME + ($personalizationDeviceSerialNumber == null ? 43 : $personalizationDeviceSerialNumber.hashCode());
        final Object $tagPresenceList = this.tagPresenceList;
        // List.hashCode depends on element order, matching the ordered comparison in equals.
        result = result * PRIME + ($tagPresenceList == null ? 43 : $tagPresenceList.hashCode());
        final Boolean $taxExitRequirementsPresent = this.taxExitRequirementsPresent;
        result = result * PRIME + ($taxExitRequirementsPresent == null ? 43 : $taxExitRequirementsPresent.hashCode());
        final Object $yearOfIssue = this.yearOfIssue;
        result = result * PRIME + ($yearOfIssue == null ? 43 : $yearOfIssue.hashCode());
        // The multiplications overflow and wrap silently in int arithmetic, but equal objects
        // still produce the same value.
        return result;
    }

    @Override
    public String toString() {
        // Prints under the label ICAODG12 rather than the class name and lists every local field,
        // with null shown as "null" and the list through its own toString. Superclass state is
        // left out.
        return "ICAODG12(dateOfIssuePresent=" + this.getDateOfIssuePresent() + ", endorsementsObservationsPresent=" + this.endorsementsObservationsPresent + ", imageOfBackPresent=" + this.imageOfBackPresent + ", imageOfFrontPresent=" + this.imageOfFrontPresent + ", issuingAuthorityPresent=" + this.issuingAuthorityPresent + ", otherPersonDetailsPresent=" + this.otherPersonDetailsPresent + ", personalisationTime=" + this.personalisationTime + ", personalizationDeviceSerialNumber=" + this.personalizationDeviceSerialNumber + ", tagPresenceList=" + this.tagPresenceList + ", taxExitRequirementsPresent=" + this.taxExitRequirementsPresent + ", yearOfIssue=" + this.yearOfIssue + ")";
    }
}
