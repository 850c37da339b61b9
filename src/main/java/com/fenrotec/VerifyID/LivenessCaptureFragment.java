/*
 * Drives the liveness capture page. A tap counts an attempt, checks the camera permission and
 * fetches tokens from the server. It then launches the external liveness activity with those
 * tokens and starts a timeout countdown. onActivityResult sorts the result into a cancel code,
 * RESULT_CANCELED, a timeout, or a finished capture that is submitted to the server with the
 * collected images. Errors go to handleLivenessError, which picks between a forced skip through
 * the max-attempts popup, page 21, or a retry message. The timer and the result handler share
 * livenessRunning under stateLock: when the countdown expires, the timer clears the flag and
 * invalidates the active token, and a result arriving afterwards counts as timed out.
 */
package com.fenrotec.VerifyID;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import api.client.BaseModel;
import api.client.ErrorResponse;
import api.client.LivenessApi;
import api.client.UnhandledRestErrorHandler;
import app.logging.LivenessLogQueue;
import app.scan.result.ScanResult;
import app.strings2.AlertDialogs;
import app.util.Logger;

import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

public class LivenessCaptureFragment extends LivenessFragment {

    private Button continueButton;
    private ProgressBar progressBar;
    /**
     * Holds the epoch milliseconds of the first token obtained since the last reset, and 0 means
     * no capture has started. It is reset only after a successful submit or a forced skip, so
     * totalTime spans repeated attempts.
     */
    private long startTime = 0;
    /**
     * Created in onCreate from the pipeline timeout. Its labels hold the tokens from the last
     * begin, or empty strings if none has run, and they are passed on to submitLiveness and
     * showSkipWarning.
     */
    private LivenessTimeoutTimer livenessTimer;
    private final Object stateLock = new Object();
    /**
     * Set true when a capture is launched and set false only by the timer's onFinish. onTick,
     * onFinish and onActivityResult read it under stateLock, and false in onActivityResult means
     * the capture timed out.
     */
    private boolean livenessRunning = false;

    /**
     * Logs the reason at level 3 and shows the max-attempts popup. Its OK logs a forced skip,
     * resets startTime and submits with the timer's labels. The image list is cleared, and the log
     * queue flushed, only when clearImageList is true.
     */
    private void showMaxAttemptsPopup(MainActivity activity, String logMessage, boolean clearImageList)
    {
        getMainActivity().logLevel3("liveness", logMessage);
        String message = getString(R.string.liveness_maxattempt);
        String title  = getString(R.string.liveness_maxattempt_title);

        AlertDialogs.showAlert(activity,
                activity.getString(R.string.btn_ok), "",
                title,
                message,
                (d, w) -> {
                    LivenessLogQueue.getInstance().addEvent("livenessForceSkipped", "");
                    if(clearImageList) {
                        activity.state.result.imageSignature.clear();
                        LivenessLogQueue.getInstance().flush(getMainActivity());
                    }
                    startTime = 0;
                    submitLiveness(livenessTimer.startLabel, livenessTimer.stopLabel);
                },
                null
        );
    }

    /**
     * continueButton and progressBar are assigned in onCreateView, so this must run after the view
     * exists. While waiting, the progress bar shows and the button is disabled.
     */
    private void setWaitState(Boolean isWaiting) {
        logger.logInfo("LivenessFragment", "setWaitState: Wait state set to " + Boolean.toString(isWaiting));
        if (isWaiting) {
            progressBar.setVisibility(View.VISIBLE);
            continueButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            continueButton.setEnabled(true);
        }
    }

    /**
     * Order matters. When livenessMaxReached() is true, the max-attempts popup comes first.
     * Otherwise, if livenessOptionalExhausted() is true, the flow goes to page 21. Only when both
     * are false is a plain message with btnText and title shown.
     */
    private void handleLivenessError(String btnText, String title, String errorMessage) {
        MainActivity activity = getMainActivity();
        // When the maximum is reached, the images are kept (false), unlike the cancel path in
        // onActivityResult. errorMessage is used only as the log text of the max-attempts popup.
        boolean imagesToClear = livenessMaxReached();
        if (imagesToClear) {
            showMaxAttemptsPopup(activity, errorMessage, false);
        } else if (livenessOptionalExhausted()) {
            activity.navigateTo(21);
        } else {
            AlertDialogs.showMessage(activity,
                    btnText, "",
                    title,
                    null,
                    null
            );
        }
    }

