package com.ralnevio.documentreader.api;

import uk.gov.HomeOffice.ho1.R;

/**
 * The SDK's color resources, as the screens and views of this package reach them.
 */
public final class ColorRes {
    public static final int reg_purple = R.color.reg_purple;
    public static final int reg_green_ok = R.color.reg_green_ok;
    public static final int reg_red_fail = R.color.reg_red_fail;
}
