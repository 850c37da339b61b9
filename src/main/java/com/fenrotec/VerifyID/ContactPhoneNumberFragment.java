/*
 * Collects a phone number with a country-code picker, checks its digit count, and asks PinService
 * to send a PIN to it. The text watcher, Enter key, focus change and send button all validate
 * through buildHelpIntent and show or clear the message through setPhoneError. The send button
 * turns on the wait state and runs initSdks only when the number passes. The request callback
 * either shows an alert or stores the number in the activity state and moves to page 17, and every
 * branch turns the wait state off again. The picker is linked to the edit field only between
 * onStart and onStop.
 */
package com.fenrotec.VerifyID;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import app.strings.BaseActivity;
import app.strings2.AlertDialogs;
import app.util.TextUtil;
import app.scan.result.ScanResult;
import api.client.BaseModel;
import api.client.ErrorResponse;
import api.client.PinService;
import api.client.RestErrorHandler;
import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

public class ContactPhoneNumberFragment extends BaseFragment {
    /**
     * These view fields are assigned in onCreateView and are null before it runs. Every helper and
     * listener below relies on that having happened.
     */
    private CountryCodePicker countryCodePicker;
    private EditText phoneEditText;
    private ProgressBar progressBar;
    private Button sendCodeButton;
    private TextInputLayout inputLayout;

    /**
     * Counts only the digit characters in the typed text, so spaces, dashes and a plus sign are
     * ignored, then adds the character length of the selected country code. The number is valid
     * when the total is from 11 to 50 inclusive. For example, code "44" plus "07700 900123" (11
     * digits) gives 13 and passes; "44" plus "12345" gives 7 and fails.
     */
    private boolean buildHelpIntent() {
        String phoneNumber = phoneEditText.getText().toString();
        String countryCode = countryCodePicker.getSelectedCountryCode();

        int phoneNumberDigits = 0;
        for (int i = 0; i < phoneNumber.length(); i++) {
            if (Character.isDigit(phoneNumber.charAt(i))) {
                phoneNumberDigits++;
            }
        }

        int digits = countryCode.length() + phoneNumberDigits;
        return digits <= 50 && digits >= 11;
    }

