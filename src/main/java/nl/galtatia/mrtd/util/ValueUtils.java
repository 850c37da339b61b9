package nl.galtatia.mrtd.util;

/**
 * Unboxing that reads an unset (null) configuration value as false or 0.
 */
public final class ValueUtils {

    private ValueUtils() {
    }

    public static boolean toPrimitive(Boolean value) {
        return value != null && value;
    }

    public static int toPrimitive(Integer value) {
        return value == null ? 0 : value;
    }
}
