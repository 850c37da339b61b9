/*
 * Abstract base for MRZ scan screens. startMrzScan checks camera permission, logs a start event
 * and, when the capture licence is active, starts a DocumentCapture together with a countdown
 * timer built in onCreate. Capture results and errors both cancel the timer through
 * onCaptureComplete or onCaptureError, which subclasses can extend. If the timer runs out first,
 * it releases the capture and shows a timeout alert chosen by scan type. updateMrz sends the
 * scanned data to the server and stores two flags on the shared result before picking the next
 * page, while buildMrzResult and showMrzError turn a server error code into an alert.
 */
package com.fenrotec.VerifyID;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import api.client.ApplicationConfigService;
import api.client.ErrorResponse;
import api.client.MrzApi;
import api.client.RestErrorHandler;
import app.logging.EventLogQueue;
import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.scan.capture.DocumentCapture;
import app.scan.capture.LicenseState;
import app.scan.capture.MrzData;
import app.scan.result.ScanResult;
import app.scan.result.ScanSession;
import app.strings.BaseActivity;
import app.strings2.AlertDialogs;
import app.util.ActivityLauncher;
import app.util.TextUtil;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

/**
 * Common helper methods used by fragments for MRZ
 */
public abstract class MrzFragment extends BaseFragment {
    /**
     * Alert content for one server error code; showMrzError checks restartFlow before closeApp,
     * and buildMrzResult never sets both.
     */
    class MrzResult {
        public String title;
        public Spanned message;
        public boolean closeApp;
        public boolean restartFlow;

        public MrzResult(String title, Spanned message, boolean closeApp, boolean restartFlow) {
            this.title = title;
            this.message = message;
            this.closeApp = closeApp;
            this.restartFlow = restartFlow;
        }
    }

    /**
     * Created in onCreate, so startMrzScan, onCaptureComplete and onCaptureError must only run
     * after it.
     */
    MrzTimeoutTimer mrzTimer;
    /**
     * Set when a capture starts and cleared when the timer finishes; onTick cancels the timer
     * whenever it is false.
     */
    boolean mrzScanning = false;

    /**
     * Zero means unset; startMrzScan records the time of its first call only, so later retries
     * keep the original start.
     */
    protected long startTime = 0;

    private void cancelMrz() {
        logger.debug("WRMRZFragmentBase", "cancelMRZ");
        DocumentCapture.release();
        setLoading(getView(), false);
    }

    /**
     * Logs and shows alert when update mrz failed
     */
    private void onUpdateMrzFailed(boolean isPassport) {
        final String dtype = isPassport? "passport" : "idcard";

        logger.info("WRMRZFragmentBase", "onFailure UpdateMrzAsync");
        // Logged at level one with the document type, for example "passport - update with current
        // data failed".
        getMainActivity().logLevel1("mrzUpdate", String.format("%s - update with current data failed" , dtype));

        AlertDialogs.showAlert(
                getMainActivity(),
                getMainActivity().getString(R.string.btn_ok),
                "",
                getString(R.string.serverError_title),
                TextUtil.linkifyPhones(getMainActivity().getString(R.string.serverError_message), getMainActivity()),
                (dialog, which) -> {
                    ActivityLauncher.launchActivity(getMainActivity(), getActivity(), MainActivity.class);
                },
                null);
    }

