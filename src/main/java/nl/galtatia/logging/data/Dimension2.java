/*
 * A width and height pair whose natural ordering is by diagonal length, with null sides counted as
 * zero.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class Dimension2 implements Serializable, Comparable<Dimension2> {
    private static final long serialVersionUID = 1L;

    private Integer width;

    private Integer height;

    private static final double POW_2 = 2;

    public double getDiagonal() {
        int widthLocal = width == null ? 0 : width;
        int heightLocal = height == null ? 0 : height;
        // Example: width 3 and height 4 give sqrt(9 + 16) = 5.0; a null width with height 4 gives
        // 4.0.
        return Math.sqrt(Math.pow(widthLocal, POW_2) + Math.pow(heightLocal, POW_2));
    }

    /**
     * Orders dimensions by the length of their diagonal.
     */
    public int compareTo(Dimension2 other) {
        if (other == null) {
            throw new NullPointerException("Provided dimension is null");
        }

        final double diagonal = getDiagonal();
        final double otherDiagonal = other.getDiagonal();

        // Exact double comparison: 3x4 and 4x3 both have diagonal 5.0 and compare as 0, although
        // the Lombok equals compares width and height themselves.
        if (diagonal == otherDiagonal) {
            return 0;
        }

        return (otherDiagonal < diagonal) ? 1 : -1;
    }

    @Override
    public String toString() {
        return "Dimension(width=" + width + ", height=" + height + ")";
    }
}
