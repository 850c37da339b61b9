package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A width and height in pixels, ordered by width and then height.
 */
@Getter
@Setter
public class Dimension implements Serializable, Comparable<Dimension> {

    private static final long serialVersionUID = 1L;

    private int width;
    private int height;

    @Override
    public int compareTo(Dimension other) {
        int result = Integer.compare(width, other.width);
        return result != 0 ? result : Integer.compare(height, other.height);
    }
}