    /**
     * Logs and show alert when success on submit mrz
     * @param isPassport - true invoked from passport fragment flow false when id card flow
     */
    private void handleSubmitMrzSuccess(boolean isPassport) {

        // When name correction is not allowed, a success alert is shown and OK navigates on; when
        // it is allowed, the alert is skipped. Passports return to the entry position, and ID
        // cards go to page 13 unless the scan is MRZ-only.
        if (isPassport) { // passport
            if (!isNameCorrectionAllowed(getMainActivity().state)) {
                // The passport path reuses the ID card MRZ-only strings and also clears the
                // loading indicator on OK, which the ID card alert does not.
                final String title = getString(R.string.idcard_mrzonly_success_title);
                final String message = getString(R.string.idcard_mrzonly_success_content);
                final String btnPositive = getString(R.string.btn_ok);
                AlertDialogs.showAlert(getActivity(), btnPositive, null,
                        title, message,
                        (dialog, which) -> {
                            setLoading(getView(), false);
                            getMainActivity().navigateTo(getMainActivity().getEntryPosition());
                        }, null);
            }
            else {
                getMainActivity().navigateTo(getMainActivity().getEntryPosition());
            }
        }
        else 
        { // id card
            if (!isNameCorrectionAllowed(getMainActivity().state)) {
                String title = null, message = null, btnPositive = null;
                if (isMrzOnlyScan()) {
                    logger.info("WRMRZFragmentBase", "handleSubmitMrzSuccess: MRZ Only scan");
                    title = getString(R.string.idcard_mrzonly_success_title);
                    message = getString(R.string.idcard_mrzonly_success_content);
                } else {
                    logger.info("WRMRZFragmentBase", "handleSubmitMrzSuccess: BIO page scan");
                    title = getString(R.string.idcard_mrz_successPopup_title);
                    message = getString(R.string.idcard_mrz_successPopup);
                }
                btnPositive = getString(R.string.btn_ok);
                AlertDialogs.showAlert(getActivity(), btnPositive, null,
                        title, message,
                        (dialog, which) -> {
                            // Checked again inside the listener, so the page chosen reflects the
                            // setting at the moment OK is pressed.
                            if (isMrzOnlyScan()) {
                                getMainActivity().navigateTo(getMainActivity().getEntryPosition());
                            }
                            else {
                                logger.info("WRMRZFragmentBase", "ShowReadSuccessPopup: BioPage, starting picture side of ID card");
                                getMainActivity().navigateTo(13);
                            }
                        }, null);
            }
            else {
                getMainActivity().navigateTo(13);
            }
        }
    }

    /**
     * Subclasses show or hide their own progress UI; each updateMrz callback and the timeout path
     * call it with false.
     */
    protected abstract void setLoading(View view, Boolean loading);

    /**
     * Logs and flushes an mrzFinish event, calls the activity's confirmBackExit and stops the
     * timeout so its onFinish alert cannot fire. Subclasses that override this must call super for
     * the timer to stop.
     */
    protected void onCaptureComplete(MrzData data)
    {
        Log.i("WRMRZFragmentBase","OnCaptureComplete");
        MainActivity activity = getMainActivity();
        MrzLogQueue mrzLogQueue = MrzLogQueue.getInstance();
        mrzLogQueue.addEvent("mrzFinish","");
        mrzLogQueue.flush(getMainActivity());
        activity.confirmBackExit();
        mrzTimer.cancel();
    }

    protected boolean allowInvalidDocuments() {
        return getMainActivity().state.pipelineState.MRZ.AllowInvalidDocuments;
    }

    /**
     * Answers with the activity's session-timeout-disabled setting; that flag alone decides the
     * MRZ-only behaviour here and when capture starts.
     */
    protected boolean isMrzOnlyScan() {
        return getMainActivity().isSessionTimeoutDisabled();
    }

