package nl.galtatia.logging.data.face;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * This specifies the fields which contain data related to the face images
 * of a facial record.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public class FaceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as given, so later changes the caller makes to the list affect equality and printing.
     */
    private List<FaceImageInfo> faceImageInfos;

    /**
     * This is the only way to build one, since the constructor is private. A null list is
     * accepted.
     */
    public static FaceInfo create(List<FaceImageInfo> faceImageInfos) {
        return new FaceInfo(faceImageInfos);
    }
}
