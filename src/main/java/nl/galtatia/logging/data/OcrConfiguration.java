/*
 * OCR settings carrying the timestamp inherited from Timestamped; the constructor passes its own
 * class to the base constructor, and equality includes the inherited timestamp alongside these
 * fields.
 */
package nl.galtatia.logging.data;

import java.util.Arrays;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public class OcrConfiguration extends Timestamped<OcrConfiguration> {
	private static final long serialVersionUID = 1L;

	private Dimension2[] allowedSizes;
	private Boolean defaultCorrectnessCriterionUsed;
	private Integer diligence;
	private String focusMode;
	private String scaleMode;

	public OcrConfiguration() {
		super(OcrConfiguration.class);
	}

	@Override
	public String toString() {
		// deepToString prints each size element and gives null for a missing array, where plain
		// concatenation would print only the array's identity.
		return "OCRConfiguration(allowedSizes=" + Arrays.deepToString(allowedSizes)
				+ ", defaultCorrectnessCriterionUsed=" + defaultCorrectnessCriterionUsed + ", diligence=" + diligence
				+ ", focusMode=" + focusMode + ", scaleMode=" + scaleMode + ")";
	}
}
