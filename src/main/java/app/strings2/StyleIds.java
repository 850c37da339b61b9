package app.strings2;

import uk.gov.HomeOffice.ho1.R;

/**
 * Style ids of the alert dialogs, named as in R.style.
 */
public final class StyleIds {
    public static final int customAlertDialog = R.style.customAlertDialog;
    public static final int alertBoxTextStyle = R.style.alertBoxTextStyle;
}
