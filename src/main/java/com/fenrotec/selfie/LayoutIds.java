package com.fenrotec.selfie;

import uk.gov.HomeOffice.ho1.R;

/**
 * Layouts of the selfie camera screens.
 */
public final class LayoutIds {
    public static final int activity_wr_camera2 = R.layout.activity_wr_camera2;
}
