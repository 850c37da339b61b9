package app.scan.capture;

public class LicenseState {

    /**
     * Process-wide flag. initializeSdk logs it but does not set it.
     */
    public static boolean activated = false;

    /**
     * Set once the reader's initialisation has answered, whatever the answer: the scan pages enable
     * their buttons then, and a scan without an activated licence shows the unavailable alert.
     */
    public static boolean initialized = false;

    public static void setActivated(boolean value) {
        activated = value;
        initialized = true;
    }

}
