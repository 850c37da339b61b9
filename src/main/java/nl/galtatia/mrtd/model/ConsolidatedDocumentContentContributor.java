/*
 * Turns a ReadIDSession into scored values on a ConsolidatedIdentityData, each tagged with one
 * shared chip source. contributeTo first derives an identity confidence from the NFC verification
 * verdicts and contributes the chip verification and clone detection results. It then contributes
 * the document fields at that confidence, so the verdict pass must run first. Document code and
 * type, gender and nationality come from ICAO content; EDL content gets a fixed code and its place
 * of birth.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

import nl.galtatia.mrtd.model.ConsolidatedIdentityData.OptionalStatus;
import nl.galtatia.mrtd.model.ConsolidatedIdentityData.Status;
import nl.galtatia.mrtd.model.ConsolidatedValue.Source;
import nl.galtatia.mrtd.model.ConsolidatedValue.SourceType;

public class ConsolidatedDocumentContentContributor {

  /**
   * Tiers: 0.5 unless the passive chain fully succeeds, 0.9 when HT, DS and CS all succeed, and
   * 1.0 when AA or EACCA succeeds on top of that.
   */
  private static final float PASSIVELY_VALIDATED_CONFIDENCE = 0.9f;
  private static final float ACTIVELY_VALIDATED_CONFIDENCE = 1f;
  private static final float UNVALIDATED_CONFIDENCE = 0.5f;

  private static final Source SOURCE = new Source(SourceType.CHIP, "ReadID NFC");

  private ConsolidatedDocumentContentContributor() {
    // nothing
  }

  public static void contributeTo(final ConsolidatedIdentityData data, final ReadIDSession readIDSession) {
    if (readIDSession == null) {
      return;
    }

    // With no NFC session or no verification status the confidence stays at 0.5 and no chip
    // verification or clone detection value is given, but document fields still are.
    float identityConfidence = UNVALIDATED_CONFIDENCE;
    final NFCSession nfcSession = readIDSession.getNFCSession();
    if (nfcSession != null) {
      final VerificationStatus verificationStatus = nfcSession.getVerificationStatus();
      // Clone detection is SUCCEEDED if AA or EACCA succeeded, else FAILED if either failed, else
      // NOT_AVAILABLE if both are NOT_PRESENT, else NOT_CHECKED; for example, AA NOT_PRESENT with
      // EACCA PRESENT_FAILED gives FAILED, scored at 0.9 if HT, DS and CS all succeeded.
      if (verificationStatus != null) {
        // Otherwise chip verification is NOT_CHECKED when none of HT, DS and CS is PRESENT_FAILED
        // and FAILED when any is, always at 0.5; HT succeeded, DS not present and CS succeeded
        // gives NOT_CHECKED.
        if (verificationStatus.getHT() == VerificationStatus.Verdict.PRESENT_SUCCEEDED &&
            verificationStatus.getDS() == VerificationStatus.Verdict.PRESENT_SUCCEEDED &&
            verificationStatus.getCS() == VerificationStatus.Verdict.PRESENT_SUCCEEDED) {

          // basic passive validation
          identityConfidence = PASSIVELY_VALIDATED_CONFIDENCE;

          data.contributeToChipVerification(contributeValue( //
              Status.SUCCEEDED, PASSIVELY_VALIDATED_CONFIDENCE));

          // Reached only after the passive chain succeeded, so active success without HT, DS and
          // CS never raises confidence to 1.0.
          if (verificationStatus.getAA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED ||
              verificationStatus.getEACCA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED) {
            // actively validated
            identityConfidence = ACTIVELY_VALIDATED_CONFIDENCE;
          }
        } else {
          // something went wrong with the basic verification
          data.contributeToChipVerification(contributeValue( //
              ((verificationStatus.getHT() != VerificationStatus.Verdict.PRESENT_FAILED) && //
                  (verificationStatus.getDS() != VerificationStatus.Verdict.PRESENT_FAILED) && //
                  (verificationStatus.getCS() != VerificationStatus.Verdict.PRESENT_FAILED)) //
                      ? Status.NOT_CHECKED
                      : Status.FAILED,
              UNVALIDATED_CONFIDENCE));
        }

        // clone detection is derived from active authentication and chip authentication
        data.contributeToChipCloneDetection(contributeValue(
            ((verificationStatus.getAA() != VerificationStatus.Verdict.PRESENT_SUCCEEDED) && //
                (verificationStatus.getEACCA() != VerificationStatus.Verdict.PRESENT_SUCCEEDED)) //
                    ?
                    ((verificationStatus.getAA() != VerificationStatus.Verdict.PRESENT_FAILED) && //
                        (verificationStatus.getEACCA() != VerificationStatus.Verdict.PRESENT_FAILED)) //
                            ?
                            ((verificationStatus.getAA() == VerificationStatus.Verdict.NOT_PRESENT) && //
                                (verificationStatus.getEACCA() == VerificationStatus.Verdict.NOT_PRESENT)) //
                                    ? OptionalStatus.NOT_AVAILABLE //
                                    : OptionalStatus.NOT_CHECKED //
                            : OptionalStatus.FAILED
                    : OptionalStatus.SUCCEEDED,
            identityConfidence));
      }
    }

    // A null document field turns into a null contribution through contributeValue.
    final DocumentContent documentContent = readIDSession.getDocumentContent();
    if (documentContent != null) {
      data.contributeToDocumentNumber(contributeValue( //
          documentContent.getDocumentNumber(), identityConfidence));

      data.contributeToDateOfExpiry(contributeValue( //
          documentContent.getDateOfExpiry(), identityConfidence));

      data.contributeToIssuingCountry(contributeValue( //
          documentContent.getIssuingCountry(), identityConfidence));

      data.contributeToPrimaryIdentifier(contributeValue( //
          documentContent.getPrimaryIdentifier(), identityConfidence));

      data.contributeToSecondaryIdentifier(contributeValue( //
          documentContent.getSecondaryIdentifier(), identityConfidence));

      data.contributeToNameOfHolder(contributeValue( //
          documentContent.getNameOfHolder(), identityConfidence));

      data.contributeToPersonalNumber(contributeValue( //
          documentContent.getPersonalNumber(), identityConfidence));

      data.contributeToDateOfBirth(contributeValue( //
          documentContent.getDateOfBirth(), identityConfidence));

      // Content of any other subtype contributes only the eight shared fields above.
      if (documentContent instanceof ICAODocumentContent) {
        final ICAODocumentContent icaoDocumentContent = (ICAODocumentContent) documentContent;

        // The first character gives the type, and the code is the whole string with '<' turned
        // into spaces and trimmed, so "P<" yields type 'P' and code "P"; a null or empty code
        // contributes neither.
        final String documentCode = icaoDocumentContent.getDocumentCode();
        if (documentCode != null && documentCode.length() >= 1) {
          data.contributeToDocumentType(contributeValue( //
              documentCode.charAt(0), identityConfidence));
          data.contributeToDocumentCode(contributeValue( //
              documentCode.replace('<', ' ').trim(), identityConfidence));
        }

        data.contributeToGender(contributeValue( //
            icaoDocumentContent.getGender(), identityConfidence));

        data.contributeToNationality(contributeValue( //
            icaoDocumentContent.getNationality(), identityConfidence));
      } else if (documentContent instanceof EDLDocumentContent) {
        final EDLDocumentContent edlDocumentContent = (EDLDocumentContent) documentContent;

        // Type and code are fixed to D rather than read from the content.
        data.contributeToDocumentType(contributeValue( //
            'D', identityConfidence));
        data.contributeToDocumentCode(contributeValue( //
            "D", identityConfidence));

        data.contributeToPlaceOfBirth(contributeValue( //
            edlDocumentContent.getPlaceOfBirth(), identityConfidence));
      }
    }
  }

  /**
   * Wraps a non-null value with the given confidence and the shared source; null input returns
   * null, which the caller passes on to the data object as is.
   */
  private static <T extends Serializable> ConsolidatedValue<T> contributeValue(
      final T value, final float confidence) {
    if (value != null) {
      return new ConsolidatedValue<T>(value, confidence, SOURCE);
    }

    return null;
  }

}
