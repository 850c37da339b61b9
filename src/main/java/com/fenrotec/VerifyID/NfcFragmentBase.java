/*
 * Runs one NFC chip read of an identity document and then uploads the result, as a fragment base
 * whose screen steps are switched by activateStep. startScanProcess checks the three MRZ values,
 * starts the timeout timer and calls startNfc, which takes a ReadIDSession from the SessionFactory
 * and passes it to NfcReadingHelper together with a MrtdProgressCallback built on this fragment.
 * While the read runs, the public methods storeDataGroup, storeSod, onReaderStatus,
 * verifyAuthentication, onTagFound and onDocumentFinished receive chip data and read events. The
 * failure flags readInterrupted, accessControlFailed and aaRetryPending are set during the read
 * and only acted on in onDocumentFinished, which either commits the session and submits the data
 * groups or shows an error. onCreate must run first, because it builds the timer, the connector,
 * the factory and the reading config that the other methods use.
 */
package com.fenrotec.VerifyID;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RawRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.client.ApplicationConfigService;
import api.client.ErrorResponse;
import api.client.NfcApi;
import api.client.RestErrorHandler;
import app.logging.NfcLogQueue;
import app.strings.BaseFragment.DataGroups;
import app.scan.result.ScanResult;
import app.strings2.AlertDialogs;
import app.verifyid.error.ErrorCode;
import app.util.TextUtil;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.spec.KeySpec;

import retrofit2.Call;
import retrofit2.Response;

import app.verification.ReadState;
import app.api.RequestConfig;
import app.api.ResponseCallback;
import app.api.http.HttpRequest;
import app.api.http.HttpStatusException;
import app.allavo.session.RemoteSession;
import app.allavo.session.SessionFactory;

import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.util.Cancellable;
import nl.galtatia.nfcjmrtd.NfcReadingHelper;
import nl.galtatia.nfcjmrtd.ReadingConfig;

import com.fenrotec.VerifyID.nfc.MrtdProgressCallback;

import pl.droidsonroids.gif.GifImageView;

import uk.gov.HomeOffice.ho1.R;

public class NfcFragmentBase extends BaseFragment implements ResponseCallback {

    /**
     * Connection settings (base URL and access key from the NFC config) used to build the
     * SessionFactory; it stays null when onCreate meets a malformed URL.
     */
    private RequestConfig mrtdConnector;
    /**
     * Supplies remote read sessions and reports back through onSuccess, onError and onCancel; it
     * is left null after a config error, which is why onPause and onDestroy check it first.
     */
    private SessionFactory readIdFactory;
    /**
     * Kept across attempts and reused by startNfc until a successful read passes it to
     * submitSession, which clears it so the next attempt asks the factory for a fresh session.
     */
    private ReadIDSession readIdSession;

    /**
     * Handle of the running read; it is set by startNfc and cleared by cancelNfc or by a
     * successful onDocumentFinished.
     */
    private Cancellable nfcReadTask;
    /**
     * Built by buildReadingConfig in onCreate, with EAC-CA switched on when the config asks for it
     * and debug mode switched off.
     */
    private ReadingConfig nfcReader;

    protected View phoneView;
    protected View doneView;
    protected View placePhoneView;
    protected View passportDoneView;
    protected View cardDoneView;
    protected Button retryButton;
    protected TextView titleText;
    protected TextView hintText;
    protected TextView statusText;

    protected ImageView passportImage;
    protected GifImageView passportGif;
    protected ImageView idCardImage;
    protected GifImageView idCardGif;

    protected ProgressBar progressBar;
    protected ProgressBar waitProgressBar;

    // Data groups read from the chip
    private byte[] dg1Data; // Document Holder's Name, Document Holder's Sex, Date of Birth, Expiry Date, Issuing State
    private byte[] dg2Data; // JPEG or JPEG 2000 Photo of Document Holder
    private byte[] dg3Data; // Fingerprints
    private byte[] dg4Data; // Iris
    private byte[] dg5Data; // DisplayedPortrait
    private byte[] dg6Data; // Reserved
    private byte[] dg7Data; // Displayed Signature or Usual Mark
    private byte[] dg8Data; // Data Feature(s)
    private byte[] dg9Data; // Structure Feature(s)
    private byte[] dg10Data; // Substance Feature(s)
    private byte[] dg11Data; // Additional Personal Detail(s)
    private byte[] dg12Data; // Additional Document Detail(s)
    private byte[] dg13Data; // Optional Detail(s) Tag
    private byte[] dg14Data; // Security Options
    private byte[] dg15Data; // Active Authentication Public Key Info
    private byte[] dg16Data; // Person(s) to Notify Tag
    private byte[] sodData; // Sent as data group 17

    /**
     * True from startScanProcess until a timeout, the exit broadcast or buildHelpIntent turns it
     * off; once false, the timer's next tick cancels the timer.
     */
    private boolean readerActive = false;
    /**
     * Subtracted from the current time in submitDocument to get totalTime in milliseconds; nothing
     * in this class assigns it, so whatever sets it decides where the measured time starts.
     */
    protected long startTime = 0;

    /**
     * Counts down the configured NFC timeout; it is created in onCreate and started in
     * startScanProcess.
     */
    public NfcTimeoutTimer nfcTimeoutTimer;

    /**
     * Checked by the NFC dialogs so that a second dialog is not shown over one already showing,
     * and dismissed in onPause.
     */
    private AlertDialog dialog;

    /**
     * Failure flags gathered while a read runs and read by onDocumentFinished to choose between
     * commit and error; resetActivityState clears all three.
     */
    private boolean readInterrupted = false;
    /**
     * Set by onReaderStatus for both FAILED_CAN_CONTINUE and FAILED_FATAL, and reported as
     * ACCESS_CONTROL_FAILED unless readInterrupted is also set.
     */
    private boolean accessControlFailed = false;
    /**
     * Set by verifyAuthentication after a first failed AA/EAC-CA check, so that onDocumentFinished
     * ends the flow without an error screen.
     */
    private boolean aaRetryPending = false;
    /**
     * Chooses the passport or the ID card titles and pictures in every step of activateStep.
     */
    boolean isPassport = true;

