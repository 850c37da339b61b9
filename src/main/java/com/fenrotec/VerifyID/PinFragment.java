/*
 * Collects the PIN the user received, checks it with the server, and moves on to the NFC, liveness
 * or selfie screen. The continue button sends input of six or more characters to PinService; on
 * success the returned tokens are applied and proceedAfterPin picks the next screen, while a
 * rejected PIN opens a dialog offering a new one. A link lets the user ask for another code:
 * outside the new-UAN flow chosen by isNewUanFlow the PIN is resent, and inside it the user is
 * sent to the contact phone screen. setWaitState ties the progress bar, continue button, input and
 * link together while each request runs.
 */
package com.fenrotec.VerifyID;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.fenrotec.resources.customViews.PINEditText;

import api.client.BaseModel;
import api.client.ErrorResponse;
import api.client.PinService;
import api.client.RestErrorHandler;
import app.strings.BaseActivity;
import app.scan.result.ScanResult;
import app.scan.result.ScanSession;
import app.strings2.AlertDialogs;
import app.util.NfcUtils;
import app.util.TextUtil;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

public class PinFragment extends BaseFragment {

    private PINEditText pinInput;
    private Button continueButton;
    private ProgressBar progressBar;
    private TextInputLayout pinLayout;
    private TextView titleText;
    private TextView linkText;

    /**
     * Only clears the PIN input; it is called after failures, dialogs and incomplete submissions
     * so the user starts a fresh entry, and once the watcher is attached the clear also raises the
     * empty-PIN error.
     */
    private void buildHelpIntent() {
        this.pinInput.setText("");
    }

    /**
     * Only picks the next screen: 20 (Liveness explanation) when the result is genuine, else 22
     * (Selfie explanation).
     */
    private int initSdks() {
        MainActivity activity = getMainActivity();
        ScanResult scanResult = activity.state.result;

        int navPage;
        if (scanResult.isGenuine) {
            // Liveness explanation
            navPage = 20;
        } else {
            // Selfie explanation
            navPage = 22;
        }
        return navPage;
    }

    private boolean isNewUanFlow() {
        ScanResult result = getMainActivity().state.result;
        // Example: isValid false and isExpired true gives false, the only combination that keeps
        // the resend flow.
        return result.isValid || !result.isExpired;
    }


    private void proceedAfterPin() {
        final MainActivity activity = getMainActivity();

        // When the session already records an error, the NFC step is skipped and the next screen
        // comes from initSdks.
        if (activity.state.hasError) {
            activity.navigateTo(initSdks());
        } else {
            // Otherwise the device NFC state decides: unavailable NFC skips to liveness or selfie,
            // while both disabled and enabled go to screen 18 (NFC explanation).
            NfcUtils.checkNfcState(activity, new NfcUtils.NfcStateListener() {
                @Override
                public void onNfcUnavailable() {
                    activity.navigateTo(initSdks());
                }

                @Override
                public void onNfcDisabled() {
                    // NFC explanation
                    activity.navigateTo(18);
                }

                @Override
                public void onNfcEnabled() {
                    activity.navigateTo(18);
                }
            });
        }
    }

    private boolean isPinEmpty() {
        return this.pinInput.length() == 0;
    }

    private boolean isPinComplete() {
        // Complete means six or more characters; the continue handler checks this before sending
        // any request.
        return this.pinInput.length() >= 6;
    }

    @Override
    protected int getSessionTimeout(ScanSession scanSession) {
        // Uses the session's SessionTimeoutPIN setting as this screen's timeout.
        return scanSession.pipelineState.SessionTimeoutPIN;
    }