    /**
     * Reads uuid, isValid and issuer from state.result and sends them with the full number. It is
     * called only from the send button after buildHelpIntent has passed.
     */
    private void initSdks() {

        final BaseActivity mainActivity = getMainActivity();
        final String uuid = String.valueOf(mainActivity.state.result.uuid);
        final Boolean isValid = mainActivity.state.result.isValid;
        final String issuer = mainActivity.state.result.issuer;
        String fullPhoneNumber = countryCodePicker.getFullNumber();

        if (fullPhoneNumber.equals(countryCodePicker.getSelectedCountryCode())) {
            // The picker could not parse the number, so build it from the country code and the raw input
            logger.log("ContactPhoneNumberFragment", "setOnClickListener: Full number is equal to country code, failed to parse number");
            // For example, with code "44" this gives "44" followed by the text exactly as typed,
            // spaces included.
            fullPhoneNumber = countryCodePicker.getSelectedCountryCode() + phoneEditText.getText().toString();
        }

        PinService.PinClient pinClient = new PinService.PinClient(mainActivity, mainActivity.state);
        // The handler runs after the request completes. Each override ends by calling
        // setWaitState(false), which re-enables the button and field the send button disabled.
        pinClient.RequestPinAsync(uuid, issuer, fullPhoneNumber, isValid, new RestErrorHandler<BaseModel>(getMainActivity()) {
            @Override
            public void onErrorBody(Call<BaseModel> call, ErrorResponse body) {
                super.onErrorBody(call, body);

                // The content starts empty, so only the generic error case below shows body text
                // under the title.
                Spannable content = new SpannableString("");
                String title;
                DialogInterface.OnClickListener onClickListener = null;
                // Only the first entry of Errors is inspected, so the list must hold at least one.
                // Code -1 uses the email-validation title and, on OK, opens page 15. Code -2 uses
                // the phone-validation title with no action. Any other code gets the generic title
                // and a bulleted explanation.
                if (body.Errors.get(0).Code == -1) {
                    title = getString(R.string.verify_user_email_validation);
                    onClickListener = (dialog, which) -> getMainActivity().navigateTo(15);
                } else if (body.Errors.get(0).Code == -2) {
                    title = getString(R.string.verify_user_phone_validation);
                } else {
                    title = getString(R.string.error_accessing_info_error_title);
                    content = TextUtil.toBulletList(activity.getString(R.string.error_accessing_info_error_content), activity);
                }
                AlertDialogs.showAlert(activity,
                        activity.getString(R.string.btn_ok),
                        "",
                        title,
                        content,
                        onClickListener,
                        null);

                setWaitState(false);
            }

            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                super.onResponse(call, response);
                logger.log("ContactPhoneNumberFragment", "onClick: Replacing ContactPhoneNumberFragment with PINFragment");
                // The issuer is saved into result.lastName and the number with its leading plus
                // into result.nationality before moving to page 17. Once lastName holds a
                // non-blank issuer, shouldSkipCheck below returns false.
                getMainActivity().state.result.lastName = issuer;
                getMainActivity().state.result.nationality = countryCodePicker.getFullNumberWithPlus();
                setWaitState(false);
                getMainActivity().navigateTo(17);
            }

            @Override
            public void onFailure(Call<BaseModel> call, Response<BaseModel> response, String message, Throwable error) {
                super.onFailure(call, response, message, error);
                setWaitState(false);
            }
        });
    }

    /**
     * A value of true disables the send button and phone field and shows the spinner; false
     * reverses all three. The Boolean is unboxed by the if, so it must not be null.
     */
    private void setWaitState(Boolean state) {
        logger.log("ContactPhoneNumberFragment", "setWaitState: Wait state set to " + Boolean.toString(state));

        final boolean enabled;

        if (state) {
            enabled = false;
            progressBar.setVisibility(View.VISIBLE);
        } else {
            enabled = true;
            progressBar.setVisibility(View.GONE);
        }
        sendCodeButton.setEnabled(enabled);
        phoneEditText.setEnabled(enabled);
    }

    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param page Page number of the fragment.
     * @return A new instance of fragment ContactPhoneNumberFragment.
     */
    public static ContactPhoneNumberFragment newInstance(int page) {
        ContactPhoneNumberFragment f = new ContactPhoneNumberFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        f.setArguments(args);

        return f;
    }

    /**
     * When active, builds the phone-validation message coloured with errorColor across its whole
     * length. When inactive, passes null, which clears the layout's error.
     */
    private void setPhoneError(boolean active) {
        SpannableStringBuilder error = null;
        if (active) {
            String errorMessage = getString(R.string.verify_user_phone_validation);
            // If the same message is already shown, the method returns so it is not set again.
            if (inputLayout.getError() != null && inputLayout.getError().toString().equals(errorMessage)) return;
            int color = ContextCompat.getColor(requireContext(), R.color.errorColor);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            error = new SpannableStringBuilder(errorMessage);
            error.setSpan(colorSpan, 0, errorMessage.length(), 0);
        }
        inputLayout.setError(error);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_phone_number, container, false);
        countryCodePicker = view.findViewById(R.id.contact_phone_number_country_code_picker);
        inputLayout = view.findViewById(R.id.contact_phone_number_layout);
        phoneEditText = view.findViewById(R.id.contact_phone_number_edit_text);
        sendCodeButton = view.findViewById(R.id.contact_phone_number_send_code_button);
        progressBar = view.findViewById(R.id.contact_phone_number_progress);

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //If the validation is valid or the field is empty there is no validation error
                String inputValue = phoneEditText.getText().toString();
                // This watcher can only clear the error, never set it. An error therefore appears
                // only through Enter, a focus change or the send button, and typing until the
                // number is valid or empty removes it.
                if (inputValue.isEmpty() || buildHelpIntent()) {
                    setPhoneError(false);
                }
            }
        });

        phoneEditText.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down Enter event is consumed. Returning false for every other key lets
            // the field handle normal typing.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                //Clear any focus so the error can be set
                phoneEditText.clearFocus();
                //If the edit text is not valid then display the error
                setPhoneError(!buildHelpIntent());
                return true;
            } else {
                return false;
            }

        });

        //When the focus of the edit text changes then display the validation error if the input is not valid
        phoneEditText.setOnFocusChangeListener((view1, hasFocus) ->
                //If the validation is valid or the field is empty there is no validation error
                setPhoneError(!phoneEditText.getText().toString().isEmpty() && !buildHelpIntent()));

        sendCodeButton.setOnClickListener(v -> {
            // The wait state is turned on before validating. When the number fails, it is turned
            // off again at once and no request is sent.
            setWaitState(true);
            phoneEditText.clearFocus();
            setPhoneError(!buildHelpIntent());
            if (buildHelpIntent()) {
                initSdks();
            } else {
                setWaitState(false);
            }
        });

        // The page starts with the button and field enabled and the spinner hidden.
        setWaitState(false);
        // The up arrow in the action bar is shown exactly when shouldSkipCheck returns true.
        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(shouldSkipCheck());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The picker follows the edit field only while the fragment is started; onStop detaches it
        // through unregisterListeners.
        countryCodePicker.registerCarrierNumberEditText(phoneEditText);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }

    private void unregisterListeners() {
        countryCodePicker.deregisterCarrierNumberEditText();
    }

    @Override
    public boolean shouldSkipCheck() {
        BaseActivity activity = getMainActivity();
        // The result is false when the fragment has no activity, so state is never read in that
        // case.
        if (activity == null) {
            return false;
        }
        ScanResult result = activity.state.result;
        // The result is true only for a valid result whose lastName is still blank. A successful
        // PIN request fills lastName with the issuer.
        return result.isValid && TextUtil.isBlank(result.lastName);
    }

    @Override
    protected int getDefaultCode() {
        return 32;
    }
}
