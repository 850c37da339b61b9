/*
 * Turns parsed chip document parts (the document info and data groups 1, 5, 11 and 12) into
 * logging records. Each mapX builds a fresh record and delegates to fillX. fillX returns empty
 * when the source or the record is null; otherwise it writes the start and end timestamps plus
 * values from the source, many of them presence flags, and returns the same record. Fields that a
 * fill method does not write keep whatever the supplied record already held. String checks,
 * joining and date parsing go through the shared FieldUtil, and code point splitting for the data
 * group 12 comparison goes through TextChecker.
 */
package app.convert;

import java.util.Calendar;
import java.util.Map;

import app.document.DataGroup1;
import app.document.DataGroup11;
import app.document.DataGroup12;
import app.document.DataGroup5;
import app.document.DocumentInfo;
import app.document.MRZInfo;
import nl.galtatia.logging.data.lds.Dg11Info;
import nl.galtatia.logging.data.lds.Dg12Info;
import nl.galtatia.logging.data.lds.Dg1Info;
import nl.galtatia.logging.data.lds.Dg5Info;
import nl.galtatia.logging.data.lds.EfComInfo;

public class RecordMapper {
    
    private final FieldUtil mapper;
    private final TextChecker textChecker;
    
    RecordMapper(FieldUtil mapper, TextChecker textChecker) {
        this.mapper = mapper;
        this.textChecker = textChecker;
    }
    
    public static RecordMapper getInstance() {
        return InstanceHolder.instance;
    }
    
    OptionalValue<EfComInfo> mapBasicData(DocumentInfo documentInfo, long startTimestamp, long endTimestamp) {
        return fillBasicData(documentInfo, new EfComInfo(), startTimestamp, endTimestamp);
    }
    
    /**
     * The document's tag list is folded into one value by FieldUtil.join; when that yields
     * nothing, the tag list is set to null.
     */
    OptionalValue<EfComInfo> fillBasicData(DocumentInfo documentInfo, EfComInfo result, long startTimestamp, long endTimestamp) {
        if (documentInfo == null) {
            return OptionalValue.empty();
        }
        if (result == null) {
            return OptionalValue.empty();
        }
        result.setTimestamp(startTimestamp);
        result.setEndTimestamp(endTimestamp);
        result.setLDSVersion(documentInfo.getLdsVersion());
        result.setTagList(mapper.join(documentInfo.getTagList()).orElseNull());
        return OptionalValue.of(result);
    }
    
    OptionalValue<Dg11Info> mapDg11(DataGroup11 dg, long startTimestamp, long endTimestamp) {
        return fillDg11(dg, new Dg11Info(), startTimestamp, endTimestamp);
    }
    
    /**
     * Each field is looked up by its tag in the data group's map. A missing key gives null, which
     * is passed straight to isBlank and, for the first field, to hasValidCheckDigit.
     */
    OptionalValue<Dg11Info> fillDg11(DataGroup11 dg, Dg11Info result, long startTimestamp, long endTimestamp) {
        if (dg == null) {
            return OptionalValue.empty();
        }
        if (result == null) {
            return OptionalValue.empty();
        }
        result.setTimestamp(startTimestamp);
        result.setEndTimestamp(endTimestamp);
        Map<Integer, String> fields = dg.getFields();
        String bsn = fields.get(0x80);
        result.setBsnPresent(!mapper.isBlank(bsn));
        result.setBsnIsElevenProof(mapper.hasValidCheckDigit(bsn).getValue());
        String nationality = fields.get(0x81);
        result.setNationalityPresent(!mapper.isBlank(nationality));
        String placeOfBirth = fields.get(0x87);
        result.setPlaceOfBirthPresent(!mapper.isBlank(placeOfBirth));
        String gender = fields.get(0x82);
        result.setGenderPresent(!mapper.isBlank(gender));
        String nameGBA = fields.get(0x85);
        result.setNameGBAPresent(!mapper.isBlank(nameGBA));
        String firstNameGBA = fields.get(0x86);
        result.setFirstNameGBAExists(!mapper.isBlank(firstNameGBA));
        String firstNameICAO = fields.get(0x84);
        result.setFirstNameICAOPresent(!mapper.isBlank(firstNameICAO));
        return OptionalValue.of(result);
    }
    
    OptionalValue<Dg12Info> mapDg12(DataGroup12 dg12, String sai, long startTimestamp, long endTimestamp) {
        return fillDg12(dg12, new Dg12Info(), sai, startTimestamp, endTimestamp);
    }
    
    /**
     * The sai string is used only by setMatchBits and may be null, in which case only the
     * description length is recorded.
     */
    OptionalValue<Dg12Info> fillDg12(DataGroup12 dg12, Dg12Info result, String sai, long startTimestamp, long endTimestamp) {
        if (dg12 == null) {
            return OptionalValue.empty();
        }
        if (result == null) {
            return OptionalValue.empty();
        }
        result.setMethod(dg12.getMethod());
        setMatchBits(result, sai, dg12.getDescription());
        result.setTimestamp(startTimestamp);
        result.setEndTimestamp(endTimestamp);
        return OptionalValue.of(result);
    }
    
    OptionalValue<Dg1Info> mapDocument(DataGroup1 dg1, long startTimestamp, long endTimestamp) {
        return fillDocument(dg1, new Dg1Info(), startTimestamp, endTimestamp);
    }
    
