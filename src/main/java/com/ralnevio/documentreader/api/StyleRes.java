package com.ralnevio.documentreader.api;

import uk.gov.HomeOffice.ho1.R;

/**
 * The SDK's style resources, as the screens and views of this package reach them.
 */
public final class StyleRes {
    public static final int FullScreenDialogStyle = R.style.FullScreenDialogStyle;
}
