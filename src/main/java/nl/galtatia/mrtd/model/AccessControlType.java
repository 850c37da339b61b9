package nl.galtatia.mrtd.model;

/**
 * Access control protocol used to open the chip.
 */
public enum AccessControlType {
    BAC,
    PACE
}
