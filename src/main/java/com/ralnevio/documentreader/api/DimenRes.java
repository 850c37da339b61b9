/*
 * Holds dimension resource ids under fixed names, and each constant copies the matching R.dimen id
 * from the app's generated R class.
 */
package com.ralnevio.documentreader.api;

import uk.gov.HomeOffice.ho1.R;

/**
 * The SDK's dimen resources, as the screens and views of this package reach them.
 */
public final class DimenRes {
    /**
     * These are resource ids, not sizes, so read the pixel value through Resources, for example
     * getDimensionPixelSize.
     */
    public static final int reg_auto_focus_square_size = R.dimen.reg_auto_focus_square_size;
    public static final int reg_crop_frame_thickness = R.dimen.reg_crop_frame_thickness;
    public static final int reg_frame_corner_length = R.dimen.reg_frame_corner_length;
    public static final int reg_frame_powered_margin = R.dimen.reg_frame_powered_margin;
    public static final int reg_frame_spacing = R.dimen.reg_frame_spacing;
    public static final int reg_rfid_icon_width = R.dimen.reg_rfid_icon_width;
    public static final int reg_rfid_icon_height = R.dimen.reg_rfid_icon_height;
}
