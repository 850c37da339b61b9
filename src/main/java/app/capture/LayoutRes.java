package app.capture;

/**
 * Layout ids copied from R.layout under the same names.
 */
public final class LayoutRes {

    public static final int jallelor__activity_capture = R.layout.jallelor__activity_capture;
    public static final int jallelor__fragment_privacy_policy = R.layout.jallelor__fragment_privacy_policy;

}
