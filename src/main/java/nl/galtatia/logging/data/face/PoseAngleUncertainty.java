/*
 * Holds three nullable Integer uncertainties for pitch, roll and yaw, fixed at creation because
 * there are no setters and the constructor is private.
 */
package nl.galtatia.logging.data.face;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
@EqualsAndHashCode
public class PoseAngleUncertainty implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer pitch;
    private Integer roll;
    private Integer yaw;

    /**
     * For example, of(2, null, 5) equals any other instance built from those same three values in
     * that order.
     */
    public static PoseAngleUncertainty of(Integer pitch,
                                          Integer roll,
                                          Integer yaw){
        return new PoseAngleUncertainty(pitch, roll, yaw);
    }
}
