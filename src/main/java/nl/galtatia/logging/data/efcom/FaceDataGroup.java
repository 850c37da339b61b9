/*
 * Holds a list of FaceInfo entries as a WithDuration record. The list is filled through a Lombok
 * setter and printed under the ICAODG2 label.
 */
package nl.galtatia.logging.data.efcom;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import nl.galtatia.logging.data.WithDuration;
import nl.galtatia.logging.data.face.FaceInfo;

/**
 * Lombok equality also compares the inherited WithDuration state, so two groups with equal lists
 * can still be unequal.
 */
@EqualsAndHashCode(callSuper = true)
public class FaceDataGroup extends WithDuration<FaceDataGroup> {
  private static final long serialVersionUID = 1L;

  public FaceDataGroup() {
    super(FaceDataGroup.class);
  }

  private @Setter List<FaceInfo> faceInfos;

  @Override
  public String toString() {
    return "ICAODG2(faceInfos=" + faceInfos + ")";
  }
}
