/*
 * Runs the ID card MRZ capture and its two server calls, verify and then submit. A button tap
 * starts the capture using the static capture mode, and onCaptureComplete sends the MRZ to verify.
 * Each network callback posts an event object on the shared bus (ReversedPair, SessionPair,
 * ApiHolder or EmptyConfig), and the matching @Subscribe handler below receives it; the fragment
 * is registered on the bus from onCreateView until onDestroyView. Verify's handler may show a
 * warning dialog and then calls submitMrz, and submit's success handler copies response data into
 * the activity's shared ScanSession. A local broadcast turns the wait state off once the bio page
 * component reports it is initialized.
 */
package com.fenrotec.VerifyID;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.client.ApplicationConfigService;
import api.client.ErrorResponse;
import api.client.MrzApi;
import api.client.RestErrorHandler;
import app.scan.capture.LicenseState;
import app.scan.capture.MrzData;
import app.strings2.AlertDialogs;
import app.util.ActivityLauncher;
import app.util.TextUtil;
import app.config.ApiHolder;
import app.config.EmptyConfig;
import app.config.SharedStore;
import app.config.ReversedPair;
import app.config.SessionPair;
import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.scan.result.ScanResult;
import app.scan.result.ScanSession;

import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

public class IDCardMRZFragment extends MrzFragment {
    /**
     * This field is static, so every instance shares it. setCaptureMode changes the value the next
     * scan tap passes to startMrzScan; it starts at 1.
     */
    private static int captureMode = 1;


    /**
     * Returns the second content line as a single bullet; onCreateView uses it for the
     * idcard_mrz_content2 text view.
     */
    private Spannable cancelMrz() {
        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(TextUtil.toBulletList(getString(R.string.idcard_mrz_content2), getActivity()));

        return s;
    }

    /**
     * Runs on the submit response that arrives through SessionPair. It records the MRZ on the
     * shared state, stores the returned Id as the UUID, and overwrites the NFC, Liveness and
     * Selfie sections of the session config with those from the response. It then copies three
     * response flags into the scan result, resets startTime to 0 and turns the wait state off
     * before choosing what to show.
     */
    private void handleSubmitMrzSuccess(MrzApi.SubmitMrzResult result, MrzData mrz) {
        logger.info("IDCardMRZFragment", "handleSubmitMrzSuccess");
        String title, msg;
        final MainActivity mainActivity = getMainActivity();
        ScanSession state = mainActivity.state;
        applyScanResult(mrz, state);

        mainActivity.setUuid(result.Id);

        ApplicationConfigService.ApplicationConfig config = state.pipelineState;
        ApplicationConfigService.ApplicationConfig otherConfig = result.Config;
        config.NFC = otherConfig.NFC;
        config.Liveness = otherConfig.Liveness;
        config.Selfie = otherConfig.Selfie;

        ScanResult scanResult = state.result;
        scanResult.isComplete = result.IsNameTruncated;
        scanResult.isAccepted = result.IsUnderAge;
        scanResult.extraText1 = result.CalculatedCentury;
        startTime = 0;
        setLoading(getView(), false);
        // isMrzOnlyScan() chooses the dialog texts here. It is evaluated again in the OK callback to
        // choose the next page.
        if (isMrzOnlyScan()) {
            logger.info("IDCardMRZFragment", "handleSubmitMrzSuccess: MRZ Only scan");
            title = getString(R.string.idcard_mrzonly_success_title);
            msg = getString(R.string.idcard_mrzonly_success_content);
        } else {
            logger.info("IDCardMRZFragment", "handleSubmitMrzSuccess: BIO page scan");
            title = getString(R.string.idcard_mrz_successPopup_title);
            msg = getString(R.string.idcard_mrz_successPopup);
        }

        // When name correction is allowed, a dialog is shown, and isValid is set and navigation
        // happens only when OK is tapped. OK goes to the entry position for an MRZ-only scan and
        // to page 13 otherwise. When correction is not allowed, updateMrz(false) is called and
        // this method shows no dialog and does not navigate.
        if (isNameCorrectionAllowed(getMainActivity().state)) {
            String okString = getString(R.string.btn_ok);
            DialogInterface.OnClickListener cb = (dialog, which) -> {
                state.result.isValid = result.IsNewUAN;
                int pageIndex;
                if (isMrzOnlyScan()) {
                    pageIndex = mainActivity.getEntryPosition();
                } else {
                    logger.info("IDCardMRZFragment", "ShowReadSuccessPopup: BioPage, starting picture side of ID card");
                    pageIndex = 13;
                }
                mainActivity.navigateTo(pageIndex);
            };
            AlertDialogs.showAlert(getActivity(), okString, null, title, msg, cb, null);
        } else {
            updateMrz(false);
        }
    }

