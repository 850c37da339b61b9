package app.convert;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sf.scuba.data.Gender;

import nl.galtatia.logging.data.StringCharacteristics;
import nl.galtatia.logging.data.efcom.DataGroup11;
import nl.galtatia.logging.data.efcom.DataGroup12;
import nl.galtatia.logging.data.efcom.DataGroup14;
import nl.galtatia.logging.data.efcom.DataGroup15;
import nl.galtatia.logging.data.efcom.EFCOM;
import nl.galtatia.logging.data.efcom.FaceDataGroup;
import nl.galtatia.logging.data.efcom.MrzDataGroup;
import nl.galtatia.logging.data.efcom.SignatureDataGroup;

import org.jmrtd.lds.DisplayedImageInfo;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG7File;
import org.jmrtd.lds.icao.MRZInfo;

/**
 * Fills logging data objects (EFCOM, DataGroup11, DataGroup12, MrzDataGroup, FaceDataGroup, SignatureDataGroup,
 * DataGroup14, DataGroup15) from source objects. Each mapX method creates a new target and
 * delegates to mapXInto. The Into form fills the target it is given and returns that same
 * instance. It returns empty only when the source or the target is null.
 */
public class DocumentMapper {

    private final FieldUtil projectFields;
    private final DataMapper bioMetricsProjector;
    private final TextChecker codePointQueries;

    /**
     * All three collaborators are required. Rejecting null here lets every method use them without
     * further checks.
     */
    DocumentMapper(FieldUtil projectFields, DataMapper bioMetricsProjector, TextChecker codePointQueries) {
        if (projectFields == null) {
            throw new NullPointerException("ProjectSupport should not be null");
        }
        if (bioMetricsProjector == null) {
            throw new NullPointerException("BioMetricsProjector should not be null");
        }
        if (codePointQueries == null) {
            throw new NullPointerException("CodePointQueries should not be null");
        }

        this.projectFields = projectFields;
        this.bioMetricsProjector = bioMetricsProjector;
        this.codePointQueries = codePointQueries;
    }

    /**
     * Returns the one shared instance that Holder builds on first use.
     */
    public static DocumentMapper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Cross-checks the name, the other names and the nationality against the MRZ values. mrz must
     * not be null, because mrz.getMRZInfo() is called first; mapDg11Into checks this before calling.
     * When mrz.getMRZInfo() is null nothing is written. Each flag is written only when both values it
     * compares are present. Otherwise the flag keeps whatever the target already held. Returns the
     * same documentInfo it was given.
     */
    private DataGroup11 mapOptionalFields(
            DG11File personalInfo,
            DataGroup11 documentInfo,
            DG1File mrz) {
        MRZInfo td = mrz.getMRZInfo();
        if (td == null) {
            return documentInfo;
        }

        // Identifiers are stripped with false and nationalities with true. Both sides of each
        // comparison go through the same call, so they are compared in the same form.
        OptionalValue<String> primId = this.codePointQueries.stripFillerText(false, td.getPrimaryIdentifier());
        OptionalValue<String> secId = this.codePointQueries.stripFillerText(false, td.getSecondaryIdentifier());
        OptionalValue<String> mrzNationality = this.codePointQueries.stripFillerText(true, td.getPersonalNumber());
        OptionalValue<String> docNationality = this.codePointQueries.stripFillerText(true, personalInfo.getPersonalNumber());
        OptionalValue<String> nameValue = this.codePointQueries.stripFillerText(false, personalInfo.getNameOfHolder());

        List<String> otherNames = personalInfo.getOtherNames();
        // Entries are joined with no separator, so ["AB", "CD"] gives "ABCD". A contains match
        // below can therefore span two entries. A null list writes no other-names flags.
        OptionalValue<String> otherNamesValue = otherNames == null ? OptionalValue.empty() : this.projectFields.join("", (Object[]) otherNames.toArray(new Object[otherNames.size()]));

        if (nameValue.isPresent()){
            if (primId.isPresent()){
                // A true startsWith implies a true contains, but contains can be true alone. For
                // example, name "AB CD" with identifier "CD" gives startsWith false and contains
                // true.
                documentInfo.setNameStartsWithPrimaryIdentifier(nameValue.get().startsWith(primId.get()));
                documentInfo.setNameContainsPrimaryIdentifier(nameValue.get().contains(primId.get()));
            }
            if (secId.isPresent()){
                documentInfo.setNameStartsWithSecondaryIdentifier(nameValue.get().startsWith(secId.get()));
                documentInfo.setNameContainsSecondaryIdentifier(nameValue.get().contains(secId.get()));
            }
        }

        if (otherNamesValue.isPresent()){
            if (primId.isPresent()){
                documentInfo.setOtherNamesContainsPrimaryIdentifier(otherNamesValue.get().contains(primId.get()));
            }
            if (secId.isPresent()){
                documentInfo.setOtherNamesContainsSecondaryIdentifier(otherNamesValue.get().contains(secId.get()));
            }
        }

        // Plain equals, so case and every remaining character must match exactly.
        if (docNationality.isPresent() && mrzNationality.isPresent()) {
            documentInfo.setNationalityMatches(mrzNationality.get().equals(docNationality.get()));
        }
        return documentInfo;
    }

