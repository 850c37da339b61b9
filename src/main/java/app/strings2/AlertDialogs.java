/*
 * Builds and shows non-cancelable alert dialogs with a bold custom title, an optional styled
 * message and up to three buttons. Each showAlert and showMessage overload funnels into the
 * nine-argument showAlert, converting HTML to a Spanned where needed and passing null for the
 * neutral button. That method checks the activity, creates the dialog, lets addTitleView pick the
 * title padding from whether a message exists, adds a link-clickable TextView for a non-empty
 * message, then attaches each button whose text is non-null. The returned dialog is null only when
 * the activity check fails.
 */
package app.strings2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;

import app.util.Logger;
import app.core.common.util.DimensionUtils;

import java.lang.ref.WeakReference;

public class AlertDialogs {
    // Alert dialog with a title and the message that is in HTML format
    public static AlertDialog showAlert(final Activity activity,
                                         final String positiveButtonText,
                                         final String negativeButtonText,
                                         final String title,
                                         final String htmlMessage,
                                         final DialogInterface.OnClickListener positiveClickListener,
                                         final DialogInterface.OnClickListener negativeClickListener) {
        // Html.fromHtml turns the markup into a Spanned so the Spanned overload can render its
        // links and styling in the message TextView.
        return showAlert(activity,
                positiveButtonText,
                negativeButtonText,
                title,
                Html.fromHtml(htmlMessage),
                positiveClickListener,
                negativeClickListener);
    }

    // Alert dialog with a title and the message passed in as a Spanned object
    public static AlertDialog showAlert(final Activity activity,
                                final String positiveButtonText,
                                final String negativeButtonText,
                                final String title,
                                final Spanned message,
                                final DialogInterface.OnClickListener positiveClickListener,
                                final DialogInterface.OnClickListener negativeClickListener) {
        // Delegates with no neutral button: both neutralButtonText and its listener are null, so
        // only positive and negative buttons can be set.
        return showAlert(activity,
                positiveButtonText,
                negativeButtonText,
                null,
                title,
                message,
                positiveClickListener,
                negativeClickListener,
                null);
    }

    /**
     * Returns the created dialog even when show() throws, and null when the activity is null or
     * finishing. message must be non-null because its text is tested for emptiness.
     */
    public static AlertDialog showAlert(final Activity activity,
                                final String positiveButtonText,
                                final String negativeButtonText,
                                final String neutralButtonText,
                                final String title,
                                final Spanned message,
                                final DialogInterface.OnClickListener positiveClickListener,
                                final DialogInterface.OnClickListener negativeClickListener,
                                final DialogInterface.OnClickListener neutralClickListener) {
        AlertDialog dialog = null;
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        // A null or finishing activity has no usable window for a dialog, so this branch logs and
        // leaves dialog null.
        if ((activityWeakReference.get() != null) && (!activityWeakReference.get().isFinishing())) {

            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(activityWeakReference.get(), StyleIds.customAlertDialog);
            // The dialog is created straight away and then configured through AlertDialog setters,
            // all before show() is called.
            dialog = alertDialogBuilder.create();
            // The last argument tells addTitleView that a message follows: with a message the
            // title gets 10dp top padding, without one it gets 27.5dp.
            addTitleView(dialog, activityWeakReference.get(), title, !message.toString().isEmpty());

            // An empty message adds no content view, leaving only title and buttons, which is what
            // the two-button showMessage produces by passing an empty string.
            if(!message.toString().isEmpty()) {
                TextView messageview = new TextView(activityWeakReference.get());

                TextViewCompat.setTextAppearance(messageview, StyleIds.alertBoxTextStyle);
                // Line height is 1.25 times the font's normal spacing, with no extra spacing
                // added.
                messageview.setLineSpacing(0.0f, 1.25f);
                // Padding is 17.5dp left, 2.5dp top, 15dp right and none at the bottom, each
                // converted to pixels for the activity's density.
                messageview.setPadding(DimensionUtils.dpToPx(activityWeakReference.get(),17.5f),
                        DimensionUtils.dpToPx(activityWeakReference.get(),2.5f),
                        DimensionUtils.dpToPx(activityWeakReference.get(),15f), 0);
                messageview.setText(message);
                // LinkMovementMethod makes URL spans in the message respond to taps inside the
                // TextView.
                messageview.setMovementMethod(LinkMovementMethod.getInstance());

                dialog.setView(messageview);
            }

            // Each button is set only when its text is non-null; the listener may be null.
            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveClickListener);
            }
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeClickListener);
            }
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralClickListener);
            }

            // Back presses and outside touches don't dismiss it, so the dialog closes through its
            // buttons.
            dialog.setCancelable(false);


            try{
                // show() can throw BadTokenException when the activity's window token is no longer
                // valid; the exception is logged and the unshown dialog is still returned.
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.getInstance().logError("WRAlertDialog", "Cannot show alert due to WindowsManager.BadTokenException");
                e.printStackTrace();
            }

        } else {
            Logger.getInstance().logError("WRAlertDialog", "Cannot show alert as activity is gone");
        }

        return dialog;
    }

    // Shows the message with a single button
    public static void showMessage(final Activity activity,
                                   final Spanned message,
                                   final String buttonText,
                                   final DialogInterface.OnClickListener clickListener) {

        // Single-button variant: the title is empty, and the negative text is an empty string
        // rather than null, so setButton is still called for it with a null listener.
        showAlert(activity,
                buttonText,
                "",
                "",
                message,
                clickListener,
                null);
    }

    // Has 2 buttons
    public static void showMessage(final Activity activity,
                                   final String positiveButtonText,
                                   final String negativeButtonText,
                                   final String title,
                                   final DialogInterface.OnClickListener positiveClickListener,
                                   final DialogInterface.OnClickListener negativeClickListener) {

        // Title-only variant: the empty HTML message yields an empty Spanned, so no message view
        // is added and the title gets the 27.5dp top padding.
        showAlert(activity,
                positiveButtonText,
                negativeButtonText,
                title,
                "",
                positiveClickListener,
                negativeClickListener);

    }

    /**
     * Builds a bold TextView for the title; topPaddingMostly true means a message follows. Left
     * and right padding are fixed at 15dp and 22.5dp and bottom padding is zero.
     */
    private static void addTitleView(final AlertDialog dialog,
                                       final Activity activity,
                                       final String title,
                                       final boolean topPaddingMostly) {
        TextView titleView = new TextView(activity);
        titleView.setText(title);

        int kPaddingLeft = DimensionUtils.dpToPx(activity, 15f);
        int kPaddingRight = DimensionUtils.dpToPx(activity, 22.5f);
        int kPaddingTop = 0;
        if(topPaddingMostly) {
            kPaddingTop = DimensionUtils.dpToPx(activity, 10.0f);
        } else {
            kPaddingTop = DimensionUtils.dpToPx(activity, 27.5f);

        }
        titleView.setPadding(kPaddingLeft, kPaddingTop, kPaddingRight, 0);
        titleView.setTypeface(null, Typeface.BOLD);

        // setCustomTitle replaces the dialog's standard title area with this view.
        dialog.setCustomTitle(titleView);
    }

}
