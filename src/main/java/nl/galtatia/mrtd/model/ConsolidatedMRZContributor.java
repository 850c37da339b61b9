/*
 * Turns the machine-readable zone text of an OCRSession into contributions to a
 * ConsolidatedIdentityData. Only the TD1 and TD3 layouts are handled; other or absent types return
 * without changes. The text is parsed with JMRTD's MRZInfo, and each field is wrapped with a fixed
 * low confidence and a visual-automatic source before it is offered. Since offers are applied one
 * by one, a parse failure part way through keeps the fields already offered and is only logged.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.icao.MRZInfo;

public class ConsolidatedMRZContributor {
    private static final Logger LOGGER =
        Logger.getLogger("nl.galtatia.mrtd.model");
    private static final ConsolidatedValue.Source SOURCE = new ConsolidatedValue.Source(ConsolidatedValue.SourceType.VISUAL_AUTOMATIC,
        "ReadID MRZ");
    /**
     * At 0.2, these values fill only fields whose current confidence is below 0.2, and any source
     * offering more overrides them.
     */
    private static final float CONFIDENCE = 0.2f;

    /**
     * Private constructor: the class is only used through its static method.
     */
    private ConsolidatedMRZContributor() {
    }

    public static void contributeTo(ConsolidatedIdentityData cid,
            OCRSession s) {
        // A null session, a null type, or any type other than TD1 or TD3 (for example TD2) is
        // skipped silently.
        if(s == null || s.getMRZType() == null || (!OCRSession.MRZType.TD1.equals(s.getMRZType()) && !OCRSession.MRZType.TD3.equals(s.getMRZType()))) {
            return;
        }

        // Any exception from parsing or the getters is caught, so a malformed MRZ never reaches
        // the caller; offers already made stay in cid.
        try {
            MRZInfo mrz = new MRZInfo(s.getMRZ());

            cid.contributeToDocumentCode(contributeValue(mrz.getDocumentCode()));

            cid.contributeToDocumentNumber(contributeValue(mrz.getDocumentNumber()));
            cid.contributeToDateOfExpiry(contributeValue(mrz.getDateOfExpiry()));
            cid.contributeToIssuingCountry(contributeValue(mrz.getIssuingState()));

            cid.contributeToNationality(contributeValue(mrz.getNationality()));

            cid.contributeToPrimaryIdentifier(contributeValue(mrz.getPrimaryIdentifier()));
            cid.contributeToSecondaryIdentifier(contributeValue(mrz.getSecondaryIdentifier()));

            cid.contributeToPersonalNumber(contributeValue(mrz.getPersonalNumber()));
            cid.contributeToDateOfBirth(contributeValue(mrz.getDateOfBirth()));

            cid.contributeToGender(contributeValue(
                genderFromGender(mrz.getGender())));
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING,
                "MRZ could not be parsed, probably not a valid MRZ");
        }
    }

    /**
     * Returns null for a missing field, which consolidate ignores, so an absent MRZ value never
     * wipes a value from another source.
     */
    private static <T extends Serializable> ConsolidatedValue<T>
            contributeValue(T value) {
        if(value != null) {
            return new ConsolidatedValue<T>(value, CONFIDENCE, SOURCE);
        }
        return null;
    }

    /**
     * Maps the scuba gender constants by name onto the model's enum; null or any other constant
     * gives null, which results in no contribution.
     */
    private static ICAODocumentContent.Gender genderFromGender(Gender gender) {
        if(gender != null) {
            switch(gender) {
                case MALE:
                    return ICAODocumentContent.Gender.MALE;
                case FEMALE:
                    return ICAODocumentContent.Gender.FEMALE;
                case UNKNOWN:
                    return ICAODocumentContent.Gender.UNKNOWN;
                case UNSPECIFIED:
                    return ICAODocumentContent.Gender.UNSPECIFIED;
                default:
            }
        }
        return null;
    }
}