    /**
     * Converts a file object to an EFCOM object.
     *
     * @param fileInfo       Object to convert.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<EFCOM> mapFileInfo(COMFile fileInfo, long startTimestamp, long endTimestamp) {
        return this.mapFileInfoInto(fileInfo, new EFCOM(), startTimestamp, endTimestamp);
    }

    /**
     * Converts a file object to an EFCOM object.
     *
     * @param fileInfo       Object to convert.
     * @param target         Object to place the converted values into.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<EFCOM> mapFileInfoInto(COMFile fileInfo, EFCOM target, long startTimestamp, long endTimestamp) {
        // A null source or target gives empty and writes nothing.
        if (fileInfo == null) {
            return OptionalValue.empty();
        }
        if (target == null) {
            return OptionalValue.empty();
        }

        target.setLDSVersion(fileInfo.getLDSVersion());
        target.setUnicodeVersion(fileInfo.getUnicodeVersion());
        // The tag list is null, not an empty string, when join yields nothing.
        target.setTagList(this.projectFields.join(fileInfo.getTagList()).orElseNull());
        target.setTimestamp(startTimestamp);
        target.setEndTimestamp(endTimestamp);
        return OptionalValue.of(target);
    }

    /**
     * Converts a personal info object to a DataGroup11 object.
     *
     * @param personalInfo   Object to convert.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<DataGroup11> mapDg11(DG11File personalInfo, long startTimestamp, long endTimestamp, DG1File mrz) {
        return this.mapDg11Into(personalInfo, new DataGroup11(), startTimestamp, endTimestamp, mrz);
    }

    /**
     * Converts a personal info object to a DataGroup11 object.
     *
     * @param personalInfo   Object to convert.
     * @param documentInfo   Object to place the converted values into.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @param mrz            Optional MRZ to check the name
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<DataGroup11> mapDg11Into(DG11File personalInfo, DataGroup11 documentInfo, long startTimestamp, long endTimestamp, DG1File mrz) {
        if (personalInfo == null) {
            return OptionalValue.empty();
        }
        if (documentInfo == null) {
            return OptionalValue.empty();
        }

        // Each helper writes its own group of DataGroup11 fields, so their order does not change
        // the result.
        applyPersonalFields(personalInfo, documentInfo);
        applyNameFields(personalInfo, documentInfo);
        applyTravelFields(personalInfo, documentInfo);
        applyAlternateFields(personalInfo, documentInfo);
        applyIssuerFields(personalInfo, documentInfo);
        applyListFields(personalInfo, documentInfo);
        applyDateFields(personalInfo, documentInfo);
        applyFlagFields(personalInfo, documentInfo);
        applyPlaceFields(personalInfo, documentInfo);
        applyDocumentFields(personalInfo, documentInfo);
        applyAdditionalFields(personalInfo, documentInfo);

        // yearOfBirth is written only when personalInfo.getFullDateOfBirth() parses. Otherwise it keeps the
        // target's prior value while dateOfBirthPresent is false.
        OptionalValue<Calendar> birthDate = this.projectFields.parseDateYmd(personalInfo.getFullDateOfBirth());
        documentInfo.setDateOfBirthPresent(birthDate.isPresent());
        if (birthDate.isPresent()) {
            documentInfo.setYearOfBirth(birthDate.get().get(Calendar.YEAR));
        }

        // A null value gives both flags false. A non-null value that isNullOrEmpty rejects gives
        // present true and notEmpty false.
        documentInfo.setPersonalNumberNotEmpty(!this.projectFields.isNullOrEmpty(personalInfo.getOtherValidTDNumbers()));
        documentInfo.setPersonalNumberPresent(personalInfo.getOtherValidTDNumbers() == null ? false : true);

        // Stored as null, not as an empty list, when sortedNonNull yields nothing.
        OptionalValue<?> sortedValue = this.projectFields.sortedNonNull(personalInfo.getTagPresenceList(), new ArrayList());
        documentInfo.setSortedEntries((List) sortedValue.orElseNull());

        documentInfo.setTimestamp(startTimestamp);
        documentInfo.setEndTimestamp(endTimestamp);

        // Without an MRZ, the cross-check flags from mapOptionalFields are left as the target held
        // them.
        if (mrz == null) {
            return OptionalValue.of(documentInfo);
        }
        // The return value is ignored because mapOptionalFields fills documentInfo in place.
        mapOptionalFields(
                personalInfo,
                documentInfo,
                mrz
        );
        return OptionalValue.of(documentInfo);
    }

    /**
     * Converts a document record to a DataGroup12 object.
     *
     * @param docRecord      Object to convert.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<DataGroup12> mapDg12(DG12File docRecord, long startTimestamp, long endTimestamp) {
        return this.mapDg12Into(docRecord, new DataGroup12(), startTimestamp, endTimestamp);
    }

    /**
     * Converts a document record to a DataGroup12 object.
     *
     * @param docRecord      Object to convert.
     * @param target         Object to place the converted values into.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<DataGroup12> mapDg12Into(DG12File docRecord, DataGroup12 target, long startTimestamp, long endTimestamp) {
        if (docRecord == null) {
            return OptionalValue.empty();
        }
        if (target == null) {
            return OptionalValue.empty();
        }

        // Parsed once and reused for both the presence flag and the year of issue.
        OptionalValue<Calendar> dateOfIssue = this.projectFields.parseDateYmd(docRecord.getDateOfIssue());

        target.setDateOfIssuePresent(dateOfIssue.isPresent());
        target.setEndorsementsObservationsPresent(!this.projectFields.isBlank(docRecord.getEndorsementsAndObservations()));
        target.setImageOfBackPresent(!this.projectFields.isNullOrEmpty(docRecord.getImageOfRear()));
        target.setImageOfFrontPresent(!this.projectFields.isNullOrEmpty(docRecord.getImageOfFront()));
        target.setIssuingAuthorityPresent(!this.projectFields.isBlank(docRecord.getIssuingAuthority()));
        target.setOtherPersonDetailsPresent(!this.projectFields.isNullOrEmpty(docRecord.getNamesOfOtherPersons()));
        // Stored as null, not as an empty list, when sortedNonNull yields nothing.
        OptionalValue<?> sortedValue = this.projectFields.sortedNonNull(docRecord.getTagPresenceList(), new ArrayList());
        target.setTagPresenceList((List) sortedValue.orElseNull());
        target.setTimestamp(startTimestamp);
        target.setEndTimestamp(endTimestamp);

        // The year is written only when the date parses. Otherwise the target's prior value stays.
        if (dateOfIssue.isPresent()) {
            target.setYearOfIssue(dateOfIssue.get().get(Calendar.YEAR));
        }
        // Plausibility is checked on docRecord.getDateAndTimeOfPersonalization() before formatting. formatDate can still return
        // "" if parseDateTime rejects the value, and "" is then stored.
        if (this.projectFields.isBirthYearPlausible(docRecord.getDateAndTimeOfPersonalization())) {
            target.setPersonalisationTime(this.formatDate(docRecord.getDateAndTimeOfPersonalization()));
        }
        // A blank serial number leaves the target's existing value instead of writing the blank.
        if (!this.projectFields.isBlank(docRecord.getPersonalizationSystemSerialNumber())) {
            target.setPersonalizationDeviceSerialNumber(docRecord.getPersonalizationSystemSerialNumber());
        }
        target.setTaxExitRequirementsPresent(!this.projectFields.isBlank(docRecord.getTaxOrExitRequirements()));
        return OptionalValue.of(target);
    }

    /**
     * Converts an MRZ file object to an MrzDataGroup object.
     *
     * @param mrzRecord      Object to convert.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<MrzDataGroup> mapMrz(DG1File mrzRecord, String base64EncodedMrz, long startTimestamp, long endTimestamp) {
        // base64EncodedMrz is compared character by character with the record text. A null value
        // skips that comparison.
        return this.mapMrzInto(mrzRecord, new MrzDataGroup(), base64EncodedMrz, startTimestamp, endTimestamp);
    }

    /**
     * Converts an MRZ file object to an MrzDataGroup object.
     *
     * @param from           Object to convert.
     * @param target         Object to place the converted values into.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<MrzDataGroup> mapMrzInto(DG1File from, MrzDataGroup target, String base64EncodedMrz, long startTimestamp, long endTimestamp) {
        if (from == null) {
            return OptionalValue.empty();
        }
        if (target == null) {
            return OptionalValue.empty();
        }
        // Timestamps are set before the from.getMRZInfo() check, so a result without MRZ data still carries
        // them.
        target.setTimestamp(startTimestamp);
        target.setEndTimestamp(endTimestamp);
        MRZInfo mrzRecord = from.getMRZInfo();

        // Without record data, only the timestamps are filled. The result is still present, not
        // empty.
        if (mrzRecord == null) {
            return OptionalValue.of(target);
        }

        String mrz = mrzRecord.toString();
        if (mrz != null){
            // Line breaks are removed so the record text compares as one line against the given
            // string.
            this.setMatchingChars(target, base64EncodedMrz, mrz.replaceAll("\n", ""));
        }

        target.setDateOfExpiry(mrzRecord.getDateOfExpiry());
        target.setDocumentCode(mrzRecord.getDocumentCode());

        Gender gender = mrzRecord.getGender();

        // Unknown and unspecified are reported on their own. genderPresent depends only on
        // membership in FieldUtil.GENDER_SET.
        target.setGenderPresent(FieldUtil.GENDER_SET.contains(gender));
        target.setGenderUnknown(Gender.UNKNOWN.equals(gender));
        target.setGenderUnspecified(Gender.UNSPECIFIED.equals(gender));

        // getValue returns null when checkFields gives an empty OptionalBool, so this flag can be
        // null rather than false.
        target.setIssuingStateOrOrganizationEqualsNationality(this.projectFields.checkFields(mrzRecord).getValue());
        target.setIssuingStateOrOrganization(mrzRecord.getIssuingState());
        target.setNationalityPresent(!this.projectFields.isBlank(mrzRecord.getNationality()));
        target.setOptionalData1Present(!this.projectFields.isBlank(mrzRecord.getOptionalData1()));
        target.setOptionalData2Present(!this.projectFields.isBlank(mrzRecord.getOptionalData2()));

        // These two calls fill the primary and secondary identifier fields from getPrimaryIdentifier() and getSecondaryIdentifier().
        // Despite their names, they compute no check digits.
        applyCheckDigits(target, mrzRecord);
        applyNameCheckDigits(target, mrzRecord);

        target.setDateOfBirthPresent(!this.projectFields.isBlank(mrzRecord.getDateOfBirth()));
        return OptionalValue.of(target);
    }

    /**
     * Converts a face group object to a FaceDataGroup object.
     *
     * @param faceHashGroup  Object to convert.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<FaceDataGroup> mapImages(DG2File faceHashGroup, long startTimestamp, long endTimestamp) {
        return this.mapImagesInto(faceHashGroup, new FaceDataGroup(), startTimestamp, endTimestamp);
    }

    /**
     * Converts a face group object to a FaceDataGroup object.
     *
     * @param faceHashGroup  Object to convert.
     * @param target         Object to place the converted values into.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<FaceDataGroup> mapImagesInto(DG2File faceHashGroup, FaceDataGroup target, long startTimestamp, long endTimestamp) {
        if (faceHashGroup == null) {
            return OptionalValue.empty();
        }
        if (target == null) {
            return OptionalValue.empty();
        }

        // Face infos are stored as null when mapGroups yields nothing.
        OptionalValue<?> mapped = this.bioMetricsProjector.mapGroups(faceHashGroup.getFaceInfos());
        target.setFaceInfos((List) mapped.orElseNull());
        target.setTimestamp(startTimestamp);
        target.setEndTimestamp(endTimestamp);
        return OptionalValue.of(target);
    }

    /**
     * Converts a data group object to a SignatureDataGroup object.
     *
     * @param infoDataGroup  Object to convert.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<SignatureDataGroup> mapSignature(DG7File infoDataGroup, long startTimestamp, long endTimestamp) {
        return this.mapSignatureInto(infoDataGroup, new SignatureDataGroup(), startTimestamp, endTimestamp);
    }

    /**
     * Converts a data group object to a SignatureDataGroup object.
     *
     * @param infoDataGroup  Object to convert.
     * @param target         Object to place the converted values into.
     * @param startTimestamp Start time of object.
     * @param endTimestamp   End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<SignatureDataGroup> mapSignatureInto(DG7File infoDataGroup, SignatureDataGroup target, long startTimestamp, long endTimestamp) {
        if (infoDataGroup == null) {
            return OptionalValue.empty();
        }
        if (target == null) {
            return OptionalValue.empty();
        }
        List<DisplayedImageInfo> infos = infoDataGroup.getImages();
        // A null list is treated like an empty one, so no signature is reported.
        target.setHandwrittenSignaturePresent(infos == null ? false : !infos.isEmpty());
        target.setTimestamp(startTimestamp);
        target.setEndTimestamp(endTimestamp);
        return OptionalValue.of(target);
    }

    /**
     * Converts a data group object to a DataGroup14 object.
     *
     * @param rawBytes      Raw bytes from the chip.
     * @param infoDataGroup Object to convert.
     * @param startTime     Start time of object.
     * @param endTime       End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<DataGroup14> mapDg14(byte[] rawBytes, DG14File infoDataGroup, long startTime, long endTime) {
        return this.mapDg14Into(rawBytes, infoDataGroup, new DataGroup14(), startTime, endTime);
    }

    /**
     * Converts a data group object to a DataGroup14 object.
     *
     * @param rawBytes      Raw bytes from the chip.
     * @param infoDataGroup Object to convert.
     * @param target        Object to place the converted values into.
     * @param startTime     Start time of object.
     * @param endTime       End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<DataGroup14> mapDg14Into(byte[] rawBytes, DG14File infoDataGroup, DataGroup14 target, long startTime, long endTime) {
        if (infoDataGroup == null) {
            return OptionalValue.empty();
        }
        if (target == null) {
            return OptionalValue.empty();
        }

        target.setTimestamp(startTime);
        target.setEndTimestamp(endTime);
        // rawBytes is stored as given, including null. Only infoDataGroup and target are checked.
        target.setRawData(rawBytes);
        return OptionalValue.of(target);
    }

    /**
     * Converts a public key data group object to a DataGroup15 object.
     *
     * @param rawBytes       Raw bytes from chip.
     * @param publicKeyGroup Object to convert.
     * @param startTime      Start time of object.
     * @param endTime        End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<DataGroup15> mapPublicKey(byte[] rawBytes, DG15File publicKeyGroup, long startTime, long endTime) {
        return this.mapPublicKeyInto(rawBytes, publicKeyGroup, new DataGroup15(), startTime, endTime);
    }

    /**
     * Converts a public key data group object to a DataGroup15 object.
     *
     * @param rawBytes       Raw bytes from chip.
     * @param publicKeyGroup Object to convert.
     * @param target         Object to place the converted values into.
     * @param startTime      Start time of object.
     * @param endTime        End time of object.
     * @return Converted object or empty, if an error occurred during conversion.
     */
    OptionalValue<DataGroup15> mapPublicKeyInto(byte[] rawBytes, DG15File publicKeyGroup, DataGroup15 target, long startTime, long endTime) {
        if (publicKeyGroup == null) {
            return OptionalValue.empty();
        }
        if (target == null) {
            return OptionalValue.empty();
        }

        // rawBytes is stored as given, including null. Only publicKeyGroup and target are checked.
        target.setRawData(rawBytes);
        PublicKey publicKey = publicKeyGroup.getPublicKey();

        // An empty string, not null, is stored when there is no key.
        target.setTypeOfPublicKey(publicKey != null ? publicKey.getAlgorithm() : "");
        target.setTimestamp(startTime);
        target.setEndTimestamp(endTime);
        return OptionalValue.of(target);
    }

