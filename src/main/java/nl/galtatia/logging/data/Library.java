/*
 * Describes the library versions and configuration behind a log entry. Accessors differ per field:
 * the versions and country code are write-only, the OCR configuration is created with the object
 * and is read-only, and the MRTD configuration can be read and replaced.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode(callSuper = true, doNotUseGetters = true)
public class Library extends Timestamped<Library> {
    private static final long serialVersionUID = 1L;
    @Setter
    private String coreVersion;
    @Setter
    private String mobileCountryCode;
    @Getter
    @Setter
    private MRTDConfiguration2 MRTDConfiguration = new MRTDConfiguration2();
    @Setter
    private String NFCVersion;
    @Getter
    private OcrConfiguration OCRConfiguration = new OcrConfiguration();
    /**
     * No getter or setter is generated for this field.
     */
    private String OCRVersion;

    public Library(){
        super(Library.class);
    }

    @Override
    public String toString() {
        return "Lib(coreVersion=" + coreVersion + ", mobileCountryCode=" + mobileCountryCode + ", MRTDConfiguration="
                + MRTDConfiguration + ", NFCVersion=" + NFCVersion + ", OCRConfiguration=" + OCRConfiguration
                + ", OCRVersion=" + OCRVersion + ")";
    }
}
