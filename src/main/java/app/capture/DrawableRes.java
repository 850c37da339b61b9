/*
 * Re-exposes drawable resource ids from the same-package R class as int constants, so callers can
 * write DrawableRes.name instead of R.drawable.name, and each value is copied unchanged.
 */
package app.capture;

public final class DrawableRes {

    public static final int jallelor__backlit = R.drawable.jallelor__backlit;
    public static final int jallelor__distance = R.drawable.jallelor__distance;
    public static final int jallelor__ic_launcher = R.drawable.jallelor__ic_launcher;
    public static final int jallelor__sun = R.drawable.jallelor__sun;
    public static final int jallelor__sun_green = R.drawable.jallelor__sun_green;
    public static final int jallelor__sun_red = R.drawable.jallelor__sun_red;
    public static final int jallelor__sun_yellow = R.drawable.jallelor__sun_yellow;

}
