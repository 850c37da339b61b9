package nl.galtatia.nfcjmrtd;

public final class Constants {
    /**
     * Null, not an empty string, so compare with null-aware checks.
     */
    public static final String EMPTY_VALUE = null;
}
