/*
 * Records whether a chip was read and which chip types it reported, on top of the timestamp state
 * inherited from Timestamped. equals and hashCode extend the superclass versions and compare the
 * Boolean flag and the set by content.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

import nl.galtatia.logging.data.Timestamped;
import java.util.Set;

public class Chip extends Timestamped<Chip> implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Boxed so that an unset state (null) stays distinct from false; equals treats two nulls as
   * equal.
   */
  private Boolean chipRead;
  private Set<ChipType> chipTypes;

  public Chip() {
    super(Chip.class);
  }

  public Chip(long timeStamp) {
    this();
    setTimestamp(Long.valueOf(timeStamp));
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // As in App, rejecting null before the getClass call below is left to the superclass.
    if (!super.equals(obj)) {
      return false;
    }
    if (Chip.class != obj.getClass()) {
      return false;
    }
    final Chip other = (Chip) obj;
    if (chipRead == null) {
      if (other.chipRead != null) {
        return false;
      }
    } else if (!chipRead.equals(other.chipRead)) {
      return false;
    }
    if (chipTypes == null) {
      if (other.chipTypes != null) {
        return false;
      }
    } else if (!chipTypes.equals(other.chipTypes)) {
      return false;
    }
    return true;
  }

  public Boolean getChipRead() {
    return chipRead;
  }

  public Set<ChipType> getChipTypes() {
    return chipTypes;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + (chipRead == null ? 0 : chipRead.hashCode());
    result = prime * result + (chipTypes == null ? 0 : chipTypes.hashCode());
    return result;
  }

  public void setChipRead(Boolean chipRead) {
    this.chipRead = chipRead;
  }

  public void setChipTypes(Set<ChipType> chipTypes) {
    this.chipTypes = chipTypes;
  }

  @Override
  public String toString() {
    return "Chip [chipRead=" + chipRead + ", chipTypes=" + chipTypes + "]";
  }

}
