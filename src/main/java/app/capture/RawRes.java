/*
 * Re-exposes ids of files under res/raw from the same-package R class as int constants, so callers
 * can pass RawRes.name to Resources.openRawResource in place of R.raw.name. Each value is copied
 * unchanged from its R.raw field.
 */
package app.capture;

public final class RawRes {

    public static final int jallelor__certificate = R.raw.jallelor__certificate;
    /**
     * Raw resources are packed as-is with no compilation, so the files behind these ids reach
     * callers byte for byte as written. Any parsing or compiling of their contents happens in the
     * calling code.
     */
    public static final int jallelor__default_vshader = R.raw.jallelor__default_vshader;
    public static final int jallelor__flasher = R.raw.jallelor__flasher;
    public static final int jallelor__horizontal_blur = R.raw.jallelor__horizontal_blur;
    public static final int jallelor__inclusion = R.raw.jallelor__inclusion;
    public static final int jallelor__input_vshader = R.raw.jallelor__input_vshader;
    public static final int jallelor__luminance = R.raw.jallelor__luminance;
    public static final int jallelor__onscreen_fshader = R.raw.jallelor__onscreen_fshader;
    public static final int jallelor__onscreen_vshader = R.raw.jallelor__onscreen_vshader;
    public static final int jallelor__passthrough_vshader = R.raw.jallelor__passthrough_vshader;
    public static final int jallelor__screen_ratio = R.raw.jallelor__screen_ratio;
    public static final int jallelor__sobel = R.raw.jallelor__sobel;
    public static final int jallelor__suppression = R.raw.jallelor__suppression;
    public static final int jallelor__vertical_blur = R.raw.jallelor__vertical_blur;

}