    /**
     * Parses a date and formats it.
     *
     * @param birthDate Date to be parsed and formatted.
     * @return Formatted date or empty string.
     */
    String formatDate(String birthDate) {
        // Returns "" instead of failing when the value does not parse, so callers always get a
        // string.
        OptionalValue<Calendar> dateOfBirth = this.projectFields.parseDateTime(birthDate);
        if (!dateOfBirth.isPresent()) {
            return "";
        }
        return this.projectFields.newDateTimeFormat().format(dateOfBirth.get().getTime());
    }

    /**
     * Compares each character of two MRZ strings and calculates a bit string where
     * a matching character matches its corresponding bit.
     *
     * @param mrzAsString String containing the MRZ.
     * @param sourceData  MRZ data to be compared with.
     */
    void setMatchingChars(MrzDataGroup into, String mrzAsString, String sourceData) {
        // A null mrzAsString leaves the target unchanged. sourceData must not be null, or
        // replaceAll throws.
        if (mrzAsString == null) {
            return;
        }

        String expectedMrz = sourceData.replaceAll("\n", "").trim();

        // The length comes from sourceData and is set even when the lengths differ and no bit
        // string is written.
        into.setMrzLength(expectedMrz.length());

        String content = mrzAsString.replaceAll("\n", "").trim();

        // A bit string is written only when the lengths are equal after newlines are removed and
        // both ends trimmed. For example, "ABC" against "ABD" gives mrzLength 3 and bit string
        // "110".
        if (content.length() == expectedMrz.length()) {
            int[] contentChars = this.codePointQueries.toCodePointArray(content).get();
            int[] decodedChars = this.codePointQueries.toCodePointArray(expectedMrz).get();
            StringBuilder mrzBitString = new StringBuilder(contentChars.length);

            for (int i = 0; i < decodedChars.length; i++) {
                if (contentChars[i] == decodedChars[i]) {
                    mrzBitString.append(1);
                } else {
                    mrzBitString.append(0);
                }
            }
            into.setMrzBitString(mrzBitString.toString());
        }
    }

