package app.capture;

/**
 * Colour ids copied from R.color under the same names. The flash colours are the ones
 * FlashSequence hands the renderer.
 */
public final class ColorRes {

    public static final int jallelor__black = R.color.jallelor__black;
    public static final int jallelor__flash_blue = R.color.jallelor__flash_blue;
    public static final int jallelor__flash_gray = R.color.jallelor__flash_gray;
    public static final int jallelor__flash_green = R.color.jallelor__flash_green;
    public static final int jallelor__flash_red = R.color.jallelor__flash_red;
    public static final int jallelor__translucent_black = R.color.jallelor__translucent_black;
    public static final int jallelor__white = R.color.jallelor__white;

}
