package app.scan.capture;

public class LicenseState {

    /**
     * Process-wide flag. initializeSdk logs it but does not set it.
     */
    public static boolean activated = false;

    public static void setActivated(boolean value) {
        activated = value;
    }

}
