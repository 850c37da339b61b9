package com.ralnevio.documentreader.api;

import uk.gov.HomeOffice.ho1.R;

/**
 * The SDK's drawable resources, as the screens and views of this package reach them.
 */
public final class DrawableRes {
    public static final int reg_flash_on = R.drawable.reg_flash_on;
    public static final int reg_flash_off = R.drawable.reg_flash_off;
    public static final int reg_collapse_frame = R.drawable.reg_collapse_frame;
    public static final int reg_expand_frame = R.drawable.reg_expand_frame;
}