    void applyCheckDigits(MrzDataGroup target, MRZInfo mrzRecord) {
        // An empty result means the identifier is absent after filler is trimmed.
        OptionalValue<String> filtered = this.codePointQueries.trimFiller(mrzRecord.getPrimaryIdentifier());
        // All four fields are reset explicitly, so a reused target keeps nothing from an earlier
        // record.
        if (!filtered.isPresent()) {
            target.setPrimaryIdentifierPresent(Boolean.FALSE);
            target.setPrimaryIdentifierCount(null);
            target.setPrimaryIdentifierUnicodeScripts(null);
            target.setPrimaryIdentifierUnicodeBlocks(null);
        } else {
            target.setPrimaryIdentifierPresent(Boolean.TRUE);
            // String.length counts UTF-16 units, so a character outside the Basic Multilingual
            // Plane counts as 2.
            target.setPrimaryIdentifierCount(filtered.get().length());

            // get() relies on toCodePointArray giving a value for any present string. Otherwise it
            // throws NoSuchElementException.
            int[] codePoints = this.codePointQueries.toCodePointArray(filtered.get()).get();
            // Names are joined with commas, so {"LATIN", "COMMON"} becomes "LATIN,COMMON". The
            // result is null when either step yields nothing.
            target.setPrimaryIdentifierUnicodeScripts(this.projectFields.join(",", (String[]) this.codePointQueries.unicodeScripts(codePoints).orElseNull()).orElseNull());
            target.setPrimaryIdentifierUnicodeBlocks(this.projectFields.join(",", (String[]) this.codePointQueries.unicodeBlocks(codePoints).orElseNull()).orElseNull());
        }
    }

