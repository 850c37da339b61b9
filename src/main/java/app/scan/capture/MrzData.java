package app.scan.capture;

/**
 * One document side as DocumentCapture reads it from the reader's result. Texts are the reader's
 * field values (dates yyMMdd); images are base64 JPEG, "" when absent or in MRZ-only scans.
 */
public class MrzData {
    /** Document class code (field 0), e.g. "P", "ID", "IR". */
    public String documentType;
    /** Issuing state code (field 1). */
    public String issuingState;
    public String documentNumber;
    public String dateOfExpiry;
    public String dateOfBirth;
    /** Surname (field 8) and given names (field 9). */
    public String primaryIdentifier;
    public String secondaryIdentifier;
    /** The holder's sex (field 12), shown as such on the summary. */
    public String documentCode;
    /** Nationality code (field 26). */
    public String nationality;
    public String personalNumber;
    /** The MRZ lines (field 51), joined by line breaks; null when the side has none. */
    public String mrz;
    /** The document side's image (type 207): the bio page, or a card's picture side. */
    public String portraitImage;

    /** Validity of the MRZ, the document class and the authenticity check (1 = passed). */
    public int mrzValidity;
    public int documentClass;
    public int authenticity;
}
