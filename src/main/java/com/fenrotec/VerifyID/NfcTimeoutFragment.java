/*
 * Shows the NFC error screen after a chip read fails and decides what the user can do next: try
 * again, re-scan the document, or skip the chip step. initSdks compares the retry count in the
 * scan result with the configured NFC retry limit to set retriesExhausted. buildHelpIntent then
 * picks the title, body and link texts from the stored error code and that flag, and also sets
 * showRescan. The try-again button reads showRescan and isEligible to choose the next screen,
 * while the skip button asks for confirmation and then submits an empty chip result before moving
 * on to liveness or selfie. onCreateView must bind views and set isEligible before onStart runs
 * initSdks and buildHelpIntent.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.client.ApplicationConfigService;
import api.client.ErrorResponse;
import api.client.NfcApi;
import api.client.RestErrorHandler;
import app.strings.BaseActivity;
import app.logging.NfcLogQueue;
import app.scan.result.ScanResult;
import app.strings2.AlertDialogs;
import app.verifyid.error.ErrorCode;
import app.util.TextUtil;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

public class NfcTimeoutFragment extends BaseFragment {

    Button skipButton;
    Button tryAgainButton;
    TextView contentText;
    TextView titleText;
    TextView linkText;
    ImageView importantIcon;
    TextView skipContentText;
    /**
     * Default limit, replaced by the configured NFC retry count in initSdks.
     */
    int maxRetries = 2;
    /**
     * True once the attempt count reaches maxRetries; it drives the skip notice and the link
     * choice in buildHelpIntent.
     */
    boolean retriesExhausted = false;
    /**
     * Set by buildHelpIntent and read by the try-again click handler to choose between the re-scan
     * screens and the NFC screen.
     */
    boolean showRescan = false;
    /**
     * Copied from the scan result's hasChip flag in onCreateView; false selects the card-specific
     * text and the ID card re-scan screen.
     */
    boolean isEligible;

    private void buildHelpIntent() {
        // Get error reason for debugging purposes.
        ErrorCode error = getMainActivity().getSelectedDocument();
        // The error code comes from getSelectedDocument, and anything other than NO_ERROR is
        // logged before the texts are chosen.
        if (error != ErrorCode.NO_ERROR) {
            // log error.
            logger.error("NFCTimeOutFragment", "NFC Scan Error: " + error);
        }
        // Default error messages
        titleText.setText(R.string.nfc_timeout_title);
        // Title and link are reset on each call so texts from an earlier error don't linger;
        // contentText is not reset, so the default case keeps whatever it already shows, with an
        // empty link.
        linkText.setText("");

        // Modify messages and define actions based on the error received.
        SpannableString html;
        boolean documentRescan = false;
        boolean connectionRescan = false;

        // Timeout, AA and submit failures offer try again; BAC input errors and access control
        // failures offer re-scan; a read interruption gets its own title; missing NFC shows a link
        // only after retries run out.
        switch (error) {
            case NFC_TIMED_OUT_MAX_ATTEMPTS:
            case NFC_TIMED_OUT:
            case AA_CHECK_FAILED:
            case API_SUBMIT_FAILED:
                // Exhausted retries take priority over ineligibility: when both are true, the
                // generic content and the skip notice are shown, not the card-specific text.
                if (retriesExhausted) {
                    // State when all retries have been exhausted.
                    contentText.setText(buildContentText());
                    html = linkText(getString(R.string.nfc_error_TryAgainhtml),
                            getString(R.string.nfc_error_string_to_link));
                    linkText.setText(html);
                    linkText.setMovementMethod(LinkMovementMethod.getInstance());
                    showSkipContent(true);
                } else if (!isEligible) {
                    // State when card will not work.
                    contentText.setText(R.string.nfc_error_read_interrupted_card);
                    html = linkText(getString(R.string.nfc_error_interrupted_TryAgainhtml),
                            getString(R.string.nfc_error_string_to_link));
                    linkText.setText(html);
                    linkText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // Try again link
                    contentText.setText(buildContentText());
                    html = linkText(getString(R.string.nfc_error_TryAgainhtml),
                            getString(R.string.nfc_error_string_to_link));
                    linkText.setText(html);
                    linkText.setMovementMethod(LinkMovementMethod.getInstance());
                }

                break;
            case BAC_INPUT_PARAM_NULL:
            case BAC_INPUT_PARAM_EMPTY:
            case BAC_INPUT_PARAM_NO_GOOD:
                // Default error string.
                contentText.setText(buildContentText());
                html = linkText(getString(R.string.nfc_error_Rescanhtml),
                        getString(R.string.nfc_error_string_to_link));
                // Either rescan flag switches the title and button to re-scan after the switch;
                // the two flags are set by different cases but treated alike.
                documentRescan = true;
                linkText.setText(html);
                linkText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case ACCESS_CONTROL_FAILED:
                // Default error string.
                contentText.setText(buildContentText());
                html = linkText(getString(R.string.nfc_error_Rescanhtml),
                        getString(R.string.nfc_error_string_to_link));
                connectionRescan = true;
                linkText.setText(html);
                linkText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case READ_INTERRUPTED:
                contentText.setText(R.string.nfc_error_ReadInterrupted);
                titleText.setText(R.string.nfc_readinterrupted_title);
                if (retriesExhausted) {
                    html = linkText(getString(R.string.nfc_error_interrupted_TryAgainhtml),
                            getString(R.string.nfc_error_string_to_link));
                    showSkipContent(true);
                } else {
                    html = linkText(getString(R.string.nfc_error_TryAgainhtml),
                            getString(R.string.nfc_error_string_to_link));
                }
                linkText.setText(html);
                linkText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case DEVICE_HAS_NO_NFC:
                contentText.setText(R.string.dialog_nfc_not_enabled_message);
                // If retries are not exhausted, this case leaves the link empty from the reset
                // above.
                if (retriesExhausted) {
                    html = linkText(getString(R.string.nfc_error_TryAgainhtml),
                            getString(R.string.nfc_error_string_to_link));
                    linkText.setText(html);
                    linkText.setMovementMethod(LinkMovementMethod.getInstance());
                    showSkipContent(true);
                }
                break;
            default:
                // Default error string.
                break;
        }
        // Example: ACCESS_CONTROL_FAILED sets connectionRescan, so showRescan is true, the button
        // reads re-scan, and a tap leads to screen 3 or 12.
        showRescan = documentRescan || connectionRescan;
        if (showRescan) {
            titleText.setText(R.string.nfc_rescan_title);
            tryAgainButton.setText(R.string.nfc_Re_scan);
        }
    }

    private void initSdks() {
        BaseActivity activity = getMainActivity();
        ApplicationConfigService.ApplicationConfig config = activity.state.pipelineState;
        // Reads the configured retry limit, overwriting the field default of 2.
        maxRetries = config.NFC.NfcRetries;
        logger.debug("NFCTimeOutFragment", "nfcNumRetries: " + maxRetries);

        // The result's status field is used as the count of attempts made so far.
        int retryAttempts = activity.state.result.status;
        logger.debug("NFCTimeOutFragment", "retryAttempts: " + retryAttempts);

        // Example: with NfcRetries 2, a status of 2 or more gives true and a status of 1 gives
        // false.
        retriesExhausted = retryAttempts >= maxRetries;
        // if there are no more attempt to be made, show skip button
        if (config.NFC.NfcOptional && retriesExhausted) {
            // The skip button becomes visible only when NFC is optional and retries are exhausted;
            // buildHelpIntent shows the skip notice for exhausted retries without checking
            // NfcOptional.
            showSkipContent(true);
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    private Spannable buildContentText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // Phone numbers in the content string are turned into links, then appended to a builder so
        // the method returns a new Spannable.
        Spannable contentText = TextUtil.linkifyPhones(
                getString(R.string.nfc_content_text), getActivity()
        );
        sb.append(contentText);

        return sb;
    }

    private void submitSkip() {
        final BaseActivity activity = getMainActivity();
        // Both buttons stay disabled until one of the callbacks below clears the wait state, so a
        // second skip or retry can't start mid-request.
        setWaitState(true);
        logger.debug("NFCTimeOutFragment", "onClick: Replacing NFCTimeOutFragment with SelfieInstructionFragment");

        final ScanResult scanResult = activity.state.result;

        NfcLogQueue logQueue = NfcLogQueue.getInstance();
        // The skip event is queued and flushed before the submit request starts, independent of
        // how that request ends.
        logQueue.addEvent("nfcSkipped", "");
        logQueue.flush(getMainActivity());

        String uuid = String.valueOf(scanResult.uuid);

        NfcApi.NfcClient client = new NfcApi.NfcClient(activity, activity.state);
        // Submits an empty PassportData together with the back image; the call is asynchronous and
        // the callbacks below run when it ends.
        client.SubmitAsync(uuid, new NfcApi.PassportData(), true, scanResult.imageBack, new RestErrorHandler<Object>(getMainActivity()) {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                super.onResponse(call, response);
                setWaitState(false);
                // continue with the liveness or the selfie explanation
                if (getMainActivity().state.result.isGenuine) {
                    getMainActivity().navigateTo(20);
                } else {
                    getMainActivity().navigateTo(22);
                }
            }

            @Override
            public void onErrorBody(Call<Object> call, ErrorResponse errorResponse) {
                super.onErrorBody(call, errorResponse);
                // On an error body or a failure, the base handler runs first, then the buttons are
                // re-enabled and the user stays on this screen.
                setWaitState(false);
            }

            @Override
            public void onFailure(Call<Object> call, Response<Object> response, String message, Throwable throwable) {
                super.onFailure(call, response, message, throwable);
                setWaitState(false);
            }
        });
    }

    private void setWaitState(Boolean enabled) {
        logger.info("NFCTimeOutFragment", "setWaitState: Wait state set to " + Boolean.toString(enabled));
        // The buttons take the inverse of the flag, so true disables both skip and try again; the
        // Boolean parameter is unboxed and must not be null.
        this.skipButton.setEnabled(!enabled);
        this.tryAgainButton.setEnabled(!enabled);
    }

    private void bindViews(View view) {
        this.contentText = view.findViewById(R.id.nfc_content);
        this.titleText = view.findViewById(R.id.nfc_title);
        this.linkText = view.findViewById(R.id.nfc_content2);
        this.importantIcon = view.findViewById(R.id.nfc_timeout_important);
        this.skipContentText = view.findViewById(R.id.nfc_timeout_skip_content);
        this.skipButton = view.findViewById(R.id.nfcTimeoutSkipButton);
        this.tryAgainButton = view.findViewById(R.id.nfcTryAgainButton);
    }

    public static NfcTimeoutFragment newInstance(int screen) {
        NfcTimeoutFragment fragment = new NfcTimeoutFragment();
        Bundle args = new Bundle();
        args.putInt("page", screen);
        fragment.setArguments(args);
        return fragment;
    }

    private void showSkipContent(boolean state) {
        logger.info("NFCTimeOutFragment", "showSkipContent: state set to " + Boolean.toString(state));
        // GONE rather than INVISIBLE, so the notice takes no layout space while hidden.
        this.importantIcon.setVisibility(state ? View.VISIBLE : View.GONE);
        this.skipContentText.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nfctime_out, container, false);

        // Views must be bound before the text and visibility calls below, which use the fields
        // directly.
        bindViews(view);

        // set default message
        SpannableString html = linkText(getString(R.string.nfc_error_TryAgainhtml),
                getString(R.string.nfc_error_string_to_link));
        // Default try-again link, shown until buildHelpIntent replaces it in onStart.
        linkText.setText(html);
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        showSkipContent(false);

        final MainActivity mainActivity = ((MainActivity) getActivity());

        ScanResult scanResult = mainActivity.state.result;
        // isEligible must be set here because buildHelpIntent reads it in onStart.
        this.isEligible = scanResult.hasChip;

        this.skipButton.setOnClickListener(v -> {
            // Skipping asks for confirmation first; only the positive button calls submitSkip, and
            // the cancel button has no listener.
            AlertDialogs.showAlert(
                    mainActivity,
                    mainActivity.getString(R.string.continue_button_text),
                    mainActivity.getString(R.string.cancel),
                    mainActivity.getString(R.string.nfc_skip_warning_title),
                    mainActivity.getString(R.string.nfc_skip_warning_content),
                    (dialog, which) -> {
                        submitSkip();
                    },
                    null
            );
        });

        // Sets retriesExhausted and the skip button visibility now; onStart repeats this so the
        // values are refreshed each time the screen starts.
        initSdks();

        this.tryAgainButton.setOnClickListener(v -> {
            logger.debug("NFCTimeOutFragment", "onClick: Replacing NFCTimeOutFragment with NFCReadingFragment");
            int navPage;
            if (showRescan) {
                // Re-scan goes to screen 3 (Passport MRZ scan explanation) when the result has a
                // chip, else to 12 (ID card mrz side explanation); a plain retry goes to 18 (NFC
                // explanation), per ScreenTitles.
                navPage = this.isEligible ? 3 : 12;
            } else {
                navPage = 18;
            }
            mainActivity.navigateTo(navPage);
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.debug("NFCTimeOutFragment", "onStart: Update state");
        // initSdks must run before buildHelpIntent because the chosen texts depend on
        // retriesExhausted.
        this.initSdks();
        buildHelpIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
