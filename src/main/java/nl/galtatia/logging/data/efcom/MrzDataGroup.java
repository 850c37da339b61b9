/*
 * Records facts about a machine-readable data group as nullable wrapper values: presence flags,
 * strings, counts and check digits. Values come in through one Lombok setter per annotated field.
 * They come out through toString, which prints every field under the ICAODG1 label, and through
 * Lombok equality, which also includes the WithDuration state.
 */
package nl.galtatia.logging.data.efcom;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import nl.galtatia.logging.data.WithDuration;

@EqualsAndHashCode(callSuper = true)
public class MrzDataGroup extends WithDuration<MrzDataGroup> {

  private static final long serialVersionUID = 1L;

  public MrzDataGroup() {
    super(MrzDataGroup.class);
  }

  private Integer checkDigitOptionalData;
  private Integer checkDigitsDOB;
  private Integer checkDigitsDocumentNumber;
  private Integer checkDigitsDOE;
  private Integer compositeCheckDigit;
  /**
   * Wrapper types let each value stay null. toString prints a null as the text null, and equals
   * treats null as distinct from false or zero.
   */
  private @Setter Boolean dateOfBirthPresent;
  private @Setter String dateOfExpiry;
  private @Setter String documentCode;
  private @Setter Boolean genderPresent;
  private @Setter Boolean genderUnknown;
  private @Setter Boolean genderUnspecified;
  private @Setter String issuingStateOrOrganization;
  private @Setter Boolean issuingStateOrOrganizationEqualsNationality;
  private @Setter String mrzBitString;
  private @Setter Integer mrzLength;
  private @Setter Boolean nationalityPresent;
  private @Setter Boolean optionalData1Present;
  private @Setter Boolean optionalData2Present;
  private @Setter Integer primaryIdentifierCount;
  private @Setter Boolean primaryIdentifierPresent;
  private @Setter String primaryIdentifierUnicodeBlocks;
  private @Setter String primaryIdentifierUnicodeScripts;
  private @Setter Integer secondaryIdentifierCount;
  private @Setter Boolean secondaryIdentifierPresent;
  private @Setter String secondaryIdentifierUnicodeBlocks;
  private @Setter String secondaryIdentifierUnicodeScripts;

  @Override
  public String toString() {
    // Concatenation turns each null into the text null, so an unset dateOfExpiry yields
    // dateOfExpiry=null. Fields print in declaration order.
    return "ICAODG1(checkDigitOptionalData=" + checkDigitOptionalData
        + ", checkDigitsDOB=" + checkDigitsDOB
        + ", checkDigitsDocumentNumber=" + checkDigitsDocumentNumber
        + ", checkDigitsDOE=" + checkDigitsDOE
        + ", compositeCheckDigit=" + compositeCheckDigit
        + ", dateOfBirthPresent=" + dateOfBirthPresent
        + ", dateOfExpiry=" + dateOfExpiry
        + ", documentCode=" + documentCode
        + ", genderPresent=" + genderPresent
        + ", genderUnknown=" + genderUnknown
        + ", genderUnspecified=" + genderUnspecified
        + ", issuingStateOrOrganization=" + issuingStateOrOrganization
        + ", issuingStateOrOrganizationEqualsNationality=" + issuingStateOrOrganizationEqualsNationality
        + ", mrzBitString=" + mrzBitString
        + ", mrzLength=" + mrzLength
        + ", nationalityPresent=" + nationalityPresent
        + ", optionalData1Present=" + optionalData1Present
        + ", optionalData2Present=" + optionalData2Present
        + ", primaryIdentifierCount=" + primaryIdentifierCount
        + ", primaryIdentifierPresent=" + primaryIdentifierPresent
        + ", primaryIdentifierUnicodeBlocks=" + primaryIdentifierUnicodeBlocks
        + ", primaryIdentifierUnicodeScripts=" + primaryIdentifierUnicodeScripts
        + ", secondaryIdentifierCount=" + secondaryIdentifierCount
        + ", secondaryIdentifierPresent=" + secondaryIdentifierPresent
        + ", secondaryIdentifierUnicodeBlocks=" + secondaryIdentifierUnicodeBlocks
        + ", secondaryIdentifierUnicodeScripts=" + secondaryIdentifierUnicodeScripts
        + ")";
  }

}
