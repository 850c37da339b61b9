package nl.galtatia.mrtd.model;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Document content of an ICAO travel document: the MRZ fields of DG1 and the additional personal
 * details of DG11.
 */
@Setter(AccessLevel.PACKAGE)
public class ICAODocumentContent extends DocumentContent {

    private static final long serialVersionUID = 1L;

    /**
     * Gender as printed in the MRZ.
     */
    public enum Gender {
        FEMALE,
        MALE,
        UNSPECIFIED,
        UNKNOWN
    }

    @Getter
    private String documentCode;
    @Getter
    private Gender gender;
    @Getter
    private String nationality;
    private String interpretedNationality;
    @Getter
    private String MRZPrimaryIdentifier;
    @Getter
    private String MRZSecondaryIdentifier;
    private String MRZString;
    private String unicodeVersion;
    private String custodianInformation;
    private List<String> otherNames;
    private List<String> permanentAddress;
    private List<String> placeOfBirth;
    private String profession;
    private String telephone;
    private String title;

    public ICAODocumentContent() {
        super(DocumentType.ICAO_MRTD);
    }
}
