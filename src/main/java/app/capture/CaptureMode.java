/*
 * Names the three capture modes, each with a fixed numeric code, and parses them from text.
 */
package app.capture;

public enum CaptureMode {
    Verify(2),
    Enrol(3),
    Device(4);
    
    private int code;

    private CaptureMode(int code) {
        this.code = code;
    }

    /**
     * "nobot" and "enrol" give Enrol, "device" gives Device and any other text gives Verify; a
     * null mode throws.
     */
    public static CaptureMode parse(String mode) {
        if (!mode.equals("nobot") && !mode.equals("enrol")) {
            if (mode.equals("device")) {
                return Device;
            }
            return Verify;
        }
        return Enrol;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // Lower-cases the constant name, so Enrol prints as "enrol".
        return super.toString().toLowerCase();
    }
}
