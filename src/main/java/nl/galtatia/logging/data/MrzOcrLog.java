/*
 * Holds the result and settings of one machine-readable-zone scan as a timestamped log record. It
 * records the check digits, which data elements were present, whether OCR, QR or manual entry was
 * used, the screen resolution and the scan timings. Only the camera details have a getter here,
 * and the record prints itself through a hand-written toString with an "MRZOCR(" prefix.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import nl.galtatia.logging.data.camera.CameraInfo;

/**
 * Equality covers these fields and also the Timestamped state through callSuper, so records whose
 * scan data match but whose superclass state differs are not equal.
 */
@EqualsAndHashCode(callSuper = true)
public class MrzOcrLog extends Timestamped<MrzOcrLog> {

    /**
     * Fixes the serial version of this record type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Created along with the record, so getCamera() and toString start from a CameraInfo object
     * rather than null.
     */
    @Getter
    private CameraInfo camera = new CameraInfo();
    /**
     * Boxed types let a value that was never recorded stay null, which toString prints as "null",
     * so it stays apart from a real zero or false.
     */
    private Integer checkDigitOptionalData;
    private Integer checkDigitsDOB;
    private Integer checkDigitsDocumentNumber;
    private Integer checkDigitsDOE;
    private Integer compositeCheckDigit;
    private Boolean dateOfBirthPresent;
    private String dateOfExpiry;
    private String documentCode;
    private String documentType;
    private Boolean genderPresent;
    private String issuingStateOrOrganization;
    private Boolean issuingStateOrOrganizationEqualsNationality;
    private Boolean manualkeyUsed;
    private Integer mrzLineCount;
    private Integer mrzLineLength;
    private Boolean nationalityPresent;
    private Boolean ocrUsed;
    private String ocrVersion;
    private Boolean optionalData1Present;
    private Boolean optionalData2Present;
    private Integer primaryIdentifierCount;
    private Boolean primaryIdentifierPresent;
    private Boolean qrUsed;
    private Dimension2 screenResolution;
    private Integer secondaryIdentifierCount;
    private Boolean secondaryIdentifierPresent;
    private Long seenLettersScanTime;
    private String stopReason;
    private Long totalScanTime;

    /**
     * Passes its own class to the superclass constructor, matching the type argument given to
     * Timestamped.
     */
    public MrzOcrLog() {
        super(MrzOcrLog.class);
    }

    /**
     * Lists every field in declaration order, and a new field appears in log output only if it is
     * added here by hand.
     */
    @Override
    public String toString() {
        return "MRZOCR(camera=" + getCamera() + ", checkDigitOptionalData=" + checkDigitOptionalData
                + ", checkDigitsDOB=" + checkDigitsDOB + ", checkDigitsDocumentNumber=" + checkDigitsDocumentNumber
                + ", checkDigitsDOE=" + checkDigitsDOE + ", compositeCheckDigit=" + compositeCheckDigit
                + ", dateOfBirthPresent=" + dateOfBirthPresent + ", dateOfExpiry=" + dateOfExpiry
                + ", documentCode=" + documentCode + ", documentType=" + documentType + ", genderPresent="
                + genderPresent + ", issuingStateOrOrganization=" + issuingStateOrOrganization
                + ", issuingStateOrOrganizationEqualsNationality=" + issuingStateOrOrganizationEqualsNationality
                + ", manualkeyUsed=" + manualkeyUsed + ", mrzLineCount=" + mrzLineCount + ", mrzLineLength="
                + mrzLineLength + ", nationalityPresent=" + nationalityPresent + ", ocrUsed=" + ocrUsed
                + ", ocrVersion=" + ocrVersion + ", optionalData1Present=" + optionalData1Present
                + ", optionalData2Present=" + optionalData2Present + ", primaryIdentifierCount="
                + primaryIdentifierCount + ", primaryIdentifierPresent=" + primaryIdentifierPresent + ", qrUsed="
                + qrUsed + ", screenResolution=" + screenResolution + ", secondaryIdentifierCount="
                + secondaryIdentifierCount + ", secondaryIdentifierPresent=" + secondaryIdentifierPresent
                + ", seenLettersScanTime=" + seenLettersScanTime + ", stopReason=" + stopReason + ", totalScanTime="
                + totalScanTime + ")";
    }

}
