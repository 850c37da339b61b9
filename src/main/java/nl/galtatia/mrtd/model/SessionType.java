package nl.galtatia.mrtd.model;

/**
 * STANDARD sessions hand the raw chip files to the client; LIGHT sessions do not.
 */
public enum SessionType {
    STANDARD,
    LIGHT
}
