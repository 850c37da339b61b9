/*
 * Collects a contact email address typed twice and stores it in the session once both entries are
 * well formed and match. Errors come from four places: text watchers clear them while typing, the
 * Enter key and focus loss show them for a single field, and the continue button checks both
 * fields together. showFieldError chooses the wording, giving the confirmation field the mismatch
 * message only when that entry is itself well formed. A valid form writes the address to
 * state.result.issuer and navigates to position 16.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.text.Editable;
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

import app.util.TextUtil;

import uk.gov.HomeOffice.ho1.R;

public class ContactEmailAddressFragment extends BaseFragment {

    private TextInputLayout emailLayout;
    private TextInputLayout confirmEmailLayout;
    private EditText emailInput;
    private EditText confirmEmailInput;
    private Button continueButton;
    private ProgressBar progressBar;

    public static ContactEmailAddressFragment newInstance(int position) {
        final ContactEmailAddressFragment f = new ContactEmailAddressFragment();
        final Bundle args = new Bundle();
        args.putInt("page", position);

        f.setArguments(args);
        return f;
    }

    @Override
    protected int getDefaultCode() {
        // Returns 16, the same position the continue button navigates to.
        return 16;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contact_email_address, container, false);

        this.emailLayout = view.findViewById(R.id.contact_email_address_layout);
        this.confirmEmailLayout = view.findViewById(R.id.contact_confirm_email_address_layout);
        this.emailInput = view.findViewById(R.id.contact_email_address_edit_text);
        this.confirmEmailInput = view.findViewById(R.id.contact_confirm_email_address_edit_text);
        this.continueButton = view.findViewById(R.id.contact_email_address_continue_button);
        this.progressBar = view.findViewById(R.id.contact_email_address_progress);

        // Live update when user updates in field
        // Clear any errors as the text is changed.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // not used
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // not used
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Editing the first address clears its own error. It clears the confirmation error
                // only when that entry is already well formed, so a format error there stays until
                // the confirmation field itself is edited.
                showFieldError(false, emailLayout);

                if (TextUtil.isValidEmail(confirmEmailInput.getText())) {
                    showFieldError(false, confirmEmailLayout);
                }
            }
        });

        emailInput.setOnKeyListener((v, keyCode, event) -> {
            // Only a key-down Enter is consumed; every other key returns false so normal typing
            // goes on.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                emailInput.clearFocus();

                // Show errors immediately after enter tap
                showFieldError(!TextUtil.isValidEmail(emailInput.getText().toString()), emailLayout);
                return true;
            }
            return false;
        });

        // Live update when user updates second field
        // Clear any errors as the text is changed.
        confirmEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // not used
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // not used
            }

            @Override
            public void afterTextChanged(Editable editable) {
                showFieldError(false, confirmEmailLayout);
            }
        });

        confirmEmailInput.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter on the confirmation field also hides the keyboard. It then checks both the
                // format and a match with the first address through TextUtil.isSameIgnoreCase.
                confirmEmailInput.clearFocus();
                hideKeyboard();

                // Show errors immediately after enter tap
                showFieldError(!(
                                TextUtil.isValidEmail(confirmEmailInput.getText().toString())      // check email format
                                        && TextUtil.isSameIgnoreCase(
                                        emailInput.getText().toString(),
                                        confirmEmailInput.getText().toString()) // check values match
                        ),
                        confirmEmailLayout
                );
                return true;
            }
            return false;
        });

        continueButton.setOnClickListener(v -> {
            // Both wait-state calls run inside this click handler, before control returns to the
            // UI loop.
            setWaitState(true);  // feedback that the check has started

            emailInput.clearFocus();
            confirmEmailInput.clearFocus();

            final boolean emailInvalid = !TextUtil.isValidEmail(emailInput.getText().toString());
            final boolean confirmEmailInvalid = !TextUtil.isValidEmail(confirmEmailInput.getText().toString());
            final boolean emailMatch = TextUtil.isSameIgnoreCase(emailInput.getText().toString(), confirmEmailInput.getText().toString());

            showFieldError(emailInvalid, emailLayout);
            // The confirmation field is flagged for a bad format or a mismatch; showFieldError
            // then decides which message to use.
            showFieldError((confirmEmailInvalid || !emailMatch), confirmEmailLayout);

            // isFormValid repeats the three checks computed just above.
            if (isFormValid()) {
                setWaitState(false);

                final MainActivity ma = getMainActivity();
                // The address is stored in the session result's issuer field before navigating.
                ma.state.result.issuer = this.emailInput.getText().toString();
                ma.navigateTo(16);
            } else {
                setWaitState(false);
            }
        });
        setupFocusListeners();
        setWaitState(false);
        return view;
    }


    @Override
    public void onStop() {
        super.onStop();

        hideKeyboard();
    }

    // Set up focus change listeners for field validation.
    private void setupFocusListeners() {
        // On focus loss the address is checked for format; the listener tests isFocused() rather
        // than the hasFocus argument.
        emailInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!emailInput.isFocused()) {
                showFieldError(
                        !TextUtil.isValidEmail(emailInput.getText()),
                        ContactEmailAddressFragment.this.emailLayout
                );
            }
        });

        // On focus loss the confirmation field is checked for format only, not for a match with
        // the first address.
        confirmEmailInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!confirmEmailInput.isFocused()) {
                showFieldError(
                        !(
                                TextUtil.isValidEmail(confirmEmailInput.getText()) // check email format
                        ),
                        ContactEmailAddressFragment.this.confirmEmailLayout
                );
            }
        });
    }

    private void setWaitState(Boolean state) {
        // Logs every change, then toggles both inputs along with the button so neither field can
        // be edited while waiting.
        logger.logInfo("ContactEmailAddressFragment", "setWaitState: Wait state set to " + state.toString());

        if (state) {
            progressBar.setVisibility(View.VISIBLE);
            continueButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            continueButton.setEnabled(true);
        }

        emailInput.setEnabled(!state);
        confirmEmailInput.setEnabled(!state);
    }

    // Check if the form is valid. Returns true if both emails are valid and match.
    private boolean isFormValid() {
        final String email = this.emailInput.getText().toString();
        final String confirmEmail = this.confirmEmailInput.getText().toString();

        // Check for email validity and if they match each other
        final boolean emailMatch = TextUtil.isSameIgnoreCase(email, confirmEmail);
        final boolean emailValid = TextUtil.isValidEmail(email);
        final boolean confirmEmailValid = TextUtil.isValidEmail(confirmEmail);

        return emailValid && confirmEmailValid && emailMatch;
    }

    // Show the error if required and prepare its text
    private void showFieldError(boolean show, TextInputLayout view) {
        if (show) {
            // The general validation text is the default for either field.
            String errorMessage = getString(R.string.verify_user_email_validation);


            final boolean confirmEmailValid = TextUtil.isValidEmail(confirmEmailInput.getText().toString());
            final boolean emailMatch = TextUtil.isSameIgnoreCase(emailInput.getText().toString(), confirmEmailInput.getText().toString());

            if (view.equals(confirmEmailLayout)                         // is the confirm email address
                    && confirmEmailValid                    // and the value is valid
                    && !emailMatch)  // and the two fields do not match
            {
                errorMessage = getString(R.string.verify_confirm_email_validation);
            }

            // Make sure not to repeat
            if (view.getError() == null || !view.getError().toString().equals(errorMessage)) {
                final int color = ContextCompat.getColor(requireContext(), R.color.errorColor);
                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                final SpannableStringBuilder spannablePopUpMessage = new SpannableStringBuilder(errorMessage);
                spannablePopUpMessage.setSpan(colorSpan, 0, errorMessage.length(), 0);
                view.setError(spannablePopUpMessage);
            }
        } else {
            // false always removes the error, whichever message was shown.
            view.setError(null);
        }
    }


}
