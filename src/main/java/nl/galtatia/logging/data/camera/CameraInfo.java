/*
 * A mutable record of camera settings and capabilities, built on Timestamped with its own class
 * passed to the parent constructor. Lombok's @Data generates getters and setters, and equality and
 * hashing also include the parent's fields because callSuper is true.
 */
package nl.galtatia.logging.data.camera;

import java.util.Arrays;

import lombok.Data;
import lombok.EqualsAndHashCode;
import nl.galtatia.logging.data.Dimension2;
import nl.galtatia.logging.data.Timestamped;

@Data
@EqualsAndHashCode(callSuper = true)
public class CameraInfo extends Timestamped<CameraInfo> {
    private static final long serialVersionUID = 1L;

    private Float brightness;
    private Float frameRate;
    private Dimension2 pictureSize;
    private Boolean portrait;
    private Integer previewRotation;
    private Dimension2 previewSize;
    private String[] supportedFocusModes;
    private Dimension2[] supportedPictureSizes;
    private Dimension2[] supportedPreviewSizes;
    private Boolean torchUsed;

    public CameraInfo() {
        super(CameraInfo.class);

    }

    @Override
    public String toString() {
        // Arrays.deepToString prints the array contents rather than array identities, and gives
        // "null" for a null array, so unset array fields print as null instead of throwing.
        return "Camera(brightness=" + brightness + ", frameRate=" + frameRate + ", pictureSize=" + pictureSize
                + ", portrait=" + portrait + ", previewRotation=" + previewRotation + ", previewSize=" + previewSize
                + ", supportedFocusModes=" + Arrays.deepToString(supportedFocusModes) + ", supportedPictureSizes="
                + Arrays.deepToString(supportedPictureSizes) + ", supportedPreviewSizes="
                + Arrays.deepToString(supportedPreviewSizes) + ", torchUsed=" + torchUsed + ")";
    }
}
