/*
 * Handles the reply to the summary screen's request for SummaryFragment. Each callback first lets
 * RestErrorHandler do its own handling, then calls the fragment's setWaitState with the stored
 * root view to end the wait state. An error body also shows the generic server error dialog, and
 * success navigates to position 26.
 */
package com.fenrotec.VerifyID;

import android.app.Activity;
import android.text.Spannable;
import android.view.View;

import api.client.BaseModel;
import api.client.ErrorResponse;
import api.client.RestErrorHandler;
import app.strings2.AlertDialogs;
import app.util.TextUtil;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

class SummaryRequestCallback extends RestErrorHandler<BaseModel> {

    final View rootView;
    final SummaryFragment outerFragment;

    /**
     * root is the fragment view passed back to setWaitState, so the callback must be built with
     * the view the fragment is showing.
     */
    SummaryRequestCallback(SummaryFragment summaryFragment, Activity activity, View root) {
        super(activity);
        this.outerFragment = summaryFragment;
        this.rootView = root;
    }

    @Override
    public void onErrorBody(Call<BaseModel> restCall, ErrorResponse errorResponse) {
        super.onErrorBody(restCall, errorResponse);

        final String errorTitle = outerFragment.getString(R.string.serverError_title);
        // The generic message has its phone numbers turned into links.
        final Spannable errorMessage = TextUtil.linkifyPhones(this.activity.getString(R.string.serverError_message), this.activity);

        AlertDialogs.showAlert(this.activity,
                this.activity.getString(R.string.btn_ok), "",
                errorTitle,
                errorMessage,
                null,
                null);
        outerFragment.setWaitState(rootView, false);
    }

    @Override
    public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
        super.onResponse(call, response);

        outerFragment.logger.logInfo("SummaryFragment", "onClick: Replacing SummaryFragment with FinishFragment");

        outerFragment.setWaitState(rootView, false);
        outerFragment.getMainActivity().navigateTo(26);
    }

    @Override
    public void onFailure(Call<BaseModel> call, Response<BaseModel> response, String e, Throwable t) {
        super.onFailure(call, response, e, t);

        // A failure only ends the wait state, with no dialog or navigation in this override.
        outerFragment.setWaitState(rootView, false);
    }
}