    private void submitMrz(MrzData mrz) {
        MainActivity mainActivity = getMainActivity();
        mainActivity.state.result.imageFront.totalTime = (int) (System.currentTimeMillis() - startTime);
        ScanSession mainActivityState = mainActivity.state;
        ScanResult scanResult = mainActivityState.result;

        String mrzTop = mrz.mrz;
        String mrzBot = mrz.portraitImage;

        MrzApi.MrzClient m = new MrzApi.MrzClient(mainActivity, mainActivityState);
        m.SubmitMRZAsync(mainActivity.state.pipelineState.TermsOfService.Version,
                mrzTop, mrzBot, "", scanResult.imageFront,
                new RestErrorHandler<MrzApi.SubmitMrzResult>(getMainActivity()) {
                    @Override
                    public void onErrorBody(Call<MrzApi.SubmitMrzResult> c, ErrorResponse r) {
                        super.onErrorBody(c, r);
                        logger.info("IDCardMRZFragment", "on422Response SubmitMRZAsync");
                        // Error bodies from this call are posted as ApiHolder and shown by
                        // onVerifyMrzError.
                        SharedStore.getInstance().post(new ApiHolder(r));
                    }

                    @Override
                    public void onResponse(Call<MrzApi.SubmitMrzResult> c, Response<MrzApi.SubmitMrzResult> r) {
                        super.onResponse(c, r);
                        logger.info("IDCardMRZFragment", "onResponse: SubmitMRZAsync");
                        // The response body is paired with the MRZ so that onSubmitMrzSuccess can
                        // apply both.
                        SharedStore.getInstance().post(new SessionPair(r.body(), mrz));
                    }

                    @Override
                    public void onFailure(Call<MrzApi.SubmitMrzResult> c, Response<MrzApi.SubmitMrzResult> r, String msg, Throwable error) {
                        super.onFailure(c, r, msg, error);
                        SharedStore.getInstance().post(new EmptyConfig());
                    }
                });
    }

    public static IDCardMRZFragment newInstance(int page) {
        IDCardMRZFragment idcardMrzFragment = new IDCardMRZFragment();

        Bundle args = new Bundle();
        args.putInt("page", page);
        idcardMrzFragment.setArguments(args);

        return idcardMrzFragment;
    }

    public static void setCaptureMode(int mode) {
        captureMode = mode;
    }

