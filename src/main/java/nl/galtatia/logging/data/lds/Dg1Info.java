/*
 * Collects presence flags, codes, two dates and a birth year from one data group read, each stored
 * through its own setter on top of the WithDuration state. The class derives nothing from these
 * values. equals, hashCode and toString read them in one shared order: strings first, then flags,
 * then the year and dates. Two instances are equal only when canEqual accepts both ways,
 * super.equals holds and every field matches, with null matching only null.
 */
package nl.galtatia.logging.data.lds;

import nl.galtatia.logging.data.WithDuration;

public class Dg1Info extends WithDuration<Dg1Info> {
    private static final long serialVersionUID = 1L;
    /**
     * The Boolean fields record whether a value was present rather than the value itself. Null
     * means the setter was not called or was given null, and equals treats that differently from
     * false.
     */
    private Boolean birthPlaceExists;
    private String chipIdentifier;
    private String countryCode;
    /**
     * The dates are kept as raw Long values and compared by value, and the class applies no unit
     * or range to them.
     */
    private Long dateOfExpiry;
    private Long dateOfIssue;
    private Boolean documentNumberExists;
    private Boolean givenNamesExists;
    private String issuer;
    private Boolean lastNameExists;
    /**
     * Stored exactly as given, with no bounds checked.
     */
    private Integer yearOfBirth;

    public Dg1Info()
    {
        // Passes the fixed class literal Dg1Info.class up to WithDuration.
        super(Dg1Info.class);
    }

    @Override
    protected boolean canEqual(Object other) {
        // equals asks the other object this question, so a subclass that narrows canEqual keeps
        // equality symmetric.
        return other instanceof Dg1Info;
    }

    public void setBirthPlaceExists(Boolean birthPlaceExists) {
        this.birthPlaceExists = birthPlaceExists;
    }

