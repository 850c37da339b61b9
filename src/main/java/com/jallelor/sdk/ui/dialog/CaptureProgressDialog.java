package com.jallelor.sdk.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import app.capture.StringRes;

/** The "processing" wait while the server judges the capture. */
public class CaptureProgressDialog extends ProgressDialog {
    public CaptureProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(StringRes.jallelor__progress_processing));
        setCancelable(false);
    }
}