    OptionalValue<Dg1Info> fillDocument(DataGroup1 dg1, Dg1Info result, long startTimestamp, long endTimestamp) {
        if (dg1 == null) {
            return OptionalValue.empty();
        }
        if (result == null) {
            return OptionalValue.empty();
        }
        result.setTimestamp(startTimestamp);
        result.setEndTimestamp(endTimestamp);
        // The full MRZ text is stored as the chip identifier before MRZInfo is checked, so it is
        // kept even when no MRZInfo is present.
        result.setChipIdentifier(dg1.getMrzText());
        MRZInfo mrzInfo = dg1.getMrzInfo();
        // Without MRZInfo, the record carries only the timestamps and the chip identifier and is
        // still returned as present.
        if (mrzInfo == null) {
            return OptionalValue.of(result);
        }
        result.setCountryCode(mrzInfo.getIssuingCountry());
        result.setBirthPlaceExists(!mapper.isBlank(mrzInfo.getPlaceOfBirth()));
        result.setDocumentNumberExists(!mapper.isBlank(mrzInfo.getDocumentNumber()));
        result.setGivenNamesExists(!mapper.isBlank(mrzInfo.getOtherNames()));
        result.setLastNameExists(!mapper.isBlank(mrzInfo.getSurname()));
        OptionalBool placeOfBirthPresent = mapper.characteristicsOf(mrzInfo.getDateOfBirth());
        result.setBirthPlaceExists(placeOfBirthPresent.getValue());
        result.setIssuer(mrzInfo.getIssuingAuthority());
        // Each date is written, as epoch milliseconds from Calendar.getTimeInMillis, only when it
        // parses; otherwise the record's field keeps its earlier value.
        OptionalValue<Calendar> opDateOfExpiry = parseDate(mrzInfo.getDateOfExpiry());
        if (opDateOfExpiry.isPresent()) {
            result.setDateOfExpiry(opDateOfExpiry.get().getTimeInMillis());
        }
        OptionalValue<Calendar> opDateOfIssue = parseDate(mrzInfo.getDateOfIssue());
        if (opDateOfIssue.isPresent()) {
            result.setDateOfIssue(opDateOfIssue.get().getTimeInMillis());
        }
        return OptionalValue.of(result);
    }
    
    OptionalValue<Dg5Info> mapImage(DataGroup5 dg5, long startTimestamp, long endTimestamp) {
        return fillImage(dg5, new Dg5Info(), startTimestamp, endTimestamp);
    }
    
    OptionalValue<Dg5Info> fillImage(DataGroup5 dg5, Dg5Info result, long startTimestamp, long endTimestamp) {
        if (dg5 == null) {
            return OptionalValue.empty();
        }
        if (result == null) {
            return OptionalValue.empty();
        }
        result.setTimestamp(startTimestamp);
        result.setEndTimestamp(endTimestamp);
        // The image length counts the raw image bytes and is left unset when there are none; the
        // mime type is copied either way.
        byte[] imageData = dg5.getImageData();
        if (imageData != null) {
            result.setImageLength(imageData.length);
        }
        result.setMimeType(dg5.getMimeType());
        return OptionalValue.of(result);
    }
    
    /**
     * Expects day, month and four-digit year with no separators, eight characters in all; parsing
     * and its failure result come from FieldUtil.parseDate.
     */
    OptionalValue<Calendar> parseDate(String dateString) {
        return mapper.parseDate(dateString, "ddMMyyyy");
    }
    
    /**
     * Records the length of the cleaned description. Then, when sai has the same cleaned length,
     * it stores a string of '1' and '0' marking where the two agree code point by code point; for
     * example, sai "ABC" and description "ABD" give "110".
     */
    void setMatchBits(Dg12Info result, String sai, String desc) {
        if (desc == null) {
            return;
        }
        if (result == null) {
            return;
        }
        // Newlines are removed everywhere and surrounding whitespace is trimmed, so a description
        // wrapped over several lines compares as one line.
        String description = desc.replaceAll("\n", "").trim();
        result.setSaiLength(description.length());
        // A null sai still leaves saiLength set but produces no bit string.
        if (sai == null) {
            return;
        }
        String signerAuthenticityInformation = sai.replaceAll("\n", "").trim();
        // Unequal lengths give no bit string at all rather than a partial comparison.
        if (signerAuthenticityInformation.length() != description.length()) {
            return;
        }
        int[] saiCodePoints = textChecker.toCodePointArray(signerAuthenticityInformation).get();
        int[] descCodePoints = textChecker.toCodePointArray(description).get();
        StringBuilder sb = new StringBuilder(saiCodePoints.length);
        for (int i = 0; i < descCodePoints.length; ++i) {
            if (saiCodePoints[i] == descCodePoints[i]) {
                sb.append('1');
            } else {
                sb.append('0');
            }
        }
        result.setSaiBitString(sb.toString());
    }
    
    /**
     * Lazy holder; the shared instance is wired to the shared FieldUtil and TextChecker
     * instances.
     */
    private static class InstanceHolder {
        static final RecordMapper instance = new RecordMapper(FieldUtil.getInstance(), TextChecker.getInstance());
    }
    
}
