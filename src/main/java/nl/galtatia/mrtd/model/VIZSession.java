/*
 * Lombok-generated getters and setters hold the front and back images; either may be null.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Images of the visual inspection zone.
 */
@Getter
@Setter
public class VIZSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private Image frontImage;
    private Image backImage;
}
