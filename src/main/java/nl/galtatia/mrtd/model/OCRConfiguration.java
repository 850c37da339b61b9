/*
 * Settings holder whose Lombok getters and setters expose all five boxed settings, each null until
 * set; equality also compares the Timestamped fields.
 */
package nl.galtatia.mrtd.model;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import nl.galtatia.logging.data.Timestamped;

/**
 * Settings of the optical MRZ reader.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class OCRConfiguration extends Timestamped<OCRConfiguration> {

    private static final long serialVersionUID = 1L;

    private Integer diligence;
    private String focusMode;
    private String scaleMode;
    private Boolean defaultCorrectnessCriterionUsed;
    private Set<Dimension> allowedSizes;

    public OCRConfiguration() {
        super(OCRConfiguration.class);
    }
}
