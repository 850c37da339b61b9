/*
 * Carries a failure from the capture flow together with a reason and optional key-value extras.
 * The reason is given directly, set to GENERAL_ERROR when another exception is wrapped, or mapped
 * from a server error code through ErrorReason.fromCode.
 */
package app.capture;

import java.util.HashMap;

public class CaptureException extends Exception {
    /**
     * Created empty for each instance; putExtra replaces any earlier value under the same key and
     * getExtra returns null for a key never put.
     */
    private HashMap<String, Object> extras = new HashMap<>();
    private ErrorReason reason;

    public enum ErrorReason {
        GENERAL_ERROR,
        NETWORK_ERROR,
        STREAMING_ERROR,
        UNKNOWN_IDENTITY,
        ALREADY_ENROLLED,
        USER_PRESSED_BACK,
        USER_PRESSED_HOME,
        UNSUPPORTED_DEVICE,
        CAMERA_PERMISSION_DENIED,
        SSL_EXCEPTION,
        SERVER_ABORT;

        // Maps a server error code to a reason; unknown codes count as network errors.
        static ErrorReason fromCode(String code) {
            // 65535 is the char form of -1 and matches no case in the second switch.
            char c = 65535;
            // The hash picks a candidate and equals confirms it, so another string with a
            // colliding hash leaves c unchanged; a null code throws NullPointerException here.
            switch (code.hashCode()) {
                case -609462882:
                    if (code.equals("invalid_device")) {
                        c = 2;
                        break;
                    }
                    break;
                case 514322380:
                    if (code.equals("already_enrolled")) {
                        c = 1;
                        break;
                    }
                    break;
                case 2110326665:
                    if (code.equals("no_user")) {
                        c = 0;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    return UNKNOWN_IDENTITY;
                case 1:
                    return ALREADY_ENROLLED;
                case 2:
                    return UNSUPPORTED_DEVICE;
                default:
                    return NETWORK_ERROR;
            }
        }
    }

    public CaptureException(ErrorReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    /**
     * Keeps only the message of ex, not ex as the cause, so its stack trace is not chained.
     */
    public CaptureException(Exception ex) {
        super(ex.getMessage());
        this.reason = ErrorReason.GENERAL_ERROR;
    }

    public CaptureException(String errorCode, String message) {
        this(ErrorReason.fromCode(errorCode), message);
    }

    public Object getExtra(String key) {
        return this.extras.get(key);
    }

    public void putExtra(String key, Object value) {
        this.extras.put(key, value);
    }

    public ErrorReason getReason() {
        return this.reason;
    }
}