    /**
     * Stops the running read if there is one and always returns the UI to the overview step; with
     * no read running it only resets the UI.
     */
    private void cancelNfc() {
        if(nfcReadTask != null) {
            nfcReadTask.cancel();
            nfcReadTask = null;
            logger.logDebug("WRNFCFragmentBase", "cancelNFC");
        }
        showIdleStep();
    }

    private void showIdleStep() {
        activateStep(1);
    }

    /**
     * Sets readInterrupted, accessControlFailed, aaRetryPending back to false so that if new pass
     * is started, these important flags will not behave unexpectedly
     * */
    private void resetActivityState() {
        // The activity guard avoids touching an activity that is detached or finishing; the three
        // flags are cleared in either case.
        MainActivity main = (MainActivity) getActivity();
        if (main != null && !main.isFinishing()) {
            main.setNfcDetected(0);
            main.setScanStarted(0);
        }
        readInterrupted = false;
        accessControlFailed = false;
        aaRetryPending = false;
    }

    /**
     * Shown after the fallback submission in retrySubmit; pressing OK returns to the overview,
     * hides the wait spinner, routes to the error screen with NFC_DATA_COMMIT_FAILED and flushes
     * the log queue.
     */
    private void showTechnicalProblemDialog() {
        MainActivity activity = getMainActivity();
        Spannable output = TextUtil.linkifyPhones(getString(R.string.technicalProblem_messge), activity);

        String txtTitle = getString(R.string.technicalProblem_title);

        AlertDialogs.showAlert(getActivity(), getString(R.string.ok), null, txtTitle, output, (dialog, which) -> {
            showIdleStep();
            setWaitState(false);
            showError(ErrorCode.NFC_DATA_COMMIT_FAILED);
            NfcLogQueue.getInstance().flush(activity);
        }, null);
    }

    private void announceReadingProgress() {
        // The announcement runs one second later on the calling thread's looper; onTagFound
        // switches to step 4 right after this call, so the announcement follows that switch, and
        // the view is captured now rather than when the delay ends.
        Handler handler = new Handler();

        View view = getView();
        handler.postDelayed(() -> {
            final String announcement = getMainActivity().getString(R.string.nfc_reading_progress_text);
            view.announceForAccessibility(announcement);
        }, 1000);

        // A new read starts from an empty progress bar.
        progressBar.setProgress(0);
    }

    /**
     * Logs the code, stores it on the activity with setSelectedDocument, shows the retry button
     * and clears the reading UI before moving to screen 19.
     */
    private void showError(ErrorCode errorCode) {
        NfcLogQueue.getInstance().addEvent("nfcError", errorCode.toString() );
        MainActivity main = getMainActivity();
        main.setSelectedDocument(errorCode);
        retryButton.setVisibility(View.VISIBLE);
        resetReadingUi();
        Handler handler = new Handler();
        // Posting through a Handler on the current thread's looper makes the navigation run after
        // the current call has returned.
        handler.post(() -> main.navigateAndCommitAllowingLoss(19));
    }

    /**
     * Hook with no base behaviour, called when the flow ends without an error screen: after a
     * server error body in submitDocument and after a first AA/EAC-CA failure in
     * onDocumentFinished.
     */
    protected void onFlowFinished() {}

    /**
     * Commits the session; success goes to submitDocument. With retry true, a failed commit is
     * tried once more with retry false, and a second failure falls back to retrySubmit, so there
     * are at most two commit attempts.
     */
    private void submitSession(RemoteSession session, boolean retry) {
        try {
            session.commit( readIDSession -> {
                // Commit completed successfully
                NfcLogQueue.getInstance().addEvent("nfcSubmission", "OK");
                submitDocument(readIDSession);
            }, e -> {
                logger.logError("WRNFCFragmentBase", "Commit failed: " + e.getMessage());
                NfcLogQueue.getInstance().addEvent("nfcSubmission",  "Failed, SessionID: "+ session.getSessionId());
                // The logged text carries the cause's message when the failure has a cause, and
                // otherwise the failure's own message.
                StringBuilder exceptionMessage = new StringBuilder();
                exceptionMessage.append("Commit failed for session: ");
                exceptionMessage.append(session.getSessionId());
                Throwable innerException = e.getCause();
                if (innerException != null) {
                    exceptionMessage.append("Inner exception is: ");
                    exceptionMessage.append(innerException.getMessage());
                }else {
                    exceptionMessage.append("Exception is: ");
                    exceptionMessage.append(e.getMessage());
                }

                getMainActivity().logLevel1("nfc", exceptionMessage.toString());

                // First failure (retry true) tries the same session again with retry false; a
                // failure on that second try goes to the fallback submission.
                if (retry) {
                    submitSession(session, false);
                } else {
                    retrySubmit(e);
                }
            });
        } catch (IllegalStateException e)
        {
            // An already committed session falls back to retrySubmit; any other
            // IllegalStateException is only logged.
            if(e.getMessage().contains("Session has already been committed"))
            {
                Throwable committedError = new Throwable("Session has already been committed");
                NfcLogQueue.getInstance().addEvent("nfcSubmission", "Session has already been committed: "+ session.getSessionId());
                retrySubmit(committedError);
            }else
                logger.logError("WRNFCFragmentBase", e.getMessage());
        }

    }

