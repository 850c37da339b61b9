/*
 * Shows the name and date-of-birth values read from a scanned document and lets the user correct
 * them before sending the change to the server. onCreateView binds the views, then
 * applyNameDobState picks one of three layouts from the session's ScanResult and pipeline flags,
 * and the link listeners switch between the read-only values and the correction widgets. The
 * continue button validates any visible name fields, asks for confirmation in a dialog and then
 * calls submitNameDobUpdate. That method posts the values through MrzApi and either stores the
 * reply in the shared session result and navigates on, or shows an error dialog chosen by the
 * server's error code. Every method reads the same getMainActivity().state session object.
 */
package com.fenrotec.VerifyID;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import api.client.ErrorResponse;
import api.client.MrzApi;
import api.client.RestErrorHandler;
import app.strings.BaseActivity;
import app.logging.NavigationLogQueue;
import app.scan.result.ScanResult;
import app.scan.result.ScanSession;
import app.strings2.AlertDialogs;
import app.util.TextUtil;
import app.util.VerifyRequest;

import retrofit2.Call;
import retrofit2.Response;

import java.util.regex.Pattern;

import uk.gov.HomeOffice.ho1.R;

public class ConfirmNameDobFragment extends BaseFragment {

    private TextView titleView;

    private TextView surnameValueView;
    private TextView givenNamesValueView;
    private TextView dobValueView;

    /**
     * Each "wrong" link and its matching cancel link are shown one at a time: tapping one hides it
     * and shows the other.
     */
    private TextView nameWrongLink;
    private TextView dobWrongLink;
    private TextView cancelNameCorrectionLink;
    private TextView cancelDobCorrectionLink;

    private TextInputLayout surnameLayout;
    private TextInputLayout givenNamesLayout;
    private EditText surnameInput;
    private EditText givenNamesInput;
    private Button continueButton;
    private ProgressBar progressBar;

    /**
     * applyNameDobState and the link listeners work by switching these containers between VISIBLE
     * and GONE. validateNameFields reads nameEntryContainer's visibility to decide whether the
     * names are required.
     */
    private View nameEntryContainer;
    private View dobContainer;
    private View nameLabelContainer;

    //region Initialisation
    public static ConfirmNameDobFragment newInstance(int position) {
        final ConfirmNameDobFragment f = new ConfirmNameDobFragment();
        final Bundle args = new Bundle();
        // The position is stored under the "page" key of the arguments bundle, which Android keeps
        // when it recreates the fragment.
        args.putInt("page", position);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_confirm_name_dob, container, false);

        // bindViews must run first because every later step dereferences the bound fields.
        // applyNameDobState then sets the starting visibility that the listeners toggle from.
        bindViews(view);
        applyNameDobState();
        setupListeners();
        setupNameTextWatchers();

