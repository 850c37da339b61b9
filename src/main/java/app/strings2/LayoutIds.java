package app.strings2;

import uk.gov.HomeOffice.ho1.R;

/**
 * Layout ids of the data-binding layouts, named as in R.layout.
 */
public final class LayoutIds {
    public static final int image_text_button = R.layout.image_text_button;
    public static final int selfie_error_message_view = R.layout.selfie_error_message_view;
}
