/*
 * Holds the raw resource id that initializeSdk opens as the licence.
 */
package app.scan.capture;

public final class RawResourceIds {
    public static final int regula = 2131755041;
}
