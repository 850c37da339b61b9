/*
 * Liveness helpers for subclasses: two checks that defer to the base class's attempt rules, a
 * confirmation dialog for skipping, and a submit call. Confirming the skip logs a livenessSkipped
 * event with the given reason, zeroes the image signature's total time and then submits. The
 * submit flushes pending liveness events and sends the two tokens with empty result, user name and
 * error message fields. Each of its four overridden outcomes navigates to page 22.
 */
package com.fenrotec.VerifyID;

import app.logging.LivenessLogQueue;
import app.scan.result.ScanResult;
import app.strings.BaseActivity;
import app.strings2.AlertDialogs;

import api.client.BaseModel;
import api.client.ErrorResponse;
import api.client.LivenessApi;
import api.client.UnhandledRestErrorHandler;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

public class LivenessFragment extends BaseFragment {

    protected boolean livenessMaxReached() {
        return super.hasReachedLivenessMaxAttempts(getMainActivity().state);
    }

    /**
     * Returns whatever the base class decides about skipping liveness for the current session
     * state.
     */
    protected boolean livenessOptionalExhausted() {
        return super.canSkipLiveness(getMainActivity().state);
    }

    protected void showSkipWarning(String enrolToken, String verifyToken, String reason) {
        logger.info("WRLivenessFragmentBase", "Skip liveness warning popup");
        AlertDialogs.showMessage(
                getMainActivity(),
                getString(R.string.liveness_skip_warning_continue),
                getString(R.string.liveness_skip_warning_cancel),
                getString(R.string.liveness_skip_warning_title),
                (dialog, which) -> {
                    logger.info("WRLivenessFragmentBase", "onClick: Skipping liveness warning popup");
                    final ScanResult scanResult = getMainActivity().state.result;
                    LivenessLogQueue.getInstance().addEvent("livenessSkipped", reason);
                    // Reset to zero before submission, so a skipped attempt is sent with no
                    // recorded liveness duration.
                    scanResult.imageSignature.totalTime = 0;
                    submitLiveness(enrolToken, verifyToken);
                },
                null
        );
    }

    protected void submitLiveness(String enrolToken, String verifyToken) {
        final BaseActivity activity = getMainActivity();
        final ScanResult sm = activity.state.result;
        final LivenessApi.LivenessClient client = new LivenessApi.LivenessClient(activity, activity.state);
        final String uuid = String.valueOf(activity.state.result.uuid);
        // Flushing before the request sends the queued liveness events ahead of the submission,
        // including a livenessSkipped event added just before by the skip dialog.
        LivenessLogQueue.getInstance().flush(getMainActivity());
        LivenessApi.LivenessInput input = new LivenessApi.LivenessInput();
        input.result = "";
        input.enrolToken = enrolToken;
        input.verifyToken = verifyToken;
        input.userName = "";
        input.errorMessage = "";
        // The third argument is passed as true and the image signature travels with the request.
        // The handler sends success, error body, failure and unexpected error alike to page 22, so
        // the flow moves on whatever the server answers.
        client.SubmitLiveness(uuid, input, true, sm.imageSignature, new UnhandledRestErrorHandler<BaseModel>(getMainActivity()) {
            @Override
            public void onErrorBody(Call<BaseModel> call, ErrorResponse errorBody) {
                super.onErrorBody(call, errorBody);
                logger.debug("WRLivenessFragmentBase", "on422Response: SendTelemetryDataOnly returned 422, this should not happen, server side won't validate telemetry data");

                getMainActivity().navigateTo(22);
            }

            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                super.onResponse(call, response);
                logger.debug("WRLivenessFragmentBase", "on200Response: SendTelemetryDataOnly returned");

                // The signature is cleared only on a normal response; the error and failure paths
                // keep it.
                sm.imageSignature.clear();

                getMainActivity().navigateTo(22);
            }

            @Override
            public void onFailure(Call<BaseModel> call, Response<BaseModel> response, String reason, Throwable throwable) {
                super.onFailure(call, response, reason, throwable);
                logger.debug("WRLivenessFragmentBase", "onFailure: SendTelemetryDataOnly failed");

                getMainActivity().navigateTo(22);
            }

            @Override
            public void onUnexpectedError(Call<BaseModel> call, Response<BaseModel> response) {
                // Unlike the other callbacks this one does not call super, so only the status code
                // is logged before navigating.
                String message = "onUnexpectedResponse: SendTelemetryDataOnly returned unexpected error " + response.code();
                logger.debug("WRLivenessFragmentBase", message);

                getMainActivity().navigateTo(22);
            }
        });
    }
}
