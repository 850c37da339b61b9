/*
 * Wraps a Window to switch its keep-screen-on and secure flags, each through one helper that adds
 * the flag when true and clears it when false.
 */
package app.capture.system;

import android.view.Window;
import android.view.WindowManager;

/** Sets or clears the capture window's flags. */
public class WindowFlagsController {
    private final Window window;

    public WindowFlagsController(Window window) {
        this.window = window;
    }

    public void setKeepScreenOn(boolean on) {
        setFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, on);
    }

    /**
     * FLAG_SECURE makes the system keep the window's content out of screenshots and non-secure
     * displays.
     */
    public void setFlagSecure(boolean secure) {
        setFlag(WindowManager.LayoutParams.FLAG_SECURE, secure);
    }

    private void setFlag(int flag, boolean set) {
        if (set) {
            window.addFlags(flag);
        } else {
            window.clearFlags(flag);
        }
    }
}
