package nl.galtatia.mrtd.model;

import java.io.InputStream;

/**
 * A face image from the chip, with its colour space and its ISO/IEC 19794-5 source type.
 */
public class FaceImage extends Image {

    private static final long serialVersionUID = 1L;

    /**
     * Source types in ISO/IEC 19794-5 order, so a code from the chip is the ordinal.
     */
    public enum SourceType {
        UNSPECIFIED,
        STATIC_PHOTO_UNKNOWN_SOURCE,
        STATIC_PHOTO_DIGITAL_CAM,
        STATIC_PHOTO_SCANNER,
        VIDEO_FRAME_UNKNOWN_SOURCE,
        VIDEO_FRAME_ANALOG_CAM,
        VIDEO_FRAME_DIGITAL_CAM,
        UNKNOWN
    }

    private final ImageColorSpace colorSpace;
    private final SourceType sourceType;

    public FaceImage(int width, int height, ImageDataType type, ImageColorSpace colorSpace, SourceType sourceType,
                     InputStream imageIn, boolean isRenderable) {
        super(width, height, type, imageIn, isRenderable);
        this.colorSpace = colorSpace;
        this.sourceType = sourceType;
    }

    public FaceImage(int width, int height, String mimeType, ImageColorSpace colorSpace, SourceType sourceType,
                     InputStream imageIn) {
        super(width, height, mimeType, imageIn);
        this.colorSpace = colorSpace;
        this.sourceType = sourceType;
    }
}