    /**
     * Both branches go through runOnUiThread, so network callbacks can call this too; INVISIBLE
     * keeps the spinner's space in the layout.
     */
    private void setWaitState(Boolean set) {
        logger.logDebug("WRNFCFragmentBase", "setWaitState: Wait state set to " +
                Boolean.toString(set));

        if(set) {
            getActivity().runOnUiThread(()-> waitProgressBar.setVisibility(View.VISIBLE));
        } else {
            getActivity().runOnUiThread(()-> waitProgressBar.setVisibility(View.INVISIBLE));
        }
    }

    private void startNfc(String passportNumber, String dateOfBirth, String expirationDate) {
        // The BAC key is derived from the document number, date of birth and expiry date checked
        // by startScanProcess.
        KeySpec keySpec = NfcReadingHelper.newMrzKeySpec(passportNumber, dateOfBirth, expirationDate);

        // All stored data groups and the SOD are cleared first, so that a new read never submits
        // groups left over from an earlier attempt.
        dg1Data = dg2Data = dg3Data = dg4Data = dg5Data = dg6Data = dg7Data = dg8Data = null;
        dg9Data = dg10Data = dg11Data = dg12Data = dg13Data = dg14Data = dg15Data = dg16Data = sodData = null;
        MrtdProgressCallback callback = new MrtdProgressCallback(this);
        logger.logDebug("WRNFCFragmentBase", "startNFC: Post call back setup");

        activateStep(2);

        // An existing session is reused; a new one is asked for only when none is held and the
        // factory says one is available.
        if (readIdSession == null && readIdFactory.isSessionAvailable()) {
            readIdSession = readIdFactory.newSession(getActivity());
        }

        // With no session only a warning is logged; the UI stays on step 2 and the timer started
        // in startScanProcess later ends the attempt as a timeout.
        if(readIdSession != null){
            logger.logDebug("WRNFCFragmentBase", "startNFC: readIDSession is good, read Document");
            NfcLogQueue.getInstance().addEvent("nfcSession", readIdSession.getSessionId());
            nfcReadTask = NfcReadingHelper.readDocument(getActivity(), nfcReader, keySpec, callback, readIdSession);
        }else{
            logger.logWarning("WRNFCFragmentBase", "startNFC: readIDSession is NULL");
        }
    }

    /**
     * Fallback submission after a failed commit or empty content: it flushes the log queue and
     * sends the scan's uuid with no passport data and the flag set to true, along with the back
     * image. The error body, response and failure callbacks all clear the wait state and show the
     * technical problem dialog, so this path always ends on that dialog.
     */
    private void retrySubmit(Throwable e) {

        logger.logDebug("WRNFCFragmentBase", "Commit failed: " + e.getMessage());
        MainActivity main = (MainActivity)getActivity();
        ScanResult scanResult = main.state.result;
        String uuid = String.valueOf(scanResult.uuid);

        NfcLogQueue.getInstance().flush(getMainActivity());
        NfcApi.NfcClient client = new NfcApi.NfcClient(main, main.state);
        client.SubmitAsync(uuid, null, true, scanResult.imageBack, new RestErrorHandler<Object>(getMainActivity()) {
            @Override
            public void onErrorBody(Call<Object> call, ErrorResponse errorResponse) {
                super.onErrorBody(call, errorResponse);
                setWaitState(false);
                showTechnicalProblemDialog();
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                super.onResponse(call, response);
                setWaitState(false);
                showTechnicalProblemDialog();
            }

            @Override
            public void onFailure(Call<Object> call, Response<Object> response, String failMsg, Throwable t) {
                super.onFailure(call, response, failMsg, t);
                setWaitState(false);
                showTechnicalProblemDialog();
            }
        });
    }