    void applyNameCheckDigits(MrzDataGroup target, MRZInfo mrzRecord) {
        // Same rules as applyCheckDigits, applied to getSecondaryIdentifier() for the secondary identifier.
        OptionalValue<String> filtered = this.codePointQueries.trimFiller(mrzRecord.getSecondaryIdentifier());
        if (!filtered.isPresent()) {
            target.setSecondaryIdentifierPresent(false);
            target.setSecondaryIdentifierCount(null);
            target.setSecondaryIdentifierUnicodeScripts(null);
            target.setSecondaryIdentifierUnicodeBlocks(null);
        } else {
            target.setSecondaryIdentifierPresent(true);
            target.setSecondaryIdentifierCount(filtered.get().length());

            int[] formattedCodePoints = this.codePointQueries.toCodePointArray(filtered.get()).get();
            target.setSecondaryIdentifierUnicodeScripts(this.projectFields.join(",", (String[]) this.codePointQueries.unicodeScripts(formattedCodePoints).orElseNull()).orElseNull());
            target.setSecondaryIdentifierUnicodeBlocks(this.projectFields.join(",", (String[]) this.codePointQueries.unicodeBlocks(formattedCodePoints).orElseNull()).orElseNull());
        }
    }

    /**
     * Extracts some characteristics from the personal field.
     *
     * @param personalInfo Personal info object to extract the value from.
     * @param target       Object to write the results to.
     */
    void applyPersonalFields(DG11File personalInfo, DataGroup11 target) {
        StringCharacteristics characteristics = this.projectFields.characteristicsOf(personalInfo.getCustodyInformation());
        target.setPersonalPresent(characteristics.isPresent());
        target.setPersonalAllAlphaNumeric(characteristics.isAllAlphaNumeric());
        target.setPersonalAllUpperCase(characteristics.isAllUpperCase());
        target.setPersonalAllMrz(characteristics.isAllMrz());
        target.setPersonalAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        target.setPersonalAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        target.setPersonalContainsMrzFiller(characteristics.containsMrzFiller());
        target.setPersonalContainsWhitespace(characteristics.containsWhitespace());
        target.setPersonalCount(characteristics.getCount());
        target.setPersonalUnicodeBlocks(characteristics.getUnicodeBlocks());
        target.setPersonalUnicodeScripts(characteristics.getUnicodeScripts());
    }

