/*
 * Builds an instructions alert that can't be cancelled, with a skip check box as its view and a
 * single OK button, so the back key doesn't close it.
 */
package com.jallelor.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import app.capture.IdRes;
import app.capture.StringRes;
import app.capture.core.config.CameraConfig;

/**
 * The capture instructions. OK lets the capture go on; the check box keeps them from showing again.
 */
public class IntroDialog extends AlertDialog {
    public interface Listener {
        void onCannotStart();
    }

    public IntroDialog(Context context, final CameraConfig preferences, final Listener listener) {
        super(context);
        final CheckBox skip = new CheckBox(context);
        skip.setId(IdRes.jallelor__skipInstructionsCheckBox);
        skip.setText(StringRes.jallelor__dialog_instructions_skip);
        setTitle(context.getString(StringRes.jallelor__dialog_instructions_title));
        setMessage(context.getString(StringRes.jallelor__dialog_instructions_message));
        setView(skip);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(StringRes.jallelor__ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is written only when the box is checked, so an unchecked box leaves any
                // earlier value alone. The listener is called either way and must not be null.
                if (skip.isChecked()) {
                    preferences.put("skip_instructions", "true");
                }
                listener.onCannotStart();
            }
        });
    }
}