    /**
     * Listens for the local broadcast that the bio page component is initialized, then turns the
     * wait state off, which enables the scan button that onCreateView may have disabled. It is
     * registered in onCreateView and unregistered in onDestroyView, so it is active only while the
     * view exists.
     */
    private BroadcastReceiver bioPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.info("IDCardMRZFragment", "onReceive: Broadcast received");
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED")) {
                    logger.info("IDCardMRZFragment", "onReceive: ACTION_BIOPAGE_INITIALIZED received");
                    setLoading(getView(), false);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("IDCardMRZFragment", "onDestroy: IDCardMRZFragment destroyed");
    }

    @Override
    public void onDestroyView() {
        logger.info("IDCardMRZFragment", "onDestroyView: IDCardMRZFragment view destroyed");
        // The receiver and the bus are unregistered before super.onDestroyView, so no broadcast or
        // bus event reaches this fragment after its view is gone. Each registration made in
        // onCreateView needs this counterpart.
        LocalBroadcastManager.getInstance(getMainActivity()).unregisterReceiver(bioPageReceiver);
        SharedStore.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflaterView, ViewGroup containerView, Bundle savedInstanceState) {
        View view = inflaterView.inflate(R.layout.fragment_idcard_mrz, containerView, false);
        TextView mrzTexts = view.findViewById(R.id.idcard_mrz_content2);

        mrzTexts.setText(cancelMrz());

        Button doMRZScan = view.findViewById(R.id.idcard_mrz_scannow_button);
        doMRZScan.setOnClickListener((View thisView) -> {
            logger.info("IDCardMRZFragment", "onClick: ScanIDCardMRZ");
            setLoading(view, true);
            // The button is disabled before the capture starts, so a second tap cannot start
            // another scan while one is running.
            startMrzScan(captureMode);
        });

        logger.info("IDCardMRZFragment", "onCreate: Registering broadcast receiver");
        LocalBroadcastManager.getInstance(getMainActivity()).registerReceiver(
                bioPageReceiver, new IntentFilter("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED"));

        // While LicenseState.initialized is false, the button starts disabled and the progress bar
        // is shown; the bio page broadcast later turns this state off.
        boolean disableButton = !LicenseState.initialized;
        if (disableButton) {
            logger.info("IDCardMRZFragment", "onCreate: BioPage not initialized yet, disable button");
        }
        setLoading(view, disableButton);
        // This pairs with the unregister in onDestroyView; until it runs, events posted by the API
        // callbacks are not delivered to the handlers below.
        SharedStore.getInstance().register(this);
        return view;
    }

    /**
     * When the view is null, it shows a session-expired dialog whose OK launches WelcomeActivity,
     * and changes nothing else. Otherwise true shows the progress bar, disables the scan button
     * and calls hideProgress on the activity; false hides the bar, enables the button and calls
     * showProgress.
     */
    @Override
    protected void setLoading(View view, Boolean b) {
        if (view == null) {
            logger.info("IDCardMRZFragment", "setWaitState: view is null");
            DialogInterface.OnClickListener redirect = (dialog, which) -> ActivityLauncher.launchActivity(getMainActivity(), getActivity(), WelcomeActivity.class);
            AlertDialogs.showAlert(getActivity(), getMainActivity().getString(R.string.btn_ok), "", getMainActivity().getString(R.string.apiunvailable_popup_title), getMainActivity().getString(R.string.sessionExpired_message), redirect, null);
            return;
        }
        Button doMRZScan = view.findViewById(R.id.idcard_mrz_scannow_button);
        ProgressBar progress = view.findViewById(R.id.idcard_mrz_progress);
        logger.info("IDCardMRZFragment", "setWaitState: Wait state set to " + b);
        if (b) {
            progress.setVisibility(View.VISIBLE);
            doMRZScan.setEnabled(false);
            hideProgress(getMainActivity());
        } else {
            progress.setVisibility(View.GONE);
            doMRZScan.setEnabled(true);
            showProgress(getMainActivity());
        }
    }

    /**
     * After a capture, the MRZ is verified first. The result reaches onVerifyMrzSuccess or
     * onVerifyMrzFailed through the event bus; a refusal goes on to submit.
     */
    @Override
    protected void onCaptureComplete(MrzData mrz) {
        super.onCaptureComplete(mrz);
        logger.info("IDCardMRZFragment", "onActivityResult: RESULT_OK received");
        MainActivity mainActivity = getMainActivity();
        MrzApi.MrzClient m = new MrzApi.MrzClient(mainActivity, mainActivity.state);
        m.VerifyMRZAsync(mrz.mrz, mainActivity.state.result.imageFront, new RestErrorHandler<MrzApi.VerifyMrzResult>(getMainActivity()) {
            @Override
            public void onErrorBody(Call<MrzApi.VerifyMrzResult> c, ErrorResponse r) {
                super.onErrorBody(c, r);
                // try to submit anyway: the submit's own answer decides
                submitMrz(mrz);
            }

            @Override
            public void onResponse(Call<MrzApi.VerifyMrzResult> c, Response<MrzApi.VerifyMrzResult> r) {
                super.onResponse(c, r);
                // The verify body is paired with the MRZ so that onVerifyMrzSuccess can submit the
                // same MRZ data later.
                SharedStore.getInstance().post(new ReversedPair(r.body(), mrz));
            }

            @Override
            public void onFailure(Call<MrzApi.VerifyMrzResult> c, Response<MrzApi.VerifyMrzResult> r, String msg, Throwable error) {
                super.onFailure(c, r, msg, error);
                SharedStore.getInstance().post(new EmptyConfig());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.info("IDCardMRZFragment", "onStart: IDCardMRZFragment started");
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.info("IDCardMRZFragment", "onStop: IDCardMRZFragment stopped");
    }

    /**
     * Turns the wait state off, then logs and flushes an mrzCancelled event carrying the dialog
     * detail. It then shows a dialog built from the error status, with no click action.
     */
    @Override
    protected void onCaptureError(int errorStatus) {
        Log.i("IDCardMRZFragment", "OnCaptureError");
        super.onCaptureError(errorStatus);
        setLoading(getView(), false);
        DialogInfo s = buildMrzResultDialog(errorStatus);
        logger.info("IDCardMRZFragment", s.logMessage);

        MrzLogQueue.getInstance().addEvent("mrzCancelled", s.detail);
        MrzLogQueue.getInstance().flush(getMainActivity());

        AlertDialogs.showAlert(getActivity(), s.buttonText, null, s.title, s.content, null, null);
    }

    /**
     * Called for each SessionPair posted by the submit callback; getProfile holds the response
     * body and getSession holds the MRZ.
     */
    @Subscribe
    public void onSubmitMrzSuccess(SessionPair contents) {
        logger.info("IDCardMRZFragment", "onSubmitMrzSuccess: EventSubmitMrzSuccess received");
        handleSubmitMrzSuccess(contents.getProfile(), contents.getSession());
    }

    /**
     * Receives the error bodies of the submit call, which follows verify also when verify refuses.
     */
    @Subscribe
    public void onVerifyMrzError(ApiHolder contents) {
        logger.info("IDCardMRZFragment", "onVerifyMrzError: EventVerifyMrzError received");
        showMrzError(contents.getApi());
    }

    /**
     * Verify and submit both post EmptyConfig on failure, so this handler turns the wait state off
     * whichever call failed, and the user can scan again.
     */
    @Subscribe
    public void onVerifyMrzFailed(EmptyConfig contents) {
        logger.info("IDCardMRZFragment", "onVerifyMrzFailed: EventServiceCallFailure received");
        setLoading(getView(), false);
    }

    /**
     * Stores the verify Id as the UUID and flushes the navigation log, then takes one of three
     * paths. The last-attempt warning, formatted with the lockout hours, comes before the
     * max-attempts warning, which is formatted with the attempts remaining and then the hours.
     * With neither flag set, the MRZ is submitted at once; with a warning, submit runs only when
     * OK is tapped. Example: 2 attempts left and a 24-hour lockout fill the max-attempts text with
     * "2" and "24".
     */
    @Subscribe
    public void onVerifyMrzSuccess(ReversedPair contents) {
        logger.info("IDCardMRZFragment", "onVerifyMrzSuccess: EventVerifyIDCardMrzSuccess received");
        MrzApi.VerifyMrzResult vr = contents.getProfile();
        MainActivity mainActivity = getMainActivity();
        mainActivity.setUuid(vr.Id);
        NavigationLogQueue.getInstance().flush(getMainActivity());

        Spannable msg;
        if (vr.ShowLastAttemptWarning) {
            String raw = getString(R.string.mrz_lastAttemptWarning);
            String hours = Integer.toString(getMainActivity().state.pipelineState.MRZ.MrzLockoutInHours);
            String s = String.format(raw, hours);
            msg = contactUsText(s);
            DialogInterface.OnClickListener cb = (dialog, which) -> submitMrz(contents.getSession());
            AlertDialogs.showAlert(getActivity(), getString(R.string.btn_ok), null, getString(R.string.mrz_lastAttemptWarning_title), msg, cb, null);
        } else if (vr.ShowMaxAttemptsWarning) {
            String raw = getString(R.string.mrz_tooManyAttemptsWarning);
            String attemptsLeft = Integer.toString(vr.MrzAttemptsRemaining);
            String hours = Integer.toString(getMainActivity().state.pipelineState.MRZ.MrzLockoutInHours);
            String s = String.format(raw, attemptsLeft, hours);
            msg = contactUsText(s);
            DialogInterface.OnClickListener cb = (dialog, which) -> submitMrz(contents.getSession());
            AlertDialogs.showAlert(getActivity(), getString(R.string.btn_ok), null, getString(R.string.mrz_tooManyAttemptsWarning_title), msg, cb, null);
        } else {
            submitMrz(contents.getSession());
        }
    }

    @Override
    public boolean shouldSkipCheck() {
        return true;
    }
}