    public void setChipIdentifier(String chipIdentifier) {
        this.chipIdentifier = chipIdentifier;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDateOfExpiry(Long dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public void setDateOfIssue(Long dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public void setDocumentNumberExists(Boolean documentNumberExists) {
        this.documentNumberExists = documentNumberExists;
    }

    public void setGivenNamesExists(Boolean givenNamesExists) {
        this.givenNamesExists = givenNamesExists;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setLastNameExists(Boolean lastNameExists) {
        this.lastNameExists = lastNameExists;
    }

    public void setYearOfBirth(Integer yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Dg1Info)) return false;
        final Dg1Info other = (Dg1Info) o;
        // The other object's canEqual is consulted before anything else, so both sides must agree
        // that they are comparable.
        if (!other.canEqual(this)) return false;
        // Superclass state is compared before any own field, and a mismatch there ends the check.
        if (!super.equals(o)) return false;
        final Object this$chipIdentifier = this.chipIdentifier;
        final Object other$chipIdentifier = other.chipIdentifier;
        // The pattern repeated below for every field treats two nulls as equal and a null against
        // a value as unequal, and otherwise uses the field's own equals.
        if (this$chipIdentifier == null ? other$chipIdentifier != null : !this$chipIdentifier.equals(other$chipIdentifier))
            return false;
        final Object this$countryCode = this.countryCode;
        final Object other$countryCode = other.countryCode;
        if (this$countryCode == null ? other$countryCode != null : !this$countryCode.equals(other$countryCode))
            return false;
        final Object this$issuer = this.issuer;
        final Object other$issuer = other.issuer;
        if (this$issuer == null ? other$issuer != null : !this$issuer.equals(other$issuer))
            return false;
        final Object this$birthPlaceExists = this.birthPlaceExists;
        final Object other$birthPlaceExists = other.birthPlaceExists;
        if (this$birthPlaceExists == null ? other$birthPlaceExists != null : !this$birthPlaceExists.equals(other$birthPlaceExists))
            return false;
        final Object this$documentNumberExists = this.documentNumberExists;
        final Object other$documentNumberExists = other.documentNumberExists;
        if (this$documentNumberExists == null ? other$documentNumberExists != null : !this$documentNumberExists.equals(other$documentNumberExists))
            return false;
        final Object this$givenNamesExists = this.givenNamesExists;
        final Object other$givenNamesExists = other.givenNamesExists;
        if (this$givenNamesExists == null ? other$givenNamesExists != null : !this$givenNamesExists.equals(other$givenNamesExists))
            return false;
        final Object this$lastNameExists = this.lastNameExists;
        final Object other$lastNameExists = other.lastNameExists;
        if (this$lastNameExists == null ? other$lastNameExists != null : !this$lastNameExists.equals(other$lastNameExists))
            return false;
        final Object this$yearOfBirth = this.yearOfBirth;
        final Object other$yearOfBirth = other.yearOfBirth;
        if (this$yearOfBirth == null ? other$yearOfBirth != null : !this$yearOfBirth.equals(other$yearOfBirth))
            return false;
        final Object this$dateOfIssue = this.dateOfIssue;
        final Object other$dateOfIssue = other.dateOfIssue;
        if (this$dateOfIssue == null ? other$dateOfIssue != null : !this$dateOfIssue.equals(other$dateOfIssue))
            return false;
        final Object this$dateOfExpiry = this.dateOfExpiry;
        final Object other$dateOfExpiry = other.dateOfExpiry;
        if (this$dateOfExpiry == null ? other$dateOfExpiry != null : !this$dateOfExpiry.equals(other$dateOfExpiry))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash, then for each field multiplies by 59 and adds the
        // field's hash, or 43 when it is null. A Long hashes as (int)(v ^ (v >>> 32)), so a date
        // value of 100 adds 100. An Integer year hashes to itself. Overflow wraps. Every field
        // that equals compares is folded in here, which keeps equal objects on equal hashes.
        int result = super.hashCode();
        final Object $chipIdentifier = this.chipIdentifier;
        result = result * 59 + ($chipIdentifier == null ? 43 : $chipIdentifier.hashCode());
        final Object $countryCode = this.countryCode;
        result = result * 59 + ($countryCode == null ? 43 : $countryCode.hashCode());
        final Object $issuer = this.issuer;
        result = result * 59 + ($issuer == null ? 43 : $issuer.hashCode());
        final Object $birthPlaceExists = this.birthPlaceExists;
        result = result * 59 + ($birthPlaceExists == null ? 43 : $birthPlaceExists.hashCode());
        final Object $documentNumberExists = this.documentNumberExists;
        result = result * 59 + ($documentNumberExists == null ? 43 : $documentNumberExists.hashCode());
        final Object $givenNamesExists = this.givenNamesExists;
        result = result * 59 + ($givenNamesExists == null ? 43 : $givenNamesExists.hashCode());
        final Object $lastNameExists = this.lastNameExists;
        result = result * 59 + ($lastNameExists == null ? 43 : $lastNameExists.hashCode());
        final Object $yearOfBirth = this.yearOfBirth;
        result = result * 59 + ($yearOfBirth == null ? 43 : $yearOfBirth.hashCode());
        final Object $dateOfIssue = this.dateOfIssue;
        result = result * 59 + ($dateOfIssue == null ? 43 : $dateOfIssue.hashCode());
        final Object $dateOfExpiry = this.dateOfExpiry;
        result = result * 59 + ($dateOfExpiry == null ? 43 : $dateOfExpiry.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Uses the same field order as equals. Strings and dates appear as their raw values, and
        // nulls print as null.
        return "EDLDG1(chipIdentifier=" + this.chipIdentifier + ", countryCode=" + this.countryCode + ", issuer=" + this.issuer + ", birthPlaceExists=" + this.birthPlaceExists + ", documentNumberExists=" + this.documentNumberExists + ", givenNamesExists=" + this.givenNamesExists + ", lastNameExists=" + this.lastNameExists + ", yearOfBirth=" + this.yearOfBirth + ", dateOfIssue=" + this.dateOfIssue + ", dateOfExpiry=" + this.dateOfExpiry + ")";
    }
}
