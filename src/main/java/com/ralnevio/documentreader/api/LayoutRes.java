package com.ralnevio.documentreader.api;

import uk.gov.HomeOffice.ho1.R;

/**
 * The SDK's layout resources, as the screens and views of this package reach them.
 */
public final class LayoutRes {
    public static final int reg_activity_capture = R.layout.reg_activity_capture;
    public static final int reg_activity_rfid = R.layout.reg_activity_rfid;
    public static final int reg_rfid_dg_item = R.layout.reg_rfid_dg_item;
    public static final int help_bt_device_fragment = R.layout.help_bt_device_fragment;
    public static final int reg_powered = R.layout.reg_powered;
}