    /**
     * Runs after a successful commit. A null session or empty document content, or a missing NFC
     * session, goes to retrySubmit; otherwise the stored groups are packed and submitted.
     */
    private void submitDocument(ReadIDSession readIDSession){
        MainActivity main;
        logger.logDebug("WRNFCFragmentBase", "Commit completed enter");

        if (readIDSession == null || readIDSession.getDocumentContent() == null)
        {
            retrySubmit(new Throwable("Document content is empty"));
            return;
        }
        NFCSession nfcSession = readIDSession.getNFCSession();
        main = getMainActivity();

        if(nfcSession != null) {
            NfcLogQueue.getInstance().addEvent("nfcFinish", "");
            NfcLogQueue.getInstance().flush(main);
            // For example, if startTime was taken 8,400 ms before this line, totalTime becomes
            // 8400.
            main.state.result.imageBack.totalTime = (int) (System.currentTimeMillis() - startTime);
            DataGroups dataGroups = new DataGroups();
            dataGroups.dataGroup1 = dg1Data;
            dataGroups.dataGroup2 = dg2Data;
            dataGroups.dataGroup3 = dg3Data;
            dataGroups.dataGroup4 = dg4Data;
            dataGroups.dataGroup5 = dg5Data;
            dataGroups.dataGroup6 = dg6Data;
            dataGroups.dataGroup7 = dg7Data;
            dataGroups.dataGroup8 = dg8Data;
            dataGroups.dataGroup9 = dg9Data;
            dataGroups.dataGroup10 = dg10Data;
            dataGroups.dataGroup11 = dg11Data;
            dataGroups.dataGroup12 = dg12Data;
            dataGroups.dataGroup13 = dg13Data;
            dataGroups.dataGroup14 = dg14Data;
            dataGroups.dataGroup15 = dg15Data;
            dataGroups.dataGroup16 = dg16Data;
            // The SOD captured by storeSod travels as group 17, next to the sixteen data groups
            // filled by storeDataGroup.
            dataGroups.dataGroup17 = sodData;

            NfcApi.PassportData data = buildApplicantPayload(readIDSession, dataGroups);
            ScanResult scanResult = main.state.result;
            String uuid = String.valueOf(scanResult.uuid);
            NfcApi.NfcClient client = new NfcApi.NfcClient(main, main.state);
            // Error body: cancel the read, reset state, stop the timer, count the attempt and call
            // onFlowFinished. Response: show the success dialog, whose OK goes to screen 20 when
            // the scan result is genuine and to screen 22 otherwise. Failure: only the wait state
            // is cleared.
            client.SubmitAsync(uuid, data, false, scanResult.imageBack, new RestErrorHandler<Object>(getMainActivity()) {
                @Override
                public void onErrorBody(Call<Object> call, ErrorResponse errorResponse) {
                    super.onErrorBody(call, errorResponse);
                    setWaitState(false);
                    cancelNfc();
                    resetActivityState();
                    buildHelpIntent();
                    checkRetriesExhausted(getMainActivity());
                    onFlowFinished();
                }

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    super.onResponse(call, response);
                    setWaitState(false);
                    String btnLabel = getString(R.string.btn_ok);
                    String title = getString(R.string.nfc_scan_success_title);
                    AlertDialogs.showMessage(
                            getActivity(),
                            btnLabel,
                            null,
                            title,
                            (dialog, which) -> {
                                if (getMainActivity().state.result.isGenuine)
                                    getMainActivity().navigateTo(20);
                                else
                                    getMainActivity().navigateTo(22);
                            }, null);
                }

                @Override
                public void onFailure(Call<Object> call, Response<Object> response, String failMsg, Throwable t) {
                    super.onFailure(call, response, failMsg, t);
                    setWaitState(false);
                }
            });
        } else {
            NfcLogQueue.getInstance().addEvent("nfcError", "nfcSession is empty");
            NfcLogQueue.getInstance().flush(main);
            retrySubmit(new Throwable("nfcSession is empty"));
        }
    }

    /**
     * Marks the reader inactive and cancels the timeout timer; it is called wherever the flow ends
     * by a route other than the timer's own onFinish.
     */
    public void buildHelpIntent(){
        logger.logDebug("WRNFCFragmentBase", "CancelNFCReaderTimeout");
        readerActive = false;
        nfcTimeoutTimer.cancel();
    }

    /**
     * Asks the activity to confirm a back exit while reading, then, on the UI thread, starts the
     * delayed announcement and shows step 4.
     */
    public void onTagFound() {
        getMainActivity().confirmBackExit();
        logger.logDebug("WRNFCFragmentBase", "onStartSwapAnimation");
        NfcLogQueue.getInstance().addEvent("nfcEvent", "Tag found");
        getActivity().runOnUiThread(() -> {
            announceReadingProgress();
            activateStep(4);
        });
    }

    // No base implementation
    protected void onPlacePhoneActivated() {
    }

    /**
     * Inner timer that can reach the fragment's fields: onFinish treats the end of the countdown
     * as a timeout, and onTick watches readerActive so that a flow ended some other way stops the
     * countdown.
     */
    public class NfcTimeoutTimer extends CountDownTimer {

        public NfcTimeoutTimer(long totalTime, long delay) {
            super(totalTime, delay);
        }

        @Override
        public void onFinish() {
            logger.logDebug("NFCTimeoutTimer", "onFinish");
            readerActive = false;
            NfcLogQueue.getInstance().addEvent("nfcTimeOut", "");
            // Order matters here: readerActive is already false, the read is cancelled and the
            // flags reset before the attempt is counted and the error screen is shown.
            MainActivity main = getMainActivity();
            cancelNfc();
            resetActivityState();
            ErrorCode errorCode;
            // checkRetriesExhausted also counts this attempt; when the limit is reached the
            // max-attempts code is used instead of the plain timeout code.
            if(checkRetriesExhausted(main))
                errorCode = ErrorCode.NFC_TIMED_OUT_MAX_ATTEMPTS;
            else errorCode = ErrorCode.NFC_TIMED_OUT;
            showError(errorCode);
            NfcLogQueue.getInstance().flush(main);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Cancelling from inside onTick stops the countdown, so onFinish does not report a
            // timeout after the flow has already ended through buildHelpIntent or the exit
            // broadcast.
            if (!readerActive) {
                this.cancel();
                resetReadingUi();
            }
            logger.logDebug("NFCTimeoutTimer", "onTick remaining:" + millisUntilFinished / 1000);
        }
    }

    // No base implementation
    protected void resetReadingUi() {
    }

    @Override
    public void onDestroy() {
        // The factory is missing after a config error in onCreate, hence the null check; the
        // receiver registered in onCreate is always removed.
        if (readIdFactory != null)
            readIdFactory.removeListener(this);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    /**
     * Reacts only to the application-exiting action; it stops the timer and marks the reader
     * inactive but does not cancel a running read.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.logInfo("WRNFCFragmentBase", "onReceive: Broadcast received");
            if ("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING".equals(intent.getAction())) {
                logger.logInfo("WRNFCFragmentBase", "onReceive: ACTION_APPLICATION_EXITING received");
                if (readerActive) {
                    readerActive = false;
                    nfcTimeoutTimer.cancel();
                }
            }
        }
    };

    /**
     * The settings button opens the NFC settings through openNfcSettings.
     */
    public void showNfcDisabledDialog() {

        if (dialog != null && dialog.isShowing()) {
            return;
        }
        NfcLogQueue.getInstance().addEvent("nfcDisabled", "");
        NfcLogQueue.getInstance().flush(getMainActivity());
        AlertDialogs.showAlert(getActivity(), getString(R.string.btn_settings), null,
                getString(R.string.dialog_nfc_not_enabled_title),
                getString(R.string.dialog_nfc_not_enabled_message), (dialog, which) -> {
                    openNfcSettings();
                }, null);
    }

    /**
     * The OK button closes the activity through the activity's closeActivity.
     */
    public void showNfcNotFoundDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        NfcLogQueue.getInstance().addEvent("nfcNotFound", "");
        NfcLogQueue.getInstance().flush(getMainActivity());
        AlertDialogs.showAlert(getActivity(), getString(R.string.btn_ok),
                null,
                getString(R.string.dialog_nfc_not_found_title),
                getString(R.string.dialog_nfc_not_found_message
                ), (dialog, which) -> getMainActivity().closeActivity(), null);
    }

    /**
     * Numbers 1 to 16 fill the matching field, and a repeated number overwrites the earlier bytes;
     * any other number is logged in the queue but dropped, and the SOD arrives separately through
     * storeSod.
     */
    public void storeDataGroup(int dgNumber, byte[] bytes)
    {
        NfcLogQueue.getInstance().addEvent("nfcDgFinished", Integer.toString(dgNumber));
        switch (dgNumber) {
            case 1: dg1Data = bytes; break;
            case 2: dg2Data = bytes; break;
            case 3: dg3Data = bytes; break;
            case 4: dg4Data = bytes; break;
            case 5: dg5Data = bytes; break;
            case 6: dg6Data = bytes; break;
            case 7: dg7Data = bytes; break;
            case 8: dg8Data = bytes; break;
            case 9: dg9Data = bytes; break;
            case 10: dg10Data = bytes; break;
            case 11: dg11Data = bytes; break;
            case 12: dg12Data = bytes; break;
            case 13: dg13Data = bytes; break;
            case 14: dg14Data = bytes; break;
            case 15: dg15Data = bytes; break;
            case 16: dg16Data = bytes; break;
            default: break;
        }
    }

    public void onReaderStatus(ReadState readerStatus) {
        String message = "readerStatus:";
        switch (readerStatus)
        {
            case INIT:
                message += "INIT";
                break;
            case READING:
                message += "READING";
                break;
            // Both failure states log at once and return early, so the shared log line at the end
            // runs only for the non-failure states.
            case FAILED_CAN_CONTINUE:
                message += "FAILED_CAN_CONTINUE";
                logger.logDebug("WRNFCFragmentBase", message);
                accessControlFailed = true;
                return;
            case FAILED_FATAL:
                message += "FAILED_FATAL";
                logger.logDebug("WRNFCFragmentBase", message);
                accessControlFailed = true;
                return;
            case STOP_REQUESTED:
                message += "STOP_REQUESTED";
                break;
            // Any state not listed returns without logging.
            default:
                return;
        }
        logger.logDebug("WRNFCFragmentBase", message);

    }

    public void startScanProcess(String dfln, String dob, String doe) {
        logger.logDebug("WRNFCFragmentBase", "StartTheNFCScanProcess: Enter");
        boolean flowError = false;
        MainActivity main = getMainActivity();
        // With a config error no read is started: the technical problem dialog is shown, the UI
        // returns to the overview and the retry button becomes visible.
        if(configError) {
            NfcLogQueue.getInstance().flush(getMainActivity());
            Spannable output = TextUtil.linkifyPhones(getString(R.string.technicalProblem_messge), main);
            String txtTitle = getString(R.string.technicalProblem_title);
            AlertDialogs.showAlert(getMainActivity(), getString(R.string.ok), null, txtTitle, output,  null, null);
            showIdleStep();
            retryButton.setVisibility(View.VISIBLE);
        } else {
            ErrorCode errorCode = ErrorCode.NO_ERROR;
            //check for Null or empty
            if (dfln == null || dob == null || doe == null) {
                logger.logDebug("WRNFCFragmentBase", "One of BAC values is null");
                errorCode = ErrorCode.BAC_INPUT_PARAM_NULL;
                flowError = true;
            }

            if ("".equals(dfln) || "".equals(dob) || "".equals(doe)) {
                logger.logDebug("WRNFCFragmentBase", "One of BAC values is empty");
                errorCode = ErrorCode.BAC_INPUT_PARAM_EMPTY;
                flowError = true;
            }

            // The dates must be exactly six characters: "900115" passes, while "19900115" or
            // "9001" sets BAC_INPUT_PARAM_NO_GOOD; the null guards keep this check from throwing
            // on null input.
            if ((dfln != null && dfln.isEmpty()) || (dob != null && dob.length() != 6) || (doe != null && doe.length() != 6)) {
                logger.logWarning("WRNFCFragmentBase", "StartTheNFCScanProcess: input params no good returning");
                errorCode = ErrorCode.BAC_INPUT_PARAM_NO_GOOD;
                flowError = true;
            }


            if (flowError) {
                showError(errorCode);
                NfcLogQueue.getInstance().flush(main);
                return;
            }
            showIdleStep();
            main.setScanStarted(1);
            // readerActive must be true before the timer starts, because a tick that sees it false
            // cancels the timer at once.
            readerActive = true;
            nfcTimeoutTimer.start();

            logger.logDebug("WRNFCFragmentBase", "StartTheNFCScanProcess: startNFC");
            startNfc(dfln, dob, doe);
        }
    }

    /**
     * Session retrieval failed. HTTP 500 and 404, and any non-HTTP error, stop the factory; 503
     * leaves it running.
     */
    @Override
    public void onError(Throwable e)
    {
        // Retrieval of sessions failed
        logger.logError("WRNFCFragmentBase", "Error retrieving sessions: " + e.getMessage());
        if (e instanceof HttpStatusException) {
            HttpStatusException hse = (HttpStatusException)e;
            if (500 == hse.getStatusCode()) {
                logger.logDebug("WRNFCFragmentBase",
                        "Server error during session retrieval, shutting down factory");
                readIdFactory.stop();
            } else if (503 == hse.getStatusCode()) {
                logger.logDebug("WRNFCFragmentBase",
                        "Server unavailable during session retrieval, waiting for server to become available");
            } else if (404 == hse.getStatusCode()) {
                logger.logDebug("WRNFCFragmentBase",
                        "Not found error during session retrieval, check configuration.");
                readIdFactory.stop();
            }
        } else {
            readIdFactory.stop();
        }
        // If the fragment is still in view, let's show an error message
        if (isAdded() && isResumed() && isVisible()) {
            getActivity().runOnUiThread(()->{
                Spannable output = TextUtil.linkifyPhones(getActivity().getString(R.string.externalServiceError), getMainActivity());
                AlertDialogs.showAlert(getActivity(), getActivity().getString(R.string.btn_ok), "",
                        getActivity().getString(R.string.externalServiceError_title),
                        output,  null, null);
                cancelNfc();
                retryButton.setVisibility(View.VISIBLE);
                resetActivityState();
                checkRetriesExhausted(getMainActivity());
                buildHelpIntent();
            });
        }
    }

    /** This method is called for both successful reads as well as most error scenarios.
     */
    public void onDocumentFinished(ReadIDSession session, ReadState readerStatus)
    {
        // The back exit is confirmed first, and errorOccurred is taken from the flags before
        // FAILED_FATAL is handled. A FAILED_FATAL with no flag set leaves errorOccurred false, but
        // the status is not READING, so the else branch runs with readInterrupted now true and
        // reports READ_INTERRUPTED.
        final MainActivity main = getMainActivity();
        main.confirmBackExit();
        boolean errorOccurred = false;
        if (readInterrupted || accessControlFailed|| aaRetryPending) {
            errorOccurred = true;
        }

        if(!errorOccurred && readerStatus.toString().equals("FAILED_FATAL")){
            setInterrupted(true, "FAILED_FATAL");
        }
        NfcLogQueue.getInstance().addEvent("nfcEvent", "Document Finished");
        logger.logDebug("WRNFCFragmentBase", "documentFinished event fired with status of errorOccurred: " + errorOccurred +
                (session != null ? " readIDSession is NOT NULL " : " readIDSession is NULL ") + "readerStatus: " +
                readerStatus.toString());

        // Success needs a session, a status of READING and no failure flag; every other
        // combination takes the error branch.
        if ((session != null && readerStatus.toString().equals("READING")) && !errorOccurred) {
            nfcReadTask = null;
            setProgress(100, 100);
            logger.logDebug("WRNFCFragmentBase", "Commit readIDSession");

            // Only a RemoteSession is committed; it shows the wait spinner, and submitSession is
            // called with retry enabled.
            if (session instanceof RemoteSession) {
                setWaitState(true);
                // Clearing the held session makes the next startNfc ask the factory for a new one
                // instead of reusing the one being committed.
                readIdSession = null;
                submitSession((RemoteSession) session, true);
            }
        }
        else {
            logger.logDebug("WRNFCFragmentBase", "documentFinished with readInterrupted, ifBACFailed, or aaCheckFailed");
            // A first AA/EAC-CA failure ends the flow without an error screen: the read is
            // stopped, the flags cleared, the timer stopped, the attempt counted and
            // onFlowFinished called.
            if(aaRetryPending) {
                // This is the failure of AA with allowed retry
                main.runOnUiThread(()-> {
                    cancelNfc();
                    resetActivityState();
                    buildHelpIntent();
                    checkRetriesExhausted(main);
                    onFlowFinished();
                    NfcLogQueue.getInstance().flush(main);
                });
            }else {
                // Interruption takes priority; otherwise the failure is reported as access
                // control, which also covers the case where only accessControlFailed is set.
                ErrorCode errorCode;
                if (readInterrupted)
                    errorCode = ErrorCode.READ_INTERRUPTED;
                else
                    errorCode = ErrorCode.ACCESS_CONTROL_FAILED;

                final ErrorCode ec = errorCode;
                // The work goes through runOnUiThread so the view changes run on the main thread
                // whichever thread delivered this event.
                main.runOnUiThread(() -> {
                    cancelNfc();
                    resetActivityState();
                    checkRetriesExhausted(main);
                    showError(ec);
                    NfcLogQueue.getInstance().flush(main);
                });
            }
            logger.logDebug("WRNFCFragmentBase", "documentFinished error handler done");
        }
    }

    public void setInterrupted(boolean interrupted, String error)
    {
        // Passing false clears the flag without adding a log event; passing true logs the error
        // text, or an empty text when it is null or empty.
        readInterrupted = interrupted;
        if (interrupted)
        {
            if(error !=null && !error.isEmpty())
                NfcLogQueue.getInstance().addEvent("nfcInterrupted", error);
            else
                NfcLogQueue.getInstance().addEvent("nfcInterrupted", "");
        }
    }

    /**
     * Raises the app state by one and compares it with NfcRetries; a status of -1 restarts the
     * count at 1. Example: status 2 with NfcRetries 3 gives 3, so it returns true.
     */
    protected boolean checkRetriesExhausted(MainActivity main) {
        // Counts this attempt and reports whether the retry limit is reached
        ApplicationConfigService.ApplicationConfig config = ((MainActivity) getActivity()).state.pipelineState;
        ScanResult scanResult = main.state.result;
        int maxRetries = config.NFC.NfcRetries;
        int appState = scanResult.status;
        //If status read failure -1 then start at 1
        int newAppState = appState == -1 ? 1 : appState + 1;
        ((MainActivity) getActivity()).setAppState(newAppState);
        return newAppState >= maxRetries;
    }

    /**
     * The factory is started on every resume and stopped in onPause; it is skipped after a config
     * error because it was never created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!configError)
            readIdFactory.start();
        logger.logDebug("WRNFCFragmentBase", "onResume");
    }

    @Override
    public void onCancel() {
        logger.logDebug("WRNFCFragmentBase", "Factory unavailable");
    }

    @Override
    public void onPause() {
        // Stopping the factory here pairs with starting it in onResume, and any dialog held is
        // dismissed and dropped.
        if (readIdFactory != null) {
            readIdFactory.stop();
        }
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        logger.logDebug("WRNFCFragmentBase", "onPause");
        super.onPause();
    }

    @Override
    public void onSuccess() {
        logger.logDebug("WRNFCFragmentBase", "Factory ready");
    }

    /**
     * The maximum is set before the progress, so the value is taken against the new maximum;
     * setProgress(100, 100) fills the bar.
     */
    public void setProgress(int maxStep, int currentStep) {
        progressBar.setMax(maxStep);
        progressBar.setProgress(currentStep);
        logger.logDebug("WRNFCFragmentBase", "setProgressBar");
    }

    /** This method will look for a successful authentication (AA or EAC-CA) if
     * either is present. Only one must succeed.
     */
    public void verifyAuthentication(ReadIDSession readIDSession)
    {
        // A null session throws here and lands in the catch at the end, like any other exception,
        // and nothing is changed except a short log entry.
        try {
            if (readIDSession == null) {
                throw new NullPointerException();
            }
            NFCSession caEacSession = readIDSession.getNFCSession();
            VerificationStatus verificationStatus = caEacSession.getVerificationStatus();

            final boolean isAAPresent = verificationStatus.isAAPresent();
            ApplicationConfigService.NfcConfig nfcApi = getMainActivity().state.pipelineState.NFC;
            boolean isEAC_CAPresent = false;

            // EAC-CA is counted only when the NFC config enables it; with no NFC config just AA
            // can pass, and that case is logged.
            if(nfcApi != null) {
                if (nfcApi.EnableEACCA)
                    isEAC_CAPresent = verificationStatus.isEACCAPresent();
            }
            else NfcLogQueue.getInstance().addEvent("nfcAuthentication", "Unable to get EnableEACCA flag");

            final boolean isAuthCheckRequired = isAAPresent || isEAC_CAPresent;

            boolean isAuthCheckPassed = false;
            boolean authCheckPassed;

            // AA passes when its result carries a non-empty response; when AA is absent,
            // authCheckPassed starts as false.
            if(isAAPresent) {
                ActiveAuthenticationResult aaResult = verificationStatus.getAAResult();
                if(aaResult != null && aaResult.getResponse() != null && aaResult.getResponse().length > 0) {
                    authCheckPassed = true;
                    NfcLogQueue.getInstance().addEvent("nfcAuthentication", "AA execution successful");
                    logger.logDebug("WRNFCFragmentBase", "The execution phase of AA was successful");
                }else {
                    authCheckPassed = false;
                    NfcLogQueue.getInstance().addEvent("nfcAuthentication", "AA execution NOT successful");
                    logger.logDebug("WRNFCFragmentBase", "The execution phase of AA was NOT successful");
                }

            }else {
                authCheckPassed = false;
                NfcLogQueue.getInstance().addEvent("nfcAuthentication", "AA not present");
            }

            isAuthCheckPassed = authCheckPassed;

            // A successful EAC-CA also counts as a passed check
            if (isEAC_CAPresent) {
                CAResult caResult = verificationStatus.getEACCAResult();
                if (caResult != null && caResult.getEncryptedResponse() != null) {
                    authCheckPassed = true;
                    isAuthCheckPassed = authCheckPassed;
                    NfcLogQueue.getInstance().addEvent("nfcAuthentication", "EAC-CA execution successful");
                    logger.logDebug("WRNFCFragmentBase", "The execution phase of EAC-CA was successful");
                }else{
                    NfcLogQueue.getInstance().addEvent("nfcAuthentication", "EAC-CA execution NOT successful");
                    logger.logDebug("WRNFCFragmentBase", "The execution phase of EAC-CA was NOT successful");
                }

            }else {
                NfcLogQueue.getInstance().addEvent("nfcAuthentication", "EAC-CA not present");
            }

            // With neither AA nor EAC-CA present no check is required and the flags stay
            // unchanged. Each failure raises pageIndex: from 0 to 1 sets aaRetryPending, and from
            // 1 to 2 clears it, so the second failure is reported as an ordinary error.
            if(isAuthCheckRequired) {

                if(!isAuthCheckPassed) {
                    MainActivity main = (MainActivity)getActivity();
                    main.state.result.pageIndex++;
                    if(main.state.result.pageIndex >= 2) {
                        //This is the failure of AA with no retry
                        aaRetryPending = false;
                        NfcLogQueue.getInstance().addEvent("nfcException", "AA/EAC-CA execution 2nd attempt NOT successful");
                    }
                    else{
                        //This is the failure of AA with allowed retry
                        aaRetryPending = true;
                        NfcLogQueue.getInstance().addEvent("nfcException", "AA/EAC-CA execution 1st attempt NOT successful");
                    }
                }
            }

        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", and only the first 20
            // characters are logged; a 45-character message is cut to 20.
            String errorMessage = String.valueOf(e.getMessage());
            NfcLogQueue.getInstance().addEvent("nfcError", errorMessage.substring(0, Math.min(20, errorMessage.length())));
        }
    }

    /**
     * The SOD is logged as the end of the LDS read and is later sent as group 17.
     */
    public void storeSod(byte[] sod) {
        NfcLogQueue.getInstance().addEvent("nfcEvent", "LDS Finished");
        sodData = sod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The order is: register the exit receiver, build the timer, install the certificate,
        // build the connector; the factory and the reading config are created only when the URL
        // parsed.
        super.onCreate(savedInstanceState);

        ApplicationConfigService.ApplicationConfig config = ((MainActivity)getActivity()).state.pipelineState;

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                exitReceiver, new IntentFilter("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING"));

        int nfcTimeOut = config.NFC.NfcTimeOut;

        logger.logDebug("WRNFCFragmentBase", "nfcTimeOut from DB:" + nfcTimeOut);
        // NfcTimeOut is in seconds; for example 45 gives a 45,000 ms countdown that ticks once
        // every 1,000 ms.
        nfcTimeoutTimer = new NfcTimeoutTimer((long)nfcTimeOut * 1000, 1000);

        try {
            // The certificate comes from the raw resource named wr_cert; a CertificateException is
            // logged and startup carries on.
            @RawRes int resource = getResources().getIdentifier("wr_cert", "raw", getMainActivity().getPackageName());
            InputStream raw = getResources().openRawResource(resource);
            HttpRequest.installCertificates(raw);
        }catch (CertificateException ce){
            logger.logException("WRNFCFragmentBase", ce.getMessage(), ce);
        }

        try {
            RequestConfig mc = new RequestConfig();
            mc.setBaseUrl(new URL(config.NFC.NfcServerUrl));
            mc.setAccessKey(config.NFC.NfcAccessKey);
            mrtdConnector = mc;
        } catch (MalformedURLException e) {
            logger.logException("WRNFCFragmentBase", "Malformed URL configuring MRTD connector:" + e.getMessage(), e);
            // A malformed NfcServerUrl sets configError, which blocks factory creation here,
            // factory start in onResume and scanning in startScanProcess.
            configError = true;
        }

        if(!configError) {
            readIdFactory = new SessionFactory(mrtdConnector);
            readIdFactory.addListener(this);
            nfcReader = buildReadingConfig();

            if (config.NFC.EnableEACCA) {
                logger.logDebug("WRNFCFragmentBase", "EnableEACCA");
                nfcReader.setEacCaEnabled(true);
            }
            nfcReader.setDebugMode(false);
        }
    }

    /**
     * Set only by onCreate; when true, the factory and reading config are null, so
     * startScanProcess shows the technical problem dialog instead of reading.
     */
    protected boolean configError =  false;

    /**
     * Step 1 is the document overview, step 2 the still placement picture, step 3 the animation
     * with the hint, and step 4 the reading status with progress. Any other number is only logged,
     * and the visible views are left as they are.
     */
    protected void activateStep(int stepNo) {
        logger.logDebug("WRNFCFragmentBase", "activateStep: " + stepNo);
        switch (stepNo) {
            case 1: // Shows the document overview
                if(isPassport) {
                    titleText.setText(getString(R.string.nfc_title_passport));
                    passportDoneView.setVisibility(View.VISIBLE);
                    cardDoneView.setVisibility(View.GONE);
                }else {
                    titleText.setText(getString(R.string.nfc_title_card));
                    passportDoneView.setVisibility(View.GONE);
                    cardDoneView.setVisibility(View.VISIBLE);
                }
                placePhoneView.setVisibility(View.GONE);
                phoneView.setVisibility(View.GONE);
                doneView.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                break;
            case 2: // Shows the still image of where to place the phone
                if(isPassport)
                    titleText.setText(getString(R.string.nfc_title_place_phone_on_passport));
                else
                    titleText.setText(getString(R.string.nfc_title_place_phone_on_idcard));

                placePhoneView.setVisibility(View.VISIBLE);
                if(isPassport) {
                    passportImage.setVisibility(View.VISIBLE);
                    passportGif.setVisibility(View.GONE);
                    idCardImage.setVisibility(View.GONE);
                }else{
                    passportImage.setVisibility(View.GONE);
                    passportGif.setVisibility(View.GONE);
                    idCardImage.setVisibility(View.VISIBLE);
                }

                idCardGif.setVisibility(View.GONE);
                phoneView.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                doneView.setVisibility(View.GONE);
                passportDoneView.setVisibility(View.GONE);
                cardDoneView.setVisibility(View.GONE);
                onPlacePhoneActivated();
                break;
            case 3: // Shows the animation and the hint
                if(isPassport)
                    titleText.setText(getString(R.string.nfc_title_place_phone_on_passport));
                else
                    titleText.setText(getString(R.string.nfc_title_place_phone_on_idcard));
                placePhoneView.setVisibility(View.VISIBLE);
                if(isPassport){
                    passportImage.setVisibility(View.GONE);
                    passportGif.setVisibility(View.VISIBLE);
                    idCardImage.setVisibility(View.GONE);
                    idCardGif.setVisibility(View.GONE);
                }else {
                    passportImage.setVisibility(View.GONE);
                    passportGif.setVisibility(View.GONE);
                    idCardImage.setVisibility(View.GONE);
                    idCardGif.setVisibility(View.VISIBLE);
                }
                phoneView.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                doneView.setVisibility(View.GONE);
                passportDoneView.setVisibility(View.GONE);
                cardDoneView.setVisibility(View.GONE);

                resetReadingUi();
                break;
            case 4: // Reading in progress: shows the status text and the progress bar
                resetReadingUi();
                titleText.setText(getString(R.string.nfc_title_keep_still));
                placePhoneView.setVisibility(View.VISIBLE);
                if(isPassport) {
                    // INVISIBLE rather than GONE keeps the document picture's space, so the layout
                    // does not shift while the status and the progress bar are shown.
                    passportImage.setVisibility(View.INVISIBLE);
                    passportGif.setVisibility(View.GONE);
                    idCardImage.setVisibility(View.GONE);
                }else {
                    passportImage.setVisibility(View.GONE);
                    passportGif.setVisibility(View.GONE);
                    idCardImage.setVisibility(View.INVISIBLE);
                }
                idCardGif.setVisibility(View.GONE);
                phoneView.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                doneView.setVisibility(View.GONE);
                passportDoneView.setVisibility(View.GONE);
                cardDoneView.setVisibility(View.GONE);
                break;
            default:
                logger.logError("WRNFCFragmentBase", "activateStep: invalid step:" + stepNo);
        }
    }
}
