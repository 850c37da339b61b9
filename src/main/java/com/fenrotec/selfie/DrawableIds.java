/*
 * Resource ids from the app's R class, gathered here so selfie classes reference drawables through
 * one place; only camera is used below.
 */
package com.fenrotec.selfie;

import uk.gov.HomeOffice.ho1.R;

/**
 * Drawables of the selfie camera buttons.
 */
public final class DrawableIds {
    public static final int camera = R.drawable.camera;
    public static final int flash = R.drawable.flash;
    public static final int flashoff = R.drawable.flashoff;
    public static final int switch_camera = R.drawable.switch_camera;
}