    /**
     * Extracts some characteristics from a name.
     *
     * @param personalInfo Personal info object to extract the name from.
     * @param target       Object to write the results to.
     */
    void applyNameFields(DG11File personalInfo, DataGroup11 target) {
        StringCharacteristics characteristics = this.projectFields.characteristicsOf(personalInfo.getNameOfHolder());
        target.setNamePresent(characteristics.isPresent());
        target.setNameAllAlphaNumeric(characteristics.isAllAlphaNumeric());
        target.setNameAllUpperCase(characteristics.isAllUpperCase());
        target.setNameAllMrz(characteristics.isAllMrz());
        target.setNameAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        target.setNameAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        target.setNameContainsMrzFiller(characteristics.containsMrzFiller());
        target.setNameContainsWhitespace(characteristics.containsWhitespace());
        target.setNameCount(characteristics.getCount());
        target.setNameUnicodeBlocks(characteristics.getUnicodeBlocks());
        target.setNameUnicodeScripts(characteristics.getUnicodeScripts());
        target.setNameContainsAllAscii(characteristics.isAllAscii());
        target.setNameContainsDiacritics(characteristics.containsDiacritics());
    }


    /**
     * Sets the additional fields of the DataGroup11
     */
    void applyAdditionalFields(DG11File from, DataGroup11 into) {

        // A null list, an empty list and a list that join cannot combine all give
        // additionalPresent FALSE. In each case the other additional fields are left untouched.
        List<String> additionalEntries = from.getOtherNames();

        if (additionalEntries == null) {
            into.setAdditionalPresent(Boolean.FALSE);
            return;
        }

        if (additionalEntries.isEmpty()) {
            into.setAdditionalPresent(Boolean.FALSE);
            return;
        }

        // Entries are joined with no separator. entryCount is the list size, while count comes
        // from the joined text. For example, ["AB", "C"] gives entryCount 2 and text "ABC".
        OptionalValue<String> joinedElements = this.projectFields.join("", (Object[]) additionalEntries.toArray(new Object[additionalEntries.size()]));

        if (!joinedElements.isPresent()) {
            into.setAdditionalPresent(Boolean.FALSE);
            return;
        }

        StringCharacteristics characteristics = this.projectFields.characteristicsOf(joinedElements.get());

        into.setAdditionalPresent(characteristics.isPresent());
        into.setAdditionalAllAlphaNumeric(characteristics.isAllAlphaNumeric());
        into.setAdditionalAllUpperCase(characteristics.isAllUpperCase());
        into.setAdditionalAllMrz(characteristics.isAllMrz());
        into.setAdditionalAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        into.setAdditionalAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        into.setAdditionalContainsMrzFiller(characteristics.containsMrzFiller());
        into.setAdditionalContainsWhitespace(characteristics.containsWhitespace());
        into.setAdditionalCount(characteristics.getCount());
        into.setAdditionalEntryCount(additionalEntries.size());
        into.setAdditionalUnicodeBlocks(characteristics.getUnicodeBlocks());
        into.setAdditionalUnicodeScripts(characteristics.getUnicodeScripts());
        into.setAdditionalContainsAllAscii(characteristics.isAllAscii());
        into.setAdditionalContainsDiacritics(characteristics.containsDiacritics());
    }

