package app.capture.session;

import app.capture.ColorRes;

/**
 * The screen flashes of a capture. The server's claim gives the colours as a string of codes
 * (R, G, B, W, K); each flash lasts DURATIONS.length frames.
 */
public final class FlashSequence {
    /** Milliseconds before each frame of one flash is taken; the first lets the colour settle. */
    public static final int[] DURATIONS = {150, 100, 100};

    private FlashSequence() {
    }

    /** The colour resource for a code; the gray flash shows each colour as gray. */
    public static int getFlashColor(char code, boolean gray) {
        switch (Character.toUpperCase(code)) {
            case 'R':
                return gray ? ColorRes.jallelor__flash_gray : ColorRes.jallelor__flash_red;
            case 'G':
                return gray ? ColorRes.jallelor__flash_gray : ColorRes.jallelor__flash_green;
            case 'B':
                return gray ? ColorRes.jallelor__flash_gray : ColorRes.jallelor__flash_blue;
            case 'W':
                return ColorRes.jallelor__white;
            default:
                return ColorRes.jallelor__black;
        }
    }
}
