/*
 * Holds one nullable value per computed fact about the data group and has no logic of its own. The
 * twelve leading fields compare names, nationality and birth data. Each later block describes one
 * text field by presence, character-class flags, length, and Unicode block and script names.
 * Lombok generates a setter for each field, a toString over all fields, and equals and hashCode
 * that also take in the WithDuration state. A new field gets its setter, string form and equality
 * handling without further code.
 */
package nl.galtatia.logging.data.efcom;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;
import nl.galtatia.logging.data.WithDuration;

/**
 * Privacy-reduced facts about data group 11 (additional personal details) of an ICAO document:
 * per field only presence, length and character classes, and cross-checks against the MRZ.
 * Every field starts null and has only a setter.
 */
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class DataGroup11 extends WithDuration<DataGroup11> {

    /**
     * Kept at 1 across field changes, so Java serialization matches fields by name: a stream
     * without a new field leaves it null, and fields the class no longer has are ignored.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Name checks against the MRZ identifiers. As Boolean wrappers, null means the setter was
     * never called, which differs from false and is kept apart by equals.
     */
    private Boolean nameStartsWithPrimaryIdentifier;
    private Boolean nameContainsPrimaryIdentifier;
    private Boolean nameStartsWithSecondaryIdentifier;
    private Boolean nameContainsSecondaryIdentifier;
    private Boolean otherNamesContainsPrimaryIdentifier;
    private Boolean otherNamesContainsSecondaryIdentifier;
    private Boolean nationalityMatches;
    private Boolean dateOfBirthPresent;
    private Integer yearOfBirth;
    private Boolean personalNumberNotEmpty;
    private Boolean personalNumberPresent;
    /**
     * The Lombok setter stores the given list reference, so later changes by the caller show up
     * here and in equals.
     */
    private List<Integer> sortedEntries;

    /**
     * From here on, each block covers one field with the same layout: a Present flag,
     * character-class flags, a Count, and block and script names as strings. The blocks differ
     * slightly, so check a block's fields before copying setter calls from another.
     */
    private Boolean personalPresent;
    private Boolean personalAllAlphaNumeric;
    private Boolean personalAllUpperCase;
    private Boolean personalAllMrz;
    private Boolean personalAllUpperLowerCaseAz;
    private Boolean personalAllDefinedCodePoints;
    private Boolean personalContainsMrzFiller;
    private Boolean personalContainsWhitespace;
    private Integer personalCount;
    private String personalUnicodeBlocks;
    private String personalUnicodeScripts;

    private Boolean namePresent;
    private Boolean nameAllAlphaNumeric;
    private Boolean nameAllUpperCase;
    private Boolean nameAllMrz;
    private Boolean nameAllUpperLowerCaseAz;
    private Boolean nameAllDefinedCodePoints;
    private Boolean nameContainsMrzFiller;
    private Boolean nameContainsWhitespace;
    private Integer nameCount;
    private String nameUnicodeBlocks;
    private String nameUnicodeScripts;
    /**
     * Only the name and additional blocks have the ContainsAllAscii and ContainsDiacritics flags.
     */
    private Boolean nameContainsAllAscii;
    private Boolean nameContainsDiacritics;

    private Boolean additionalPresent;
    private Boolean additionalAllAlphaNumeric;
    private Boolean additionalAllUpperCase;
    private Boolean additionalAllMrz;
    private Boolean additionalAllUpperLowerCaseAz;
    private Boolean additionalAllDefinedCodePoints;
    private Boolean additionalContainsMrzFiller;
    private Boolean additionalContainsWhitespace;
    private Integer additionalCount;
    /**
     * EntryCount appears only in the additional, travel and list blocks, next to Count.
     */
    private Integer additionalEntryCount;
    private String additionalUnicodeBlocks;
    private String additionalUnicodeScripts;
    private Boolean additionalContainsAllAscii;
    private Boolean additionalContainsDiacritics;

    private Boolean travelPresent;
    private Boolean travelAllAlphaNumeric;
    private Boolean travelAllUpperCase;
    private Boolean travelAllMrz;
    private Boolean travelAllUpperLowerCaseAz;
    private Boolean travelAllDefinedCodePoints;
    private Boolean travelContainsMrzFiller;
    private Boolean travelContainsWhitespace;
    private Integer travelCount;
    private Integer travelEntryCount;
    private String travelUnicodeBlocks;
    private String travelUnicodeScripts;

    private Boolean alternatePresent;
    private Boolean alternateAllAlphaNumeric;
    private Boolean alternateAllUpperCase;
    private Boolean alternateAllMrz;
    private Boolean alternateAllUpperLowerCaseAz;
    private Boolean alternateAllDefinedCodePoints;
    private Boolean alternateContainsMrzFiller;
    private Boolean alternateContainsWhitespace;
    private Integer alternateCount;
    private String alternateUnicodeBlocks;
    private String alternateUnicodeScripts;

    private Boolean issuerPresent;
    private Boolean issuerAllAlphaNumeric;
    private Boolean issuerAllUpperCase;
    private Boolean issuerAllMrz;
    private Boolean issuerAllUpperLowerCaseAz;
    private Boolean issuerAllDefinedCodePoints;
    private Boolean issuerContainsMrzFiller;
    private Boolean issuerContainsWhitespace;
    private Integer issuerCount;
    private String issuerUnicodeBlocks;
    private String issuerUnicodeScripts;

    private Boolean listPresent;
    private Boolean listAllAlphaNumeric;
    private Boolean listAllUpperCase;
    private Boolean listAllMrz;
    private Boolean listAllUpperLowerCaseAz;
    private Boolean listAllDefinedCodePoints;
    private Boolean listContainsMrzFiller;
    private Boolean listContainsWhitespace;
    private Integer listCount;
    private Integer listEntryCount;
    private String listUnicodeBlocks;
    private String listUnicodeScripts;

    private Boolean placePresent;
    private Boolean placeAllAlphaNumeric;
    private Boolean placeAllUpperCase;
    private Boolean placeAllMrz;
    private Boolean placeAllUpperLowerCaseAz;
    private Boolean placeAllDefinedCodePoints;
    private Boolean placeContainsMrzFiller;
    private Boolean placeContainsWhitespace;
    private Integer placeCount;
    private String placeUnicodeBlocks;
    private String placeUnicodeScripts;

    private Boolean documentPresent;
    private Boolean documentAllAlphaNumeric;
    private Boolean documentAllUpperCase;
    private Boolean documentAllMrz;
    private Boolean documentAllUpperLowerCaseAz;
    private Boolean documentAllDefinedCodePoints;
    private Boolean documentContainsMrzFiller;
    private Boolean documentContainsWhitespace;
    private Integer documentCount;
    private String documentUnicodeBlocks;
    private String documentUnicodeScripts;

    /**
     * This block has no AllAlphaNumeric flag. dateAllDefinedCodePoints and
     * dateAllDefinedCodePointsCopy are separate fields with separate setters.
     */
    private Boolean datePresent;
    private Boolean dateAllDefinedCodePoints;
    private Boolean dateAllUpperCase;
    private Boolean dateAllMrz;
    private Boolean dateAllUpperLowerCaseAz;
    private Boolean dateAllDefinedCodePointsCopy;
    private Boolean dateContainsMrzFiller;
    private Boolean dateContainsWhitespace;
    private Integer dateCount;
    private String dateUnicodeBlocks;
    private String dateUnicodeScripts;
    /**
     * A lone presence flag after the date block, with no character-class statistics.
     */
    private Boolean flagPresent;

    /**
     * Hands its own class to WithDuration, matching the type argument in the extends clause.
     */
    public DataGroup11() {
        super(DataGroup11.class);
    }
}