    /**
     * Sets the travel fields of the DataGroup11
     */
    void applyTravelFields(DG11File from, DataGroup11 into) {
        // An empty list does not return early here. It goes through join, and when join yields
        // nothing, travelPresent is FALSE.
        List<String> travelEntries = from.getPermanentAddress();

        if (travelEntries == null) {
            into.setTravelPresent(Boolean.FALSE);
            return;
        }

        OptionalValue<String> joinedElements = this.projectFields.join("", (Object[]) travelEntries.toArray(new Object[travelEntries.size()]));

        if (!joinedElements.isPresent()) {
            into.setTravelPresent(Boolean.FALSE);
            return;
        }

        StringCharacteristics characteristics = this.projectFields.characteristicsOf(joinedElements.get());

        into.setTravelPresent(characteristics.isPresent());
        into.setTravelAllAlphaNumeric(characteristics.isAllAlphaNumeric());
        into.setTravelAllUpperCase(characteristics.isAllUpperCase());
        into.setTravelAllMrz(characteristics.isAllMrz());
        into.setTravelAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        into.setTravelAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        into.setTravelContainsMrzFiller(characteristics.containsMrzFiller());
        into.setTravelContainsWhitespace(characteristics.containsWhitespace());
        into.setTravelCount(characteristics.getCount());
        // The entry count is the list size, separate from the character count of the joined text.
        into.setTravelEntryCount(travelEntries.size());
        into.setTravelUnicodeBlocks(characteristics.getUnicodeBlocks());
        into.setTravelUnicodeScripts(characteristics.getUnicodeScripts());
    }

    /**
     * Sets the alternate fields of the DataGroup11
     */
    void applyAlternateFields(DG11File from, DataGroup11 into) {
        StringCharacteristics characteristics = this.projectFields.characteristicsOf(from.getPersonalNumber());
        into.setAlternatePresent(characteristics.isPresent());
        into.setAlternateAllAlphaNumeric(characteristics.isAllAlphaNumeric());
        into.setAlternateAllUpperCase(characteristics.isAllUpperCase());
        into.setAlternateAllMrz(characteristics.isAllMrz());
        into.setAlternateAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        into.setAlternateAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        into.setAlternateContainsMrzFiller(characteristics.containsMrzFiller());
        into.setAlternateContainsWhitespace(characteristics.containsWhitespace());
        into.setAlternateCount(characteristics.getCount());
        into.setAlternateUnicodeBlocks(characteristics.getUnicodeBlocks());
        into.setAlternateUnicodeScripts(characteristics.getUnicodeScripts());
    }

    /**
     * Sets the issuer fields of the DataGroup11
     */
    void applyIssuerFields(DG11File from, DataGroup11 into) {
        StringCharacteristics characteristics = this.projectFields.characteristicsOf(from.getPersonalSummary());
        into.setIssuerPresent(characteristics.isPresent());
        into.setIssuerAllAlphaNumeric(characteristics.isAllAlphaNumeric());
        into.setIssuerAllUpperCase(characteristics.isAllUpperCase());
        into.setIssuerAllMrz(characteristics.isAllMrz());
        into.setIssuerAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        into.setIssuerAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        into.setIssuerContainsMrzFiller(characteristics.containsMrzFiller());
        into.setIssuerContainsWhitespace(characteristics.containsWhitespace());
        into.setIssuerCount(characteristics.getCount());
        into.setIssuerUnicodeBlocks(characteristics.getUnicodeBlocks());
        into.setIssuerUnicodeScripts(characteristics.getUnicodeScripts());
    }

