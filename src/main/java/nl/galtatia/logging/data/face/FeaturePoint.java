/*
 * Holds one facial feature point as a major and minor code plus an x and y position; the private
 * constructor leaves create as the way to build one.
 */
package nl.galtatia.logging.data.face;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The <code>FeaturePoint</code> provides the information from a facial image.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public class FeaturePoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer majorCode;
    private Integer minorCode;
    private Integer x;
    private Integer y;

    /**
     * Any of the four values may be null, since none is checked.
     */
    public static FeaturePoint create(Integer majorCode, Integer minorCode, Integer x, Integer y) {
        return new FeaturePoint(majorCode, minorCode, x, y);
    }
}