        return view;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.confirm_name_dob_title);
        surnameValueView = view.findViewById(R.id.confirm_name_dob_surname_value);
        givenNamesValueView = view.findViewById(R.id.confirm_name_dob_givennames_value);
        dobValueView = view.findViewById(R.id.confirm_name_dob_dob_value);
        nameWrongLink = view.findViewById(R.id.confirm_name_dob_name_wrong_link);
        dobWrongLink = view.findViewById(R.id.confirm_name_dob_dob_wrong_link);
        cancelNameCorrectionLink = view.findViewById(R.id.confirm_name_dob_cancel_name_correction_link);
        cancelDobCorrectionLink = view.findViewById(R.id.confirm_name_dob_cancel_dob_correction_link);
        surnameLayout = view.findViewById(R.id.confirm_name_dob_surname_layout);
        givenNamesLayout = view.findViewById(R.id.confirm_name_dob_givennames_layout);
        surnameInput = view.findViewById(R.id.confirm_name_dob_surname_input);
        givenNamesInput = view.findViewById(R.id.confirm_name_dob_givennames_input);
        continueButton = view.findViewById(R.id.confirm_name_dob_continue_button);
        progressBar = view.findViewById(R.id.confirm_name_dob_progress);
        nameEntryContainer = view.findViewById(R.id.confirm_name_dob_name_entry_container);
        dobContainer = view.findViewById(R.id.confirm_name_dob_dob_container);
        nameLabelContainer = view.findViewById(R.id.confirm_name_dob_name_label_container);
    }

    @Override
    protected void sendPageEnterEvent() {
        final BaseActivity ba = getMainActivity();
        final ScanResult result = ba.state.result;
        // Accepted results are logged with the "NameDoB" prefix and others with "Name", matching
        // whether applyNameDobState shows the DOB section.
        final String screenTitlePrefix = result.isAccepted ? "NameDoB" : "Name";
        final NavigationLogQueue queue = NavigationLogQueue.getInstance();
        queue.addNavigation(ScreenTitles.getScreenName(resultCode), screenTitlePrefix);
    }
    //endregion

    //region State

    // Apply DOB-only or name+DOB state based on scan result
    private void applyNameDobState() {
        final BaseActivity ba = getMainActivity();
        final ScanResult result = ba.state.result;

        // The progress bar starts hidden; setWaitState shows it only while the update request is
        // running.
        progressBar.setVisibility(View.GONE);

        // DOB-only mode applies to accepted but incomplete results when name correction is not
        // allowed. It hides every name widget, so validateNameFields passes without checks. The
        // continue button tests the negation of this same condition to choose its dialog text.
        if (result.isAccepted && !result.isComplete && !ba.state.pipelineState.AllowNameCorrection) {
            titleView.setText(R.string.confirm_name_dob_dob_title);
            dobContainer.setVisibility(View.VISIBLE);
            dobWrongLink.setVisibility(View.VISIBLE);
            cancelDobCorrectionLink.setVisibility(View.GONE);
            nameWrongLink.setVisibility(View.GONE);
            nameEntryContainer.setVisibility(View.GONE);
            nameLabelContainer.setVisibility(View.GONE);
        } else {
            // A complete result opens the name entry at once with no cancel link, so both names
            // become mandatory. An incomplete result keeps the entry closed behind nameWrongLink.
            if (result.isComplete) {
                nameWrongLink.setVisibility(View.GONE);
                nameEntryContainer.setVisibility(View.VISIBLE);
                cancelNameCorrectionLink.setVisibility(View.GONE);
            } else {
                nameWrongLink.setVisibility(View.VISIBLE);
                nameEntryContainer.setVisibility(View.GONE);
            }
            // The DOB row appears only for accepted results. For other results the title keeps
            // whatever text the layout gives it.
            if (result.isAccepted) {
                titleView.setText(R.string.confirm_name_dob_namedob_title);
                dobContainer.setVisibility(View.VISIBLE);
                dobWrongLink.setVisibility(View.VISIBLE);
                cancelDobCorrectionLink.setVisibility(View.GONE);
            } else {
                dobContainer.setVisibility(View.GONE);
            }
        }

        surnameValueView.setText(result.ocrData.sex);
        givenNamesValueView.setText(result.ocrData.issuingState);
        // showFormattedDob draws the plain, unhighlighted DOB; the cancel-DOB link relies on the
        // same call to undo the preview.
        showFormattedDob();
    }

    // Display the date of birth from OCR data as prefix + YY-MM-DD
    private void showFormattedDob() {
        final BaseActivity ba = getMainActivity();
        final ScanResult result = ba.state.result;
        final VerifyRequest ocrData = result.ocrData;

        // Only a six character YYMMDD value is formatted
        if (ocrData.surname.length() == 6) {
            // Split the DOB string and apply hyphens
            final String century = result.extraText1;
            // With extraText1 "19" and ocrData.surname "850312" the text becomes "1985-03-12";
            // substring(4) takes the last two characters.
            final String yearPart = ocrData.surname.substring(0, 2);
            final String monthPart = ocrData.surname.substring(2, 4);
            final String dayPart = ocrData.surname.substring(4);
            dobValueView.setText(century + yearPart + "-" + monthPart + "-" + dayPart);
        } else {
            // Display the raw value otherwise
            dobValueView.setText(ocrData.surname);
        }
    }

    private void goToNextPage() {
        // Defaults to position 1. It prefers 2, then 8, if either is already in the activity's
        // position stack, and passes the chosen value to updatePositionStack.
        int nextPage = 1;

        if (getMainActivity().isPositionInStack(2))
            nextPage = 2;
        else if (getMainActivity().isPositionInStack(8))
            nextPage = 8;

        getMainActivity().updatePositionStack(nextPage);
    }

    // Show a preview of the DOB with the century prefix decremented and highlighted
    private void showDobCorrectionPreview() {
        final BaseActivity ba = getMainActivity();
        final ScanResult result = ba.state.result;
        final VerifyRequest ocrData = result.ocrData;

        // Only a six character YYMMDD value is formatted
        if (ocrData.surname.length() == 6) {
            // Split the DOB string, decrement the prefix, and apply hyphens with highlighting
            int decrementedYear = Integer.parseInt(result.extraText1) - 1;
            // extraText1 must parse as an integer, otherwise parseInt throws NumberFormatException
            // before anything is shown.
            final String century = decrementedYear + "";
            final String yearPart = ocrData.surname.substring(0, 2);
            final String monthPart = ocrData.surname.substring(2, 4);
            final String dayPart = ocrData.surname.substring(4);
            // With extraText1 "19" and "850312" the preview reads "1885-03-12", and Html.fromHtml
            // renders "1885" in bold.
            final String highlightedValue = "<strong>" + century + yearPart + "</strong>-" + monthPart + "-" + dayPart;
            dobValueView.setText(Html.fromHtml(highlightedValue));
        } else {
            // Display the raw value otherwise
            dobValueView.setText(ocrData.surname);
        }
    }

    private void setupCancelDobCorrection() {
        // Cancelling restores the link pair and redraws the plain DOB, so submitNameDobUpdate
        // reads the original prefix from dobValueView again.
        cancelDobCorrectionLink.setOnClickListener(v -> {
            dobWrongLink.setVisibility(View.VISIBLE);
            cancelDobCorrectionLink.setVisibility(View.GONE);
            showFormattedDob();
        });
    }

    private void setupCancelNameCorrection() {
        cancelNameCorrectionLink.setOnClickListener(v -> {
            // Hiding the container makes validateNameFields skip both fields. Because the inputs
            // are cleared, empty names are what submitNameDobUpdate then sends.
            nameEntryContainer.setVisibility(View.GONE);
            nameWrongLink.setVisibility(View.VISIBLE);
            cancelNameCorrectionLink.setVisibility(View.GONE);
            surnameInput.setText("");
            givenNamesInput.setText("");
            surnameLayout.setError(null);   // make sure error messages and red borders are cleared.
            givenNamesLayout.setError(null);
        });
    }

    // Wire up all button listeners for link navigation and form submission
    private void setupListeners() {
        setupNameWrongLink();
        setupCancelNameCorrection();
        setupDobWrongLink();
        setupCancelDobCorrection();
        setupContinueButton();
    }

    private void setupContinueButton() {
        continueButton.setOnClickListener(v ->
        {
            // The button stays disabled while the dialog is open. Only a validation failure, the
            // dialog's cancel button or setWaitState(false) after the request enables it again.
            continueButton.setEnabled(false);   // disable while processing

            if (!validateNameFields()) {
                continueButton.setEnabled(true);   // re-enable when validation fails
                return;
            }

            final BaseActivity ba = getMainActivity();
            final ScanResult result = ba.state.result;
            // message0 picks the name-and-DOB or name-only wording from isAccepted. message1 swaps
            // in the DOB-only wording under the same condition that applyNameDobState uses for its
            // DOB-only layout.
            final String message0 = getString(result.isAccepted ? R.string.confirm_name_dob_submit_popup : R.string.confirm_name_submit_popup);

            final String message1 = (!result.isAccepted || result.isComplete || ba.state.pipelineState.AllowNameCorrection)
                    ? message0 :
                    getString(R.string.confirm_name_dob_dob_submit_popup);


            // The positive button starts the request. The negative button only re-enables continue
            // and leaves the entered text as it is.
            AlertDialogs.showMessage(ba,
                    getString(R.string.confirm_name_dob_submit_popup_continue),
                    getString(R.string.confirm_name_dob_submit_popup_cancel),
                    message1,
                    (dialog, id) ->
                            submitNameDobUpdate(),
                    (dialog, id) ->
                            continueButton.setEnabled(true)
            );
        });
    }

    // Set up the DOB wrong link to show a preview of the corrected date
    private void setupDobWrongLink() {
        dobWrongLink.setOnClickListener(v -> {
            dobWrongLink.setVisibility(View.GONE);
            cancelDobCorrectionLink.setVisibility(View.VISIBLE);
            showDobCorrectionPreview();
        });
    }

    // Set up the name wrong link to show editable name fields
    private void setupNameWrongLink() {
        nameWrongLink.setOnClickListener(v -> {
            nameWrongLink.setVisibility(View.GONE);
            nameEntryContainer.setVisibility(View.VISIBLE);
            cancelNameCorrectionLink.setVisibility(View.VISIBLE);
        });
    }

    // Initialise TextWatchers on both name fields for real-time validation
    private void setupNameTextWatchers() {

        // Typing only ever shows the invalid-characters error. The missing-name error is set
        // solely by validateNameFields on continue, and emptying the field clears any error.
        surnameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (surnameInput.getText() == null || surnameInput.getText().toString().isEmpty()) {
                    surnameLayout.setError(null);   // clear on empty
                } else if (!isValidNameText(surnameInput.getText().toString())) {
                    final String errorText = getMainActivity().getString(R.string.confirm_name_dob_name_surname_invalid);
                    surnameLayout.setError(buildErrorText(errorText));
                } else {
                    surnameLayout.setError(null);   // clear when valid
                }
            }
        });

        // Same rules as the surname watcher, using the given-names error string.
        givenNamesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (givenNamesInput.getText() == null || givenNamesInput.getText().toString().isEmpty()) {
                    givenNamesLayout.setError(null);   // clear on empty
                } else if (!isValidNameText(givenNamesInput.getText().toString())) {
                    final String errorText = getMainActivity().getString(R.string.confirm_name_dob_name_givennames_invalid);
                    givenNamesLayout.setError(buildErrorText(errorText));
                } else {
                    givenNamesLayout.setError(null);   // clear when valid
                }
            }
        });
    }

    // Validate both name fields and prompt for input if empty
    // Only validates fields if the name entry section is visible; always passes when name fields are hidden
    private boolean validateNameFields() {
        // Each field is checked on its own, so a surname failure does not stop the given-names
        // error from showing in the same pass.
        boolean surnameValid = true;
        boolean givenNamesValid = true;

        if (nameEntryContainer.getVisibility() == View.VISIBLE) {
            String surname = surnameInput.getText().toString();
            if (surname.isEmpty()) {
                final String errorText = getMainActivity().getString(R.string.confirm_name_dob_name_surname_missing);
                surnameLayout.setError(buildErrorText(errorText));
                surnameValid = false;
            } else if (!isValidNameText(surname)) {
                final String errorText = getMainActivity().getString(R.string.confirm_name_dob_name_surname_invalid);
                surnameLayout.setError(buildErrorText(errorText));
                surnameValid = false;
            } else {
                surnameLayout.setError(null);   // clear error when valid
            }

            String givenNames = givenNamesInput.getText().toString();
            if (givenNames.isEmpty()) {
                final String errorText = getMainActivity().getString(R.string.confirm_name_dob_name_givennames_missing);
                givenNamesLayout.setError(buildErrorText(errorText));
                givenNamesValid = false;
            } else if (!isValidNameText(givenNames)) {
                final String errorText = getMainActivity().getString(R.string.confirm_name_dob_name_givennames_invalid);
                givenNamesLayout.setError(buildErrorText(errorText));
                givenNamesValid = false;
            } else {
                givenNamesLayout.setError(null);   // clear error when valid
            }
        }

        return surnameValid && givenNamesValid;
    }

    // Colour the error text with errorColor
    private SpannableStringBuilder buildErrorText(String errorText) {
        // The span covers the whole message with no flags, drawing the TextInputLayout error text
        // in the errorColor resource.
        final int errorColour = ContextCompat.getColor(getMainActivity(), R.color.errorColor);
        final ForegroundColorSpan errorSpan = new ForegroundColorSpan(errorColour);

        SpannableStringBuilder result = new SpannableStringBuilder(errorText);
        result.setSpan(errorSpan, 0, errorText.length(), 0);

        return result;
    }

    // Check whether a name field contains only Latin letters, apostrophes, hyphens, commas and spaces
    private boolean isValidNameText(String value) {
        // Allowed characters are A–Z, a–z and U+00C0–U+024F, plus apostrophe, hyphen, comma and
        // space. The + quantifier with matches() requires the whole value to consist of these, so
        // "O'Neil-Smith" passes while "Anne2" or an empty string fails. The pattern is compiled
        // again on every call.
        String pattern = "[\\u0041-\\u005A\\u0061-\\u007A\\u00C0-\\u024F\'\\-, ]+";

        return Pattern.compile(pattern)
                .matcher(value)
                .matches();
    }

    private void submitNameDobUpdate() {
        final MainActivity ba = getMainActivity();
        ScanSession session = ba.state;
        // A new client is built for each submission from the activity and the shared session.
        final MrzApi.MrzClient mrzClient = new MrzApi.MrzClient(ba, session);
        final VerifyRequest ocrData = session.result.ocrData;
        final String modifiedSurname = surnameInput.getText().toString();
        final String modifiedGivenNames = givenNamesInput.getText().toString();
        // Only the first two characters of the displayed DOB are sent: "19" from "1985-03-12", or
        // "18" while the correction preview shows "1885-03-12". A displayed value shorter than two
        // characters makes substring throw.
        final String modifiedDob = dobValueView.getText().toString().substring(0, 2);
        // Shows progress and keeps continue disabled until one of the callbacks calls
        // setWaitState(false).
        setWaitState(true);
        mrzClient.UpdateMrzAsync(
                ocrData.dateOfBirth,
                modifiedSurname,
                modifiedGivenNames,
                modifiedDob,
                session.result.imageFront,
                new RestErrorHandler<MrzApi.MrzUpdateResult>(getMainActivity()) {
                    @Override
                    public void onResponse(Call<MrzApi.MrzUpdateResult> call, Response<MrzApi.MrzUpdateResult> response) {
                        setWaitState(false);
                        ConfirmNameDobFragment.this.logger.logInfo("ConfirmNameDobFragment", "onResponse - UpdateMrzAsync");

                        // The three reply flags are copied onto session result fields, and the
                        // submitted values go into extraText2 to extraText4, so they stay in the
                        // shared session after navigation.
                        MrzApi.MrzUpdateResult update = response.body();

                        session.result.isExpired = update.MobileVerified;
                        session.result.isGenuine = update.CheckLivenessForThisAge;
                        session.result.isValid = update.IsNewUAN;
                        session.result.extraText2 = modifiedSurname;
                        session.result.extraText3 = modifiedGivenNames;
                        session.result.extraText4 = modifiedDob;

                        getMainActivity().navigateTo(getMainActivity().getEntryPosition());
                    }

                    @Override
                    public void onFailure(Call<MrzApi.MrzUpdateResult> call, Response<MrzApi.MrzUpdateResult> response, String e, Throwable t) {
                        // This override only hides progress and re-enables continue; it shows no
                        // dialog of its own.
                        setWaitState(false);
                        ConfirmNameDobFragment.this.logger.logInfo("ConfirmNameDobFragment", "onFailure UpdateMrzAsync");
                    }

                    @Override
                    public void onErrorBody(Call<MrzApi.MrzUpdateResult> call, ErrorResponse errorResponse) {
                        ConfirmNameDobFragment.this.logger.logInfo("ConfirmNameDobFragment", "on422Response UpdateMrzAsync");
                        final String errorTitle;
                        Spannable errorMessage = new SpannableString("");

                        // Only the first error's Code selects the dialog. -1, -2 and -3 reuse the
                        // surname, given-names and DOB missing strings as the title with an empty
                        // message. -6 shows the already-applied title with contact text, and any
                        // other code gets the generic server error with its phone numbers
                        // linkified.
                        if (errorResponse.Errors.get(0).Code == -1) {
                            errorTitle = getMainActivity().getString(R.string.confirm_name_dob_name_surname_missing);
                        } else if (errorResponse.Errors.get(0).Code == -2) {
                            errorTitle = getMainActivity().getString(R.string.confirm_name_dob_name_givennames_missing);
                        } else if (errorResponse.Errors.get(0).Code == -3) {
                            errorTitle = getMainActivity().getString(R.string.confirm_name_dob_dob_missing);
                        } else if (errorResponse.Errors.get(0).Code == -6) {
                            errorTitle = ConfirmNameDobFragment.this.getString(R.string.mrz_already_applied_title);
                            errorMessage = contactUsText(this.activity.getString(R.string.mrz_already_applied));
                        } else {
                            // Generic dialog.

                            errorTitle = ConfirmNameDobFragment.this.getString(R.string.serverError_title);

                            errorMessage = TextUtil.linkifyPhones(this.activity.getString(R.string.serverError_message), this.activity);
                        }

                        final DialogInterface.OnClickListener handler;


                        // With a chip, the OK button shows fragment 3. Without a chip, the
                        // position stack is updated at once, before the dialog appears, and OK
                        // shows fragment 12.
                        if (ba.state.result.hasChip)   // we have a chip
                        {
                            handler = (d, e) ->
                            {
                                ba.showFragment(3, true, false);
                            };
                        } else {
                            goToNextPage();

                            handler = (d, e) ->
                            {
                                ba.showFragment(12, true, false);
                            };
                        }

                        AlertDialogs.showAlert(this.activity,
                                this.activity.getString(R.string.btn_ok), "",
                                errorTitle,
                                errorMessage,
                                handler,
                                null);


                        // Progress is cleared only after the dialog is requested, which also
                        // re-enables the continue button.
                        setWaitState(false);
                    }
                }
        );
    }

    // Toggle the progress indicator and continue button while a request is running
    private void setWaitState(boolean state) {
        // true shows the progress bar and disables continue; false hides it and enables continue.
        final int visible = state ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visible);
        continueButton.setEnabled(!state);
    }
    //endregion

}
