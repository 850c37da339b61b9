package nl.galtatia.nfcjmrtd.NFCLocation;

// Class to store document version
class VersionRule {
    /**
     * location must name a DocumentLocation constant; dates are YYMMDD or YYYYMMDD.
     */
    String location;
    String firstIssuedDate;
    String invalidDate;
    ValidityRule[] validityRules;
}