    /**
     * Turns the wait state off and asks the server to invalidate the given token for this session.
     * Every outcome of that call is only logged.
     */
    private void buildLinkIntent(String enrolmentToken) {
        logger.logDebug("LivenessFragment", "cancelLiveness");
        setWaitState(false);

        ScanResult scanResult = getMainActivity().state.result;
        new LivenessApi.LivenessClient(getMainActivity(), getMainActivity().state).InvalidateToken(String.valueOf(scanResult.uuid), enrolmentToken, new UnhandledRestErrorHandler<Object>(getMainActivity()) {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                super.onResponse(call, response);
                logger.logDebug("LivenessFragment", "cancelLiveness: invalidate token done");
            }

            @Override
            public void onFailure(Call<Object> call, Response<Object> response, String errorMessage, Throwable t) {
                super.onFailure(call, response, errorMessage, t);
                logger.logDebug("LivenessFragment", "onFailure: cancelLiveness failed");
            }

            @Override
            public void onUnexpectedError(Call<Object> call, Response<Object> response) {
                logger.logDebug("LivenessFragment", "cancelLiveness: invalidate token failed with unexpected response");
            }
        });
    }

    public static LivenessCaptureFragment newInstance(int page) {
        Logger.getInstance().logDebug("LivenessFragment", "create called");
        LivenessCaptureFragment fragment = new LivenessCaptureFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs one attempt. Both counters, retryCount here and resultCode through
     * incrementAttemptCount, rise before the permission check, so an attempt that only asks for
     * permission is counted too.
     */
    protected void doLiveness() {
        MainActivity activity = getMainActivity();
        ScanResult scanResult = activity.state.result;
        scanResult.imageSignature.retryCount++;

        incrementAttemptCount();
        logger.logDebug("LivenessFragment", "doLiveness called");

        // Check for the CAMERA permission
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            logger.logDebug("LivenessFragment", "doLiveness: permission not given, ask for it");
            setWaitState(false);

            LivenessLogQueue queue = LivenessLogQueue.getInstance();
            queue.addEvent("livenessStart", "Asking for permission");
            queue.flush(getMainActivity());

            // Request code 100 tags this permission request. No capture starts on this tap, and
            // the wait state is already off, so the button can be tapped again.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            newDialogHelper("Liveness capture", "enter");
            // Get liveness tokens asynchronously
            new LivenessApi.LivenessClient(activity, activity.state).GetToken(String.valueOf(scanResult.uuid), new UnhandledRestErrorHandler<LivenessApi.TokenResponse>(getMainActivity()) {
                @Override
                public void onResponse(Call<LivenessApi.TokenResponse> call, Response<LivenessApi.TokenResponse> response) {
                    super.onResponse(call, response);
                    // startTime is set only by the first token since the last reset, so a retry
                    // keeps the original start.
                    if (0 == startTime) {
                        startTime = System.currentTimeMillis();
                    }
                    // The flag is raised before the timer begins, because onTick cancels the
                    // countdown as soon as it finds the flag false.
                    synchronized (stateLock) {
                        livenessRunning = true;
                    }
                    // Starts the countdown with the enrolment token as startLabel and the verify
                    // token as stopLabel.
                    livenessTimer.begin(response.body().Token, response.body().VerifyToken);
                    LivenessLogQueue.getInstance().addEvent("livenessStart", "");

                    // Run liveness
                    logger.logDebug("LivenessFragment", "doLiveness: Starting liveness");
                    Intent i = new Intent(getActivity(), com.fenrotec.liveness.MainActivity.class);
                    i.putExtra("BASEURL", getMainActivity().state.pipelineState.Liveness.BaseUrlV2);
                    i.putExtra("ENROLTOKEN", response.body().Token);
                    i.putExtra("VERIFYTOKEN", response.body().VerifyToken);
                    i.putExtra("USERNAME", response.body().UserName);
                    i.putExtra("APIKEY", getMainActivity().state.pipelineState.Liveness.APIKey);
                    i.putExtra("SHARESCREEN", getMainActivity().state.pipelineState.ShareScreenMode);
                    // One of two certificate names is chosen by the prefix of the configured
                    // liveness base URL.
                    i.putExtra("CUSTOMCERT", getMainActivity().state.pipelineState.Liveness.BaseUrlV2.startsWith("https://idv") ? "wr_cert" : "wr_cert_liveness");

                    // A null or empty verify token gives request code 0, and any other gives 1.
                    // onActivityResult uses this code to pick the field the returned token fills:
                    // for example, VerifyToken "" gives 0, so TOKEN goes into enrolToken.
                    int requestCode = response.body().VerifyToken == null || response.body().VerifyToken.equals("") ? 0 : 1;
                    getMainActivity().logLevel3("liveness", "Starting liveness with request code of " + requestCode);

                    startActivityForResult(i, requestCode);
                }

                @Override
                public void onErrorBody(Call<LivenessApi.TokenResponse> call, ErrorResponse errorResponse) {
                    super.onErrorBody(call, errorResponse);

                    // Any error body from GetToken is handled as max attempts reached, so the
                    // capture is skipped rather than offered again.
                    getMainActivity().logLevel2("liveness", "Liveness GetToken returned validation error and max attempts hit, skipping liveness");

                    setWaitState(false);

                    LivenessLogQueue queue = LivenessLogQueue.getInstance();
                    queue.addEvent("livenessSkipped", "Max token attempts reached");

                    // startTime is still 0 if no token was ever obtained, and then totalTime is 0
                    // instead of the whole epoch time.
                    scanResult.imageSignature.totalTime = startTime == 0 ? 0 : (int) (System.currentTimeMillis() - startTime);

                    String message = getString(R.string.liveness_maxattempt);
                    String title  = getString(R.string.liveness_maxattempt_title);

                    AlertDialogs.showAlert(activity,
                            activity.getString(R.string.btn_ok), "",
                            title,
                            message,
                            (d, w) -> {
                                startTime = 0;
                                queue.addEvent("livenessForceSkipped", "");
                                // The labels come from the last begin: an earlier attempt's tokens
                                // if one ran, otherwise empty strings.
                                submitLiveness(livenessTimer.startLabel, livenessTimer.stopLabel);
                            },
                            null
                    );
                }

                @Override
                public void onFailure(Call<LivenessApi.TokenResponse> call, Response<LivenessApi.TokenResponse> response, String errorMessage, Throwable t) {
                    super.onFailure(call, response, errorMessage, t);
                    // On onFailure only the button is re-enabled; the attempt has already been
                    // counted.
                    setWaitState(false);
                }

                @Override
                public void onUnexpectedError(Call<LivenessApi.TokenResponse> call, Response<LivenessApi.TokenResponse> response) {
                    // The HTTP status code goes into the log text handed to handleLivenessError.
                    String errorMessage = "Liveness GetToken returned unexpected error " + response.code();
                    setWaitState(false);
                    handleLivenessError(activity.getString(R.string.try_again), getString(R.string.liveness_error_title), errorMessage);
                }
            });
        }
    }

    protected void incrementAttemptCount() {
        MainActivity activity = getMainActivity();
        ScanResult scanResult = activity.state.result;
        scanResult.resultCode++;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logger.logDebug("LivenessFragment", "onCreateView called");

        MainActivity activity = getMainActivity();
        View v = inflater.inflate(R.layout.fragment_liveness, container, false);

        this.continueButton = (Button) v.findViewById(R.id.liveness_continue_button);
        this.progressBar = (ProgressBar) v.findViewById(R.id.liveness_progress);

        // The page starts idle, with the progress bar hidden and the button enabled.
        setWaitState(false);

        this.continueButton.setOnClickListener(view -> {
            logger.logInfo("LivenessFragment", "onClick: Starting liveness");
            setWaitState(true);
            doLiveness();
        });

        View allowMissing = v.findViewById(R.id.liveness_collapsible_section_header);
        allowMissing.setOnClickListener(view -> {
            // Only the listener paired with the skip text is set. It opens showSkipWarning with
            // the timer's current labels and an empty reason, while the continue button has no
            // listener.
            AlertDialogs.showAlert(activity,
                    getString(R.string.continue_button_text),
                    getString(R.string.liveness_skip_button),
                    "",
                    getString(R.string.liveness_alert_content),
                    null,
                    (d, w) -> {
                        showSkipWarning(livenessTimer.startLabel, livenessTimer.stopLabel, "");
                    }
            );
        });

        TextView optionalContent = v.findViewById(R.id.liveness_optional_subtitle);
        // Underlines the subtitle through its Paint, so the string needs no markup.
        optionalContent.getPaint().setUnderlineText(true);


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.logDebug("LivenessFragment", "onActivityResult called");
        // The countdown is cancelled first, so onFinish cannot fire while the result is being
        // handled. A timeout that already fired has left livenessRunning false, which is checked
        // below.
        livenessTimer.cancel();
        super.onActivityResult(requestCode, resultCode, data);
        // The liveness activity sets no result for code 0 (RESULT_CANCELED), so data is null then.
        String logMsg = data != null ? data.getStringExtra("LogMessage") : null;
        getMainActivity().logLevel3("liveness", "jalleLor: " + logMsg);

        MainActivity activity = getMainActivity();
        ScanResult scanResult = activity.state.result;

        logger.logInfo("LivenessFragment", "Liveness result code: " + resultCode);

        // Result code 9001 is logged as livenessCancelled. It leads to the max-attempts popup,
        // with images cleared, only when livenessMaxReached() is true.
        if (resultCode == 9001) {
            LivenessLogQueue.getInstance().addEvent("livenessCancelled", "");
            setWaitState(false);
            if (livenessMaxReached()) {
                showMaxAttemptsPopup(activity, "Liveness returns cancelled and max attempts hit, skipping liveness", true);
            } else {
                // Below the maximum, the cancel is only flushed to the log, and the user may tap
                // Continue again.
                LivenessLogQueue.getInstance().flush(getMainActivity());
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            setWaitState(false);
            // handleLivenessError chooses between the max-attempts popup, page 21, and an OK
            // message titled with the cancelled warning.
            handleLivenessError(activity.getString(R.string.btn_ok),
                    activity.getString(R.string.liveness_cancelled_content_warning),
                    "Liveness returned unexpected result code, and max attempts hit, skipping");
        } else {
            LivenessApi.LivenessClient livenessClient = new LivenessApi.LivenessClient(activity, activity.state);
            String uuid = String.valueOf(activity.state.result.uuid);
            String token = data.getStringExtra("TOKEN");
            String userName = data.getStringExtra("username");
            String errorMessage = data.getStringExtra("FAILREASON");

            logger.logInfo("LivenessFragment", "Liveness result error message: " + errorMessage);

            boolean timedOut;
            synchronized (stateLock) {
                // False here means onFinish has already run, so the countdown expired while the
                // capture was still open.
                timedOut = livenessRunning == false;
            }
            // The liveness activity hands the SDK's reason back as "Message: " + reason.
            if ((errorMessage != null && errorMessage.equals("Message: TIMEOUT")) || timedOut) {
                setWaitState(false);
                handleLivenessError(activity.getString(R.string.try_again), getString(R.string.liveness_error_title), "Liveness timed out and max attempts hit, skipping liveness");
            } else {
                LivenessLogQueue queue = LivenessLogQueue.getInstance();
                // A non-empty FAILREASON is logged as livenessError with the result code in front;
                // for example, code 3 and reason X give "3-X". Otherwise livenessFinish is logged
                // with the code alone.
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    queue.addEvent("livenessError", resultCode + "-" + errorMessage);
                } else {
                    queue.addEvent("livenessFinish", Integer.toString(resultCode));
                }
                queue.flush(getMainActivity());

                // startTime was set by the first token since the last reset, so this covers every
                // attempt since then. For example, a start at 10,000 ms and a result at 55,000 ms
                // give 45,000.
                scanResult.imageSignature.totalTime = (int) (System.currentTimeMillis() - startTime);

                String enrolmentToken = "";
                String verifyToken = "";
                // The request code set at launch decides which field the returned token fills, and
                // the other field stays empty.
                if (requestCode == 0) {
                    enrolmentToken = token;
                } else {
                    verifyToken = token;
                }

                getMainActivity().logLevel3("liveness", "Submitting liveness record");
                LivenessApi.LivenessInput input = new LivenessApi.LivenessInput();
                // The activity's result code is sent as a string, together with both tokens, the
                // user name and the failure reason.
                input.result = String.valueOf(resultCode);
                input.enrolToken = enrolmentToken;
                input.verifyToken = verifyToken;
                input.userName = userName;
                input.errorMessage = errorMessage;
                livenessClient.SubmitLiveness(uuid,
                        input,
                        false,
                        scanResult.imageSignature,
                        new UnhandledRestErrorHandler<BaseModel>(getMainActivity()) {
                            @Override
                            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                                super.onResponse(call, response);

                                logger.logDebug("LivenessFragment", "onActivityResult: liveness returned");
                                // Only the OK of the success message clears the images, resets
                                // startTime and moves to page 22. The wait state is switched off
                                // straight away, without waiting for that OK.
                                AlertDialogs.showMessage(getActivity(),
                                        getString(R.string.btn_ok),
                                        null,
                                        getString(R.string.liveness_successpopup_title),
                                        (di, which) -> {
                                            scanResult.imageSignature.clear();
                                            startTime = 0;
                                            getMainActivity().navigateTo(22);
                                        },
                                        null
                                );
                                setWaitState(false);
                            }

                            @Override
                            public void onErrorBody(Call<BaseModel> call, ErrorResponse errorResponse) {
                                super.onErrorBody(call, errorResponse);
                                setWaitState(false);
                                // A validation error on submit goes through the same choice as the
                                // other errors: max-attempts popup, page 21, or a retry message.
                                handleLivenessError(
                                        activity.getString(R.string.try_again),
                                        activity.getString(R.string.liveness_error_title),
                                        "Liveness service returned validation error, and max attempts hit, skipping");
                            }

                            @Override
                            public void onFailure(Call<BaseModel> call, Response<BaseModel> response, String errorMessage, Throwable t) {
                                super.onFailure(call, response, errorMessage, t);
                                setWaitState(false);
                                getMainActivity().logLevel1("liveness", "Liveness service call failed");

                                // On a call failure, no popup is shown. The flow moves to page 21
                                // only when livenessOptionalExhausted() is true, otherwise the
                                // user stays here with the button enabled.
                                if (livenessOptionalExhausted()) {
                                    getMainActivity().navigateTo(21);
                                }
                            }

                            @Override
                            public void onUnexpectedError(Call<BaseModel> call, Response<BaseModel> response) {
                                setWaitState(false);
                                String em = "Liveness SubmitLiveness returned unexpected error " + response.code();
                                handleLivenessError(activity.getString(R.string.try_again), getString(R.string.liveness_error_title), em);
                            }
                        }
                );
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        logger.logDebug("LivenessFragment", "onCreate called");
        super.onCreate(bundle);
        int livenessTimeOut = getMainActivity().state.pipelineState.Liveness.LivenessTimeOut;
        // The timeout is configured in seconds. Multiplying by 1000L gives milliseconds as a long,
        // with one tick per second; for example, 30 gives a 30,000 ms countdown.
        livenessTimer = new LivenessTimeoutTimer(livenessTimeOut * 1000L, 1000);
    }

    public class LivenessTimeoutTimer extends CountDownTimer
    {
        String startLabel = "";
        String stopLabel = "";
        String activeLabel = "";

        public LivenessTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Stores both labels and picks the active one: the stop label when it is non-empty,
         * otherwise the start label. For example, begin("a", "") makes "a" active and begin("a",
         * "b") makes "b" active. The countdown is then started.
         */
        public void begin(String startLabel, String stopLabel)
        {
            this.startLabel = startLabel;
            this.stopLabel = stopLabel;

            activeLabel = startLabel;
            if (stopLabel != null && !stopLabel.equals("")) {
                activeLabel = stopLabel;
            }

            this.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Cancels the countdown as soon as livenessRunning reads false.
            synchronized(stateLock) {
                if (!livenessRunning) {
                    this.cancel();
                }
            }
            // Remaining seconds are rounded down; for example, 29,999 ms logs 29.
            logger.logDebug("LivenessTimeoutTimer", "onTick remaining:" + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            logger.logDebug("LivenessTimeoutTimer", "onFinish");

            synchronized(stateLock) {
                // Acts only while a capture is still running. Clearing the flag makes the result
                // that arrives later count as timed out, and the active token is invalidated on
                // the server.
                if (livenessRunning) {
                    logger.logDebug("onFinish", "Liveness scan is running, cancelling liveness");
                    livenessRunning = false;
                    LivenessLogQueue.getInstance().addEvent("livenessTimeOut", "");
                    buildLinkIntent(activeLabel);
                }
            }
        }
    }


}
