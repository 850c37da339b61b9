/*
 * Holds one identity record in which every field is a ConsolidatedValue, so that several readers
 * can each offer a candidate and only the one with the highest confidence is kept. The
 * contributeTo methods pass each offer to ConsolidatedValue.consolidate, which replaces the stored
 * value only when the new confidence is strictly greater, so on equal confidence the first
 * contribution wins. A null contribution leaves the field untouched. The few setters replace a
 * whole holder and skip that comparison, and the getters hand out the live holders rather than
 * copies.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class ConsolidatedIdentityData implements Serializable {
    /**
     * Deprecated single-character holder; it is still created in the constructor and can be
     * contributed to and read like the other fields.
     */
    @Deprecated
    private ConsolidatedValue<java.lang.Character> documentType;
    private ConsolidatedValue<java.lang.String> documentCode;

    private ConsolidatedValue<java.lang.String> documentNumber;
    private ConsolidatedValue<java.lang.String> dateOfExpiry;
    private ConsolidatedValue<java.lang.String> issuingCountry;

    private ConsolidatedValue<java.lang.String> primaryIdentifier;
    private ConsolidatedValue<java.lang.String> secondaryIdentifier;
    private ConsolidatedValue<java.lang.String> nameOfHolder;
    private ConsolidatedValue<java.lang.String> personalNumber;
    private ConsolidatedValue<java.lang.String> dateOfBirth;
    private ConsolidatedValue<java.lang.String> placeOfBirth;
    private ConsolidatedValue<ICAODocumentContent.Gender> gender;
    private ConsolidatedValue<java.lang.String> nationality;

    /**
     * Chip results use Status, while clone detection uses OptionalStatus, which adds NOT_AVAILABLE
     * for cases where the check cannot be done at all.
     */
    private ConsolidatedValue<Status> chipVerification;
    private ConsolidatedValue<OptionalStatus> chipCloneDetection;

    private ConsolidatedValue<ConsolidatedIdentityData.ApprovalStatus> visualVerification;

    /**
     * Selfie status uses MandatoryStatus, which has PENDING instead of NOT_CHECKED; the profile is
     * a plain string consolidated by confidence like any identity field.
     */
    private ConsolidatedValue<MandatoryStatus> selfieVerificationStatus;
    private ConsolidatedValue<String> selfieVerificationProfile;

    /**
     * Every holder starts empty with confidence 0.0, so getters return null only after a setter
     * was given null. A first offer with confidence 0.2 replaces the empty holder, but an offer
     * with confidence exactly 0.0 is rejected because the comparison is strict.
     */
    public ConsolidatedIdentityData() {
        documentType = new ConsolidatedValue<>();
        documentCode = new ConsolidatedValue<>();
        documentNumber = new ConsolidatedValue<>();
        dateOfExpiry = new ConsolidatedValue<>();
        issuingCountry = new ConsolidatedValue<>();
        primaryIdentifier = new ConsolidatedValue<>();
        secondaryIdentifier = new ConsolidatedValue<>();
        nameOfHolder = new ConsolidatedValue<>();
        personalNumber = new ConsolidatedValue<>();
        dateOfBirth = new ConsolidatedValue<>();
        placeOfBirth = new ConsolidatedValue<>();
        gender = new ConsolidatedValue<>();
        nationality = new ConsolidatedValue<>();
        chipVerification = new ConsolidatedValue<>();
        chipCloneDetection = new ConsolidatedValue<>();
        visualVerification = new ConsolidatedValue<ApprovalStatus>();
        selfieVerificationStatus = new ConsolidatedValue<MandatoryStatus>();
        selfieVerificationProfile = new ConsolidatedValue<String>();
    }

    /**
     * Like every contributeTo method below, this drops the boolean returned by consolidate, so a
     * caller cannot tell whether its offer won; compare the holder's source or confidence
     * afterwards to find out.
     */
    @Deprecated
    public void contributeToDocumentType(
        ConsolidatedValue<java.lang.Character> documentType) {
        this.documentType.consolidate(documentType);
    }

    /**
     * Example: after an MRZ offer at 0.2, an offer at 0.9 from another source replaces it, while a
     * later one at 0.2 is ignored.
     */
    public void contributeToDocumentCode(
        ConsolidatedValue<java.lang.String> documentCode) {
        this.documentCode.consolidate(documentCode);
    }

    public void contributeToDocumentNumber(
        ConsolidatedValue<java.lang.String> documentNumber) {
        this.documentNumber.consolidate(documentNumber);
    }

    public void contributeToDateOfExpiry(
        ConsolidatedValue<java.lang.String> dateOfExpiry) {
        this.dateOfExpiry.consolidate(dateOfExpiry);
    }

    public void contributeToIssuingCountry(
        ConsolidatedValue<java.lang.String> issuingCountry) {
        this.issuingCountry.consolidate(issuingCountry);
    }

    public void contributeToPrimaryIdentifier(
        ConsolidatedValue<java.lang.String> primaryIdentifier) {
        this.primaryIdentifier.consolidate(primaryIdentifier);
    }

    public void contributeToSecondaryIdentifier(
        ConsolidatedValue<java.lang.String> secondaryIdentifier) {
        this.secondaryIdentifier.consolidate(secondaryIdentifier);
    }

    public void contributeToNameOfHolder(
        ConsolidatedValue<java.lang.String> nameOfHolder) {
        this.nameOfHolder.consolidate(nameOfHolder);
    }

    public void contributeToPersonalNumber(
        ConsolidatedValue<java.lang.String> personalNumber) {
        this.personalNumber.consolidate(personalNumber);
    }

    public void contributeToDateOfBirth(
        ConsolidatedValue<java.lang.String> dateOfBirth) {
        this.dateOfBirth.consolidate(dateOfBirth);
    }

    public void contributeToPlaceOfBirth(
        ConsolidatedValue<java.lang.String> placeOfBirth) {
        this.placeOfBirth.consolidate(placeOfBirth);
    }

    public void contributeToGender(
        ConsolidatedValue<ICAODocumentContent.Gender> gender) {
        this.gender.consolidate(gender);
    }

    public void contributeToNationality(
        ConsolidatedValue<java.lang.String> nationality) {
        this.nationality.consolidate(nationality);
    }

    public void contributeToChipVerification(
        ConsolidatedValue<Status> chipVerification) {
        this.chipVerification.consolidate(chipVerification);
    }

    public void contributeToChipCloneDetection(
        ConsolidatedValue<OptionalStatus> chipCloneDetection) {
        this.chipCloneDetection.consolidate(chipCloneDetection);
    }

    /**
     * Visual approval is consolidated the same way, so a manual decision overrides an automatic
     * one only if it carries a higher confidence.
     */
    public void contributeToVisualVerification(
        ConsolidatedValue<ConsolidatedIdentityData.ApprovalStatus>
            visualVerification) {
        this.visualVerification.consolidate(visualVerification);
    }

    public void contributeToSelfieVerificationStatus(ConsolidatedValue<MandatoryStatus> selfieVerificationStatus) {
        this.selfieVerificationStatus.consolidate(selfieVerificationStatus);
    }
    public void contributeToSelfieVerificationProfile(ConsolidatedValue<String> selfieVerificationProfile) {
        this.selfieVerificationProfile.consolidate(selfieVerificationProfile);
    }

    /**
     * Getters return the stored holder itself, so calling consolidate on the result changes this
     * record directly.
     */
    public ConsolidatedValue<OptionalStatus> getChipCloneDetection() {
        return chipCloneDetection;
    }

    public ConsolidatedValue<Status> getChipVerification() {
        return chipVerification;
    }

    public ConsolidatedValue<java.lang.String> getDateOfBirth() {
        return dateOfBirth;
    }

    public ConsolidatedValue<java.lang.String> getDateOfExpiry() {
        return dateOfExpiry;
    }

    public ConsolidatedValue<java.lang.String> getDocumentCode() {
        return documentCode;
    }

    public ConsolidatedValue<java.lang.String> getDocumentNumber() {
        return documentNumber;
    }

    @Deprecated
    public ConsolidatedValue<java.lang.Character> getDocumentType() {
        return documentType;
    }

    public ConsolidatedValue<ICAODocumentContent.Gender> getGender() {
        return gender;
    }

    public ConsolidatedValue<java.lang.String> getIssuingCountry() {
        return issuingCountry;
    }

    public ConsolidatedValue<java.lang.String> getNameOfHolder() {
        return nameOfHolder;
    }

    public ConsolidatedValue<java.lang.String> getNationality() {
        return nationality;
    }

    public ConsolidatedValue<java.lang.String> getPersonalNumber() {
        return personalNumber;
    }

    public ConsolidatedValue<java.lang.String> getPlaceOfBirth() {
        return placeOfBirth;
    }

    public ConsolidatedValue<java.lang.String> getPrimaryIdentifier() {
        return primaryIdentifier;
    }

    public ConsolidatedValue<java.lang.String> getSecondaryIdentifier() {
        return secondaryIdentifier;
    }

    public ConsolidatedValue<String> getSelfieVerificationProfile() {
        return selfieVerificationProfile;
    }

    public ConsolidatedValue<MandatoryStatus> getSelfieVerificationStatus() {
        return selfieVerificationStatus;
    }
    
    public ConsolidatedValue<ConsolidatedIdentityData.ApprovalStatus>
            getVisualVerification() {
        return visualVerification;
    }

    /**
     * Replaces the holder outright, regardless of confidence, so a low-confidence value set here
     * can displace a higher one already gathered.
     */
    public void setPrimaryIdentifyer(
        ConsolidatedValue<java.lang.String> primaryIdentifier) {
        this.primaryIdentifier = primaryIdentifier;
    }

    /**
     * Same wholesale replacement as above; later contributions are then weighed against the
     * confidence of the holder passed in.
     */
    public void setSelfieVerificationStatus(ConsolidatedValue<MandatoryStatus> selfieVerificationStatus) {
        this.selfieVerificationStatus = selfieVerificationStatus;
    }

    /**
     * Protected, so only subclasses and classes in this package can swap the visual approval
     * holder.
     */
    protected void setVisualVerification(
        ConsolidatedValue<ApprovalStatus> visualVerification) {
        this.visualVerification = visualVerification;
    }

    /**
     * Keeps apart whether the approval or rejection came from an automatic check or from a person.
     */
    public static enum ApprovalStatus {DISAPPROVED_AUTOMATIC,
            DISAPPROVED_MANUAL, APPROVED_AUTOMATIC, APPROVED_MANUAL};

    public static enum MandatoryStatus {SUCCEEDED, FAILED, PENDING};
    public static enum OptionalStatus {SUCCEEDED, FAILED, NOT_CHECKED, NOT_AVAILABLE};

    public static enum Status {SUCCEEDED, FAILED, NOT_CHECKED};
}
