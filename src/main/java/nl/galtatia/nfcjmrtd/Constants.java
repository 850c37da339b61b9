package nl.galtatia.nfcjmrtd;

public final class Constants {
    /**
     * Null, not an empty string, so compare with null-aware checks.
     */
    public static final String EMPTY_VALUE = null;

    /**
     * Last day (yyyy-MM-dd) on which the reading licence is valid; reads after it are refused.
     */
    public static final String LICENSE_EXPIRY_DATE = "2021-12-31";
}
