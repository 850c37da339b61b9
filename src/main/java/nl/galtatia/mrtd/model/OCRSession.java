package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The machine readable zone as read optically, with its format and image.
 */
public class OCRSession implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ICAO 9303 MRZ formats: TD1 three lines of 30, TD2 two of 36, TD3 two of 44 characters.
     */
    public enum MRZType {
        TD1,
        TD2,
        TD3
    }

    private final MRZType mrzType;
    private final String mrz;
    private final Image mrzImage;

    private OCRSession(MRZType mrzType, String mrz, Image mrzImage) {
        this.mrzType = mrzType;
        this.mrz = mrz;
        this.mrzImage = mrzImage;
    }

    public static OCRSession withMRZ(MRZType mrzType, String mrz, Image mrzImage) {
        return new OCRSession(mrzType, mrz, mrzImage);
    }

    public MRZType getMRZType() {
        return mrzType;
    }

    public String getMRZ() {
        return mrz;
    }

    public Image getMRZImage() {
        return mrzImage;
    }
}
