/*
 * Records whether a handwritten signature is present, plus an images list, as a WithDuration
 * record printed under the ICAODG7 label.
 */
package nl.galtatia.logging.data.efcom;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import nl.galtatia.logging.data.WithDuration;

@EqualsAndHashCode(callSuper = true)
public class SignatureDataGroup extends WithDuration<SignatureDataGroup> {
  private static final long serialVersionUID = 1L;

  public SignatureDataGroup() {
    super(SignatureDataGroup.class);
  }

  private @Setter Boolean handwrittenSignaturePresent;
  /**
   * images has no Lombok setter but still counts in equals, hashCode and toString, where an unset
   * list prints as null.
   */
  private List<Object> images;

  @Override
  public String toString() {
    return "ICAODG7(handwrittenSignaturePresent=" + handwrittenSignaturePresent
        + ", images=" + images + ")";
  }
}
