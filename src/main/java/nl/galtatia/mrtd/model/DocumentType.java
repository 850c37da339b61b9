package nl.galtatia.mrtd.model;

/**
 * Kind of document whose chip is read: an ICAO travel document or an EU driving licence.
 */
public enum DocumentType {
    ICAO_MRTD,
    EU_EDL
}
