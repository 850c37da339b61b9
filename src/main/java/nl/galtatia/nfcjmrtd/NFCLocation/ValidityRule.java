package nl.galtatia.nfcjmrtd.NFCLocation;

// Class to store ages and validity period of a document version
class ValidityRule {
    /**
     * Ages are whole years with both bounds inclusive; maxValidity is in years.
     */
    Integer minAge;
    Integer maxAge;
    Integer maxValidity;
}
