/*
 * Builds an alert titled with the app name, whose message is the InfoMessage's toString text, with
 * one OK button.
 */
package com.jallelor.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import app.capture.StringRes;
import app.capture.model.InfoMessage;

/** Shows the capture's tuning values. */
public class InfoDialog extends AlertDialog {
    public InfoDialog(Context context, InfoMessage infoMessage) {
        super(context);
        setTitle(context.getString(StringRes.jallelor__app_name));
        setMessage(infoMessage.toString());
        // The cast selects the listener overload; a null listener just dismisses the dialog.
        setButton(BUTTON_POSITIVE, context.getString(StringRes.jallelor__ok), (OnClickListener) null);
    }
}
