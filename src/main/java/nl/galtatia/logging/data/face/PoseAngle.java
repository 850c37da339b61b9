/*
 * Holds a face pose as pitch, roll and yaw values; the constructor is private, so create builds
 * each instance, and equality compares all three fields.
 */
package nl.galtatia.logging.data.face;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The <code>PoseAngle</code> provides the information from a facial image.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public class PoseAngle implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pitch;
    private Integer roll;
    private Integer yaw;

    /**
     * Null values are passed through unchecked.
     */
    public static PoseAngle create(Integer pitch, Integer roll, Integer yaw) {
        return new PoseAngle(pitch, roll, yaw);
    }
}