    /**
     * Precondition: Errors holds at least one entry, since only the first code is read. When Data
     * is present it is converted through its text as a double, so 3.0 gives an attempt count of 3;
     * otherwise the count stays -1.
     */
    protected MrzResult buildMrzResult(ErrorResponse error){
        String title = "";
        Spanned message = Html.fromHtml("");
        boolean closeApp = false;
        boolean restartFlow = false;

        int errorCode = error.Errors.get(0).Code;

        int attemptCount = -1;
        if (error.Data != null) {
            attemptCount = Double.valueOf(error.Data.toString()).intValue();
        }

        switch (errorCode) {
            case -1:
                title = getString(R.string.mrz_invalid_title);
                message = Html.fromHtml(getString(R.string.mrz_invalid));
                break;
            case -3:
                title = getString(R.string.mrz_almostExpired_title);
                message = Html.fromHtml(getString(R.string.mrz_almostExpired));
                break;
            case -2:
                title = getString(R.string.mrz_expiredDocument_title);
                message = Html.fromHtml(getString(R.string.mrz_expiredDocument));
                break;
            case -4:
                title = getString(R.string.mrz_invalid_title);
                message = Html.fromHtml(getString(R.string.mrz_error));
                break;
            case -5:
                title = getString(R.string.mrz_eligibility_title);
                message = Html.fromHtml(getString(R.string.mrz_eligibility));
                break;
            case -6:
                title = getString(R.string.mrz_already_applied_title);
                // Uses contactUsText, so the words "contact us" in the message open the help
                // screen instead of being plain fromHtml text.
                message = contactUsText(getString(R.string.mrz_already_applied));
                break;
            case -7:
                title = getString(R.string.mrz_tooManyAttempts_title);
                // The attempt count fills the format placeholder, so Data 5 shows 5 and missing
                // Data shows -1. This is the only case that closes the activity after OK.
                message = Html.fromHtml(String.format(getString(R.string.mrz_tooManyAttempts), Integer.toString(attemptCount)));
                closeApp = true;
                break;
            case -8:
                title = getString(R.string.mrz_invalidDocumentType_title);
                message = Html.fromHtml(getString(R.string.mrz_invalidDocumentType));
                break;
            case -12:
                title = getString(R.string.mrz_invalidDocumentType_EU_title);
                message = Html.fromHtml(getString(R.string.mrz_invalidDocumentType_EU_content));
                break;
            case -13:
                title = getString(R.string.mrz_invalidDocumentType_NON_EU_title);
                message = Html.fromHtml(getString(R.string.mrz_invalidDocumentType_NON_EU_content));
                // This is the only case that sends the user back to page 1 after OK.
                restartFlow = true;
                break;
            case -9:
                title = getString(R.string.mrz_invalid_nationality_title);
                message = Html.fromHtml(getString(R.string.mrz_invalid_nationality));
                break;
            case -10:
                title = getString(R.string.mrz_invalid_expiry_title);
                message = Html.fromHtml(getString(R.string.mrz_invalid_expiry));
                break;
            case -11:
                title = getString(R.string.mrz_invalid_dob_title);
                message = contactUsText(getString(R.string.mrz_invalid_dob));
                break;
            case 0:
                // no error: empty title and message
                break;
            default:
                title = getString(R.string.mrz_invalid_title);
                // Unknown codes show the generic invalid title with the bare number as the
                // message; code -20, for example, shows "-20".
                message = Html.fromHtml(String.valueOf(errorCode));
                break;
        }

        return new MrzResult(title, message, closeApp, restartFlow);
    }
    protected void showMrzError(ErrorResponse error) {
        // The error's Id is stored as the session uuid first, and pending navigation events are
        // flushed before the alert.
        getMainActivity().setUuid(error.Id);

        NavigationLogQueue.getInstance().flush(getMainActivity());

        String button = getString(R.string.btn_ok);
        setLoading(getView(), false);

        MrzResult mrz = buildMrzResult(error);

        // For codes other than -7 and -13 the listener does nothing; code 0 still shows an alert,
        // with an empty title and message.
        AlertDialogs.showAlert(getActivity(), button, null,
        mrz.title, mrz.message,
        (dialog, which) -> {
            if (mrz.restartFlow) {
                getMainActivity().navigateTo(1);
            } else if (mrz.closeApp) {
                getMainActivity().closeActivity();
            }
        }, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationConfigService.ApplicationConfig cfg = getMainActivity().state.pipelineState;
        // The default of 45 seconds applies when the config or its MRZ section is missing; a
        // configured value, including zero, replaces it.
        int mrzTimeOut = 45;
        if( null != cfg && null != cfg.MRZ ){
            mrzTimeOut = cfg.MRZ.MrzTimeOut;
        }
        logger.debug("WRMRZFragmentBase", "mrzTimeOut from DB:"+mrzTimeOut);
        // Seconds are turned into milliseconds with a long multiply, so 45 gives 45000 ms counted
        // down in 1000 ms ticks.
        mrzTimer = new MrzTimeoutTimer(mrzTimeOut*1000L, 1000);
    }

    protected void startMrzScan(int dtype) {
        if(0==startTime) startTime=System.currentTimeMillis();
        // Request codes are 101 for dtype 0, 102 for 1, 3 and 4, and 100 otherwise, so the
        // permission result handler can tell which scan asked. No capture starts on this branch;
        // startMrzScan must be called again after the grant.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // permission not granted, request permission
            if (dtype == 0)
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 101);
            else if(dtype == 1 || dtype == 4 || dtype == 3)
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 102);
            else
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);

            // dtype 2 logs mrzStartOtherSide; every other type logs a plain mrzStart.
            if (dtype !=2)
                MrzLogQueue.getInstance().addEvent("mrzStart","Asking for permission");
            else
                MrzLogQueue.getInstance().addEvent("mrzStartOtherSide","Asking for permission");

            MrzLogQueue.getInstance().flush(getMainActivity());
        } else {
            // The front image retry count grows on every call that has camera permission,
            // including calls then stopped by an inactive licence.
            getMainActivity().state.result.imageFront.retryCount++;
            // permission has been granted, continue as usual
            final EventLogQueue mrzQueue = MrzLogQueue.getInstance();
            if (dtype !=2)
                mrzQueue.addEvent("mrzStart","");
            else
                mrzQueue.addEvent("mrzStartOtherSide","");

            // Without an activated licence only an alert is shown: the timer is not started and
            // mrzScanning is left unchanged.
            if (!LicenseState.activated) {
                AlertDialogs.showAlert(getActivity(), getString(R.string.ok), null,
                        getString(R.string.BioPageIsInitializedAlertTitle),
                        getString(R.string.BioPageIsInitializedAlertMessage),
                        null, null);
            }
            else {
                String screenName = "";
                // A dtype outside 0 to 4 gets no screen event but still starts capture.
                if (dtype == 0) {
                    screenName = "Passport MRZ scan";
                    newDialogHelper(screenName, "enter");
                } else if (dtype == 1 || dtype == 3 || dtype == 4) {
                    screenName = "ID card mrz side";
                    newDialogHelper(screenName, "enter");
                } else if (dtype == 2) {
                    screenName = "ID card non mrz side";
                    newDialogHelper(screenName, "enter");
                }
                int mrzQuality = getMainActivity().state.pipelineState.MRZ.BioPageImageQuality;

                DocumentCapture mrzCapture = new DocumentCapture();
                mrzScanning = true;

                // The timer starts before capture, so a capture that never calls back still ends
                // in the timeout alert.
                mrzTimer.startWithType(dtype);

                // Arguments in order are the scan type, the MRZ-only flag, 0, the invalid-document
                // allowance, true and the image quality from config; both callbacks route to the
                // overridable handlers.
                mrzCapture.start(dtype, isMrzOnlyScan(), 0, allowInvalidDocuments(), true, mrzQuality, new DocumentCapture.ResultCallback() {
                    @Override
                    public void onError(int i) {
                        MrzFragment.this.onCaptureError(i);
                    }

                    @Override
                    public void onResult(MrzData mrzData) {
                        MrzFragment.this.onCaptureComplete(mrzData);
                    }
                });
            }
        }
    }

    protected void onCaptureError(int i)
    {
        Log.i("WRMRZFragmentBase","OnCaptureError with error code " + i);
        // Same cleanup as completion without the log event, so a capture error also cancels the
        // pending timeout.
        getMainActivity().confirmBackExit();
        mrzTimer.cancel();
    }

    protected void updateMrz(boolean isPassport) {
        // Sends the document number, two empty strings, the extra text and the front image; every
        // handler branch below clears loading first.
        final BaseActivity activity = getMainActivity();
        final ScanSession scanSession = activity.state;
        final MrzApi.MrzClient client = new MrzApi.MrzClient(activity, scanSession);
        final ScanResult scanResult = scanSession.result;

        // Update MRZ with https ENPT for new UAN and liveness
        client.UpdateMrzAsync(
            scanResult.ocrData.documentNumber,
            "",
            "",
            scanResult.extraText1,
            scanResult.imageFront,
            new RestErrorHandler<MrzApi.MrzUpdateResult>(getMainActivity())
            {
                @Override
                public void onResponse(Call<MrzApi.MrzUpdateResult> call, Response<MrzApi.MrzUpdateResult> response) {
                    setLoading(getView(), false);

                    logger.info("WRMRZFragmentBase", "onResponse - UpdateMrzAsync");
                    final MrzApi.MrzUpdateResult mrzUpdateResult = response.body();

                    final ScanResult currentResult = scanSession.result;
                    // IsNewUAN goes into isValid and CheckLivenessForThisAge into isGenuine on the
                    // shared session result before handleSubmitMrzSuccess picks the next page.
                    currentResult.isValid = mrzUpdateResult.IsNewUAN;
                    currentResult.isGenuine = mrzUpdateResult.CheckLivenessForThisAge;

                    handleSubmitMrzSuccess(isPassport);
                }

                @Override
                public void onErrorBody(Call<MrzApi.MrzUpdateResult> call, ErrorResponse errorBody) {
                    setLoading(getView(), false);

                    final int errorCode = errorBody.Errors.get(0).Code;
                    // Code -6 shows the already-applied alert with its contact link and no OK
                    // action, so there is no navigation. Any other code shows the server error
                    // alert, which launches MainActivity on OK.
                    if (-6 == errorCode) {
                        String mrz_title = getActivity().getString(R.string.mrz_already_applied_title);
                        SpannableString message = contactUsText(getActivity().getString(R.string.mrz_already_applied));
                        AlertDialogs.showAlert(activity, activity.getString(R.string.btn_ok), "", mrz_title, message, null, null);
                    }
                    else {
                        onUpdateMrzFailed(isPassport);
                    }
                }

                @Override
                public void onFailure(Call<MrzApi.MrzUpdateResult> call, Response<MrzApi.MrzUpdateResult> response, String reason, Throwable throwable) {
                    // A transport failure only clears loading, with no alert and no navigation.
                    setLoading(getView(), false);
                }
            });
    }

    /**
     * Timeout countdown reused across scans; startWithType records which scan is running so
     * onFinish can choose its message.
     */
    public class MrzTimeoutTimer extends CountDownTimer {
        public MrzTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        int scanType;
        public void startWithType(int scanType) {
            this.scanType = scanType;
            start();
        }
        @Override
        public void onFinish() {
            logger.debug("MRZTimeoutTimer","onFinish");
            // Timeout order: stop scanning, log and flush mrzTimeOut, release the capture, then
            // show the alert.
            mrzScanning = false;

            final MrzLogQueue mrzLogQueue = MrzLogQueue.getInstance();
            mrzLogQueue.addEvent("mrzTimeOut","");
            mrzLogQueue.flush(getMainActivity());

            cancelMrz();
            String mrzTitle =  getString(R.string.passport_mrz_timeout_title);
            String mrzMessage  = getString(R.string.passport_mrz_timeout);
            // Type 2 uses the ID card timeout text, type 1 the MRZ-not-found warning, and types 0,
            // 3 and 4 keep the passport text.
            if (scanType == 2){
                mrzTitle = getString(R.string.idcard_mrz_timeout_title);
                mrzMessage = getString(R.string.idcard_mrz_timeout);
            }
            else if(scanType == 1){
                mrzTitle = getString(R.string.idcard_mrz_mrznotfound_title_warning);
                mrzMessage  = getString(R.string.idcard_mrz_mrznotfound_content_warning);
            }
            AlertDialogs.showAlert(getActivity(),getString(R.string.btn_ok),null,
                    mrzTitle,
                    mrzMessage,
                    null,null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once mrzScanning has been cleared, the next tick cancels the countdown, so onFinish
            // does not follow.
            if( !mrzScanning ){
                this.cancel();
            }
            logger.debug("MRZTimeoutTimer","onTick remaining:"+millisUntilFinished/1000);
        }
    }
}