    /**
     * Sets the list fields of the DataGroup11
     */
    void applyListFields(DG11File from, DataGroup11 into) {
        // A null list sets only listPresent, to false.
        List<String> listEntries = from.getPlaceOfBirth();

        if (listEntries == null) {
            into.setListPresent(false);
            return;
        }

        OptionalValue<String> joinedElements = this.projectFields.join("", (Object[]) listEntries.toArray(new Object[listEntries.size()]));

        // When join yields nothing, only listPresent is written, to false.
        if (!joinedElements.isPresent()) {
            into.setListPresent(false);
            return;
        }

        StringCharacteristics characteristics = this.projectFields.characteristicsOf(joinedElements.get());

        into.setListPresent(characteristics.isPresent());
        into.setListAllAlphaNumeric(characteristics.isAllAlphaNumeric());
        into.setListAllUpperCase(characteristics.isAllUpperCase());
        into.setListAllMrz(characteristics.isAllMrz());
        into.setListAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        into.setListAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        into.setListContainsMrzFiller(characteristics.containsMrzFiller());
        into.setListContainsWhitespace(characteristics.containsWhitespace());
        into.setListCount(characteristics.getCount());
        into.setListEntryCount(listEntries.size());
        into.setListUnicodeBlocks(characteristics.getUnicodeBlocks());
        into.setListUnicodeScripts(characteristics.getUnicodeScripts());
    }

    /**
     * Sets the date fields of the DataGroup11
     */
    void applyDateFields(DG11File from, DataGroup11 into) {
        // The date value is examined only as text; nothing is parsed here.
        StringCharacteristics characteristics = this.projectFields.characteristicsOf(from.getProfession());
        into.setDatePresent(characteristics.isPresent());
        into.setDateAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        into.setDateAllUpperCase(characteristics.isAllUpperCase());
        into.setDateAllMrz(characteristics.isAllMrz());
        into.setDateAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        into.setDateAllDefinedCodePointsCopy(characteristics.isAllDefinedCodePoints());
        into.setDateContainsMrzFiller(characteristics.containsMrzFiller());
        into.setDateContainsWhitespace(characteristics.containsWhitespace());
        into.setDateCount(characteristics.getCount());
        into.setDateUnicodeBlocks(characteristics.getUnicodeBlocks());
        into.setDateUnicodeScripts(characteristics.getUnicodeScripts());
    }

    /**
     * Sets the flag field of the DataGroup11
     */
    void applyFlagFields(DG11File from, DataGroup11 into) {
        byte[] flagEntry = from.getProofOfCitizenship();
        // True only for a non-null array that isNullOrEmpty accepts as non-empty.
        into.setFlagPresent(!this.projectFields.isNullOrEmpty(flagEntry));
    }

    /**
     * Sets the place fields of the DataGroup11
     */
    void applyPlaceFields(DG11File from, DataGroup11 into) {
        StringCharacteristics characteristics = this.projectFields.characteristicsOf(from.getTelephone());
        into.setPlacePresent(characteristics.isPresent());
        into.setPlaceAllAlphaNumeric(characteristics.isAllAlphaNumeric());
        into.setPlaceAllUpperCase(characteristics.isAllUpperCase());
        into.setPlaceAllMrz(characteristics.isAllMrz());
        into.setPlaceAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        into.setPlaceAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        into.setPlaceContainsMrzFiller(characteristics.containsMrzFiller());
        into.setPlaceContainsWhitespace(characteristics.containsWhitespace());
        into.setPlaceCount(characteristics.getCount());
        into.setPlaceUnicodeBlocks(characteristics.getUnicodeBlocks());
        into.setPlaceUnicodeScripts(characteristics.getUnicodeScripts());

    }

    /**
     * Sets the document fields of the DataGroup11
     */
    void applyDocumentFields(DG11File from, DataGroup11 into) {
        StringCharacteristics characteristics = this.projectFields.characteristicsOf(from.getTitle());
        into.setDocumentPresent(characteristics.isPresent());
        into.setDocumentAllAlphaNumeric(characteristics.isAllAlphaNumeric());
        into.setDocumentAllUpperCase(characteristics.isAllUpperCase());
        into.setDocumentAllMrz(characteristics.isAllMrz());
        into.setDocumentAllUpperLowerCaseAz(characteristics.isAllUpperLowerCaseAz());
        into.setDocumentAllDefinedCodePoints(characteristics.isAllDefinedCodePoints());
        into.setDocumentContainsMrzFiller(characteristics.containsMrzFiller());
        into.setDocumentContainsWhitespace(characteristics.containsWhitespace());
        into.setDocumentCount(characteristics.getCount());
        into.setDocumentUnicodeBlocks(characteristics.getUnicodeBlocks());
        into.setDocumentUnicodeScripts(characteristics.getUnicodeScripts());
    }

    /**
     * Built once, on the first getInstance call, through JVM class initialization.
     */
    private static class Holder {
        static final DocumentMapper INSTANCE = new DocumentMapper(
                FieldUtil.getInstance(),
                DataMapper.getInstance(),
                TextChecker.getInstance()
        );
    }
}