    private void requestNewPin() {
        final BaseActivity activity = getMainActivity();
        final ScanResult result = activity.state.result;
        PinService.PinClient client = new PinService.PinClient(activity, activity.state);

        String uuid = String.valueOf(activity.state.result.uuid);
        // Sends the uuid, last name, nationality and the isValid flag; the wait state is raised
        // before the asynchronous call and lowered in each of the three callbacks.
        Boolean isValid = activity.state.result.isValid;

        setWaitState(true);
        client.RequestPinAsync(uuid, result.lastName, result.nationality, isValid, new RestErrorHandler<BaseModel>(getMainActivity()) {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                super.onResponse(call, response);
                logger.info("PINFragment", "onClick: resent pin for new UAN");
                setWaitState(false);
                enableContinue();
            }

            @Override
            public void onErrorBody(Call<BaseModel> call, ErrorResponse errorResponse) {
                super.onErrorBody(call, errorResponse);
                // A server error body shows an alert whose message has its phone numbers turned
                // into links; the dialog buttons have no actions.
                String errorTitle = PinFragment.this.getString(R.string.serverError_title);
                Spannable errorMessage = TextUtil.linkifyPhones(
                        activity.getString(R.string.serverError_message), activity
                );
                AlertDialogs.showAlert(activity, activity.getString(R.string.btn_ok), "", errorTitle, errorMessage, null, null);
                setWaitState(false);
            }

            @Override
            public void onFailure(Call<BaseModel> call, Response<BaseModel> response, String message, Throwable throwable) {
                super.onFailure(call, response, message, throwable);
                setWaitState(false);
                enableContinue();
            }
        });
    }

    private void enableContinue() {
        continueButton.setEnabled(true);
    }

    private void setupPinWatcher() {
        // Continue is enabled at setup and after every text change, whatever the length;
        // completeness is checked only on click.
        enableContinue();

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int count, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field shows the incomplete-PIN error, and any text clears it.
                enableContinue();
                // If the edit text is empty show an error
                showPinError(isPinEmpty());
            }
        };

        this.pinInput.addTextChangedListener(textWatcher);
    }

    private void setupLinkText() {
        String linkContent = getString(R.string.pin_link_content);
        // The new-UAN flow uses the newUAN link text; otherwise the default link text is used.
        String newUanLinkContent = isNewUanFlow() ? getString(R.string.pin_link_content_newUAN) : linkContent;

        linkText.setTextColor(requireContext().getColor(R.color.linkColor));
        linkText.setPaintFlags(linkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkText.setOnClickListener((View v) -> {
            // The flow is re-evaluated on each tap, not fixed when the link was set up.
            if(isNewUanFlow()) {
                showNewUanDialog();
            } else {
                showGetAnotherCodeDialog();
            }
        });

        linkText.setText(newUanLinkContent);
        showPinError(false);
        // Runs from onStart, so the error is cleared and the keyboard shown each time the screen
        // starts.
        showKeyboard(this.pinInput);
    }


    private void showGetAnotherCodeDialog() {
        AlertDialogs.showMessage(getActivity(),
                getString(R.string.pin_alert_get_another_code_button_text),
                getString(R.string.pin_alert_wait_button_text),
                getString(R.string.pin_alert_title),
                (a, b) -> {
                    // Both buttons clear the input; only the get-another-code button resends, with
                    // userInitiated true so a confirmation dialog follows a successful resend.
                    buildHelpIntent();
                    resendPin(true);
                },
                (a, b) -> {
                    buildHelpIntent();
                    // Clears the error that the input clear just raised through the text watcher;
                    // the order matters.
                    this.pinLayout.setError(null);
                }
        );
    }

    private void showPinSentDialog() {
        AlertDialogs.showAlert(
                getActivity(),
                getString(R.string.btn_ok),
                null,
                getString(R.string.pin_newPinSent_title),
                getString(R.string.pin_newPinSent),
                null,
                null
        );
    }

    private void showNewUanDialog() {
        final MainActivity activity = getMainActivity();

        // The positive button opens screen 16 (Contact phone in ScreenTitles) instead of
        // requesting a code; the wait button clears the input and then the error that the clear
        // raises.
        AlertDialogs.showAlert(activity,
                getString(R.string.pin_alert_get_another_code_button_text),
                getString(R.string.pin_alert_wait_button_text),
                getString(R.string.pin_alert_title),
                getString(R.string.pin_alert_newUAN_body),
                (a, b) -> {
                    // Contact phone
                    activity.showFragment(16, true, false);
                },
                (a, b) -> {
                    buildHelpIntent();
                    this.pinLayout.setError(null);
                }
        );
    }

    private void showWrongPinDialog() {
        AlertDialogs.showAlert(
                getActivity(),
                getString(R.string.btn_getNewPIN),
                null,
                getString(R.string.pin_wrong_title),
                getString(R.string.pin_wrong),
                (a, b) -> {
                    // The wait state is raised here; requestNewPin and resendPin raise it again
                    // and lower it in their callbacks.
                    setWaitState(true);
                    if (isNewUanFlow()) {
                        requestNewPin();
                    } else {
                        // With userInitiated false, no "new PIN sent" dialog follows this resend.
                        resendPin(false);
                    }
                },
                null
        );
    }

    private void validatePin() {
        final BaseActivity activity = getMainActivity();
        ScanSession state = activity.state;
        PinService.PinClient client = new PinService.PinClient(activity, state);
        String userPin = pinInput.getText().toString();

        // The PIN is checked against the result's uuid, and the callbacks run when the
        // asynchronous call ends.
        client.ValidatePinAsync(String.valueOf(state.result.uuid), userPin, new RestErrorHandler<PinService.TokenResponse>(getMainActivity()) {
            @Override
            public void onResponse(Call<PinService.TokenResponse> call, Response<PinService.TokenResponse> response) {
                super.onResponse(call, response);
                logger.info("PINFragment", "on200Response: PINFragment 200 response");
                hideKeyboard();
                setWaitState(false);
                // applyTokens receives the session before proceedAfterPin reads hasError from it
                // to choose the next screen.
                applyTokens(response.body(), getMainActivity().state);
                proceedAfterPin();
            }

            @Override
            public void onErrorBody(Call<PinService.TokenResponse> call, ErrorResponse errorResponse) {
                super.onErrorBody(call, errorResponse);
                logger.info("PINFragment", "on422Response: PINFragment wrong PIN");
                buildHelpIntent();
                setWaitState(false);
                // An error body is treated as a wrong PIN: the input is cleared, the wait state
                // lowered, and the get-new-PIN dialog shown.
                showWrongPinDialog();
            }

            @Override
            public void onFailure(Call<PinService.TokenResponse> call, Response<PinService.TokenResponse> response, String message, Throwable throwable) {
                super.onFailure(call, response, message, throwable);
                // A failure clears the input and re-enables the controls without a dialog here;
                // the base handler runs first.
                buildHelpIntent();
                logger.info("PINFragment", "onFailure: PINFragment PIN failure");
                setWaitState(false);
            }
        });
    }

    /**
     * @param enabled Used to set the waiting state of the continue button
     */
    private void setWaitState(Boolean enabled) {
        logger.info("PINFragment", "setWaitState: Wait state set to " + Boolean.toString(enabled));
        // While waiting, the input and the link are also blocked, so the user can't change the PIN
        // or open a code dialog mid-request.
        if(enabled) {
            // progress circle is on, disable continue and show the progress circle
            this.progressBar.setVisibility(View.VISIBLE);
            this.continueButton.setEnabled(false);
        } else {
            // hide the progress bar, and enable the continue button
            this.progressBar.setVisibility(View.GONE);
            this.continueButton.setEnabled(true);
        }

        this.pinInput.setEnabled(!enabled);
        this.linkText.setClickable(!enabled);
    }

    private void setPhoneTitle(ScanSession state) {
        String phoneNumber = state.result.nationality;
        // A null or empty value falls back to the pin_empty_phone string before it fills the
        // title's format placeholder.
        if(phoneNumber == null || phoneNumber.isEmpty()) {
            phoneNumber = getString(R.string.pin_empty_phone);
        }

        String title = getString(R.string.pin_title);
        // The pin_title string must hold a format specifier for the value; String.format uses the
        // default locale.
        titleText.setText(String.format(title, phoneNumber));
    }

    public static PinFragment newInstance(int screen) {
        PinFragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putInt("page", screen);
        fragment.setArguments(args);
        return fragment;
    }

    // Fragment-specific implementation of shouldSkipCheck
    @Override
    public boolean shouldSkipCheck(){
        // False here, and onCreateView passes this value to the action bar, so the up arrow is
        // turned off on this screen.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);

        this.pinInput = view.findViewById(R.id.pin_pinView);
        this.continueButton = view.findViewById(R.id.pin_continue_button);
        this.progressBar = view.findViewById(R.id.pin_progress);
        this.pinLayout = view.findViewById(R.id.pin_layout);
        this.titleText = view.findViewById(R.id.pin_content_title);
        this.linkText = view.findViewById(R.id.pin_link_content);

        // Called before setupPinWatcher, so clearing the input here doesn't raise the empty-PIN
        // error.
        this.buildHelpIntent();
        // Starts idle: progress hidden, with continue, input and link enabled.
        setWaitState(false);
        setupPinWatcher();

        final MainActivity activity = getMainActivity();

        continueButton.setOnClickListener(v -> {
            // The wait state goes on first; the incomplete branch turns it off again at once,
            // while validatePin leaves it on until a callback clears it.
            setWaitState(true);

            if (!isPinComplete()) {
                logger.info("PINFragment", "Continue button pressed with incomplete PIN, show error");
                // An incomplete PIN is cleared, which through the watcher shows the empty-PIN
                // error.
                buildHelpIntent();
                setWaitState(false);
            } else {
                logger.info("PINFragment", "Continue button pressed with valid PIN, proceed to validate PIN");
                validatePin();
            }
        });

        linkText.setVisibility(View.VISIBLE);

        setPhoneTitle(activity.state);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(this.shouldSkipCheck());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setupLinkText();
    }

    private void resendPin(boolean userInitiated) {
        final BaseActivity activity = getMainActivity();
        setWaitState(true);

        PinService.PinClient client = new PinService.PinClient(activity, activity.state);

        String uuid = String.valueOf(activity.state.result.uuid);

        client.ResendPinAsync(uuid, new RestErrorHandler<BaseModel>(getMainActivity()) {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                super.onResponse(call, response);
                logger.info("PINFragment", "onClick: resent pin for new UAN");
                setWaitState(false);
                enableContinue();

                // Only a user-requested resend confirms with the pin-sent dialog; a resend from
                // the wrong-PIN dialog stays silent.
                if (userInitiated) {
                    showPinSentDialog();
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Response<BaseModel> response, String message, Throwable throwable) {
                super.onFailure(call, response, message, throwable);
                setWaitState(false);
                enableContinue();
            }
        });
    }

    private void showPinError(boolean state) {
        SpannableStringBuilder ssb = null;

        // When state is false, ssb stays null, and setError(null) clears any error.
        if (state) {
            String pinIncompleteErrorMessage = getString(R.string.pin_incomplete_error_text);

            // If the layout's error is already set to this value don't reset it
            if (this.pinLayout.getError() != null &&
                    this.pinLayout.getError().toString().equals(pinIncompleteErrorMessage)) {
                // Returns early when the same message is already set, so repeated empty states
                // don't rebuild the span.
                return;
            }

            int errColor = ContextCompat.getColor(requireContext(), R.color.errorColor);
            ForegroundColorSpan fgcs = new ForegroundColorSpan(errColor); //Span to set text color
            ssb = new SpannableStringBuilder(pinIncompleteErrorMessage); //Text Spannable
            // The colour span covers the whole message, from 0 to its length.
            ssb.setSpan(fgcs, 0, pinIncompleteErrorMessage.length(), 0); //Span to color text
        }

        this.pinLayout.setError(ssb);
    }
}
