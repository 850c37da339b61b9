/*
 * Shared helpers for fragments, working on a ScanSession that callers pass in and changing its
 * result in place. They read retry limits and flags from the session's pipeline configuration to
 * decide on liveness, selfie and name-correction steps. Scan return codes become DialogInfo text
 * for the caller to show. A document read session plus raw data-group bytes is packed into an
 * NfcApi.PassportData with each group Base64-encoded. Apart from resultCode and the logger, no
 * helper keeps state between calls.
 */
package app.strings;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.logging.NavigationLogQueue;
import app.scan.capture.MrzData;
import app.scan.result.ScanResult;
import app.scan.result.ScanSession;
import app.util.ErrorInfo;
import app.util.Logger;
import app.util.StringUtils;
import app.util.VerifyRequest;
import api.client.ApplicationConfigService;
import api.client.ErrorResponse;
import api.client.NfcApi;
import api.client.PinService;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.nfcjmrtd.ReadingConfig;

import uk.gov.HomeOffice.ho1.R;

public class BaseFragment extends Fragment {
    protected int resultCode = -1;
    public Logger logger = Logger.getInstance();

    protected int getSessionTimeout(ScanSession state) {
        // Returns the configured value unchanged; the unit is whatever the pipeline configuration
        // uses.
        return state.pipelineState.SessionTimeout;
    }

    /**
     * The pattern is compiled as a literal, so characters such as '.' or '(' are matched as plain
     * text. Only the first occurrence becomes clickable; if the text is missing, find fails and
     * m.start() throws IllegalStateException. The input spannable is copied into a new
     * SpannableString and returned.
     */
    protected SpannableString makeClickableSpan(Spannable spannable, String pattern, final Intent targetIntent) {
        SpannableString string = new SpannableString(spannable);
        Pattern p = Pattern.compile(pattern, Pattern.LITERAL);
        Matcher m = p.matcher(string);
        m.find();

        ClickableSpan spanned = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing from ClickableSpan, so the span looks like a
                // link.
                super.updateDrawState(ds);
            }

            @Override
            public void onClick(View widget) {
                BaseFragment.this.startActivity(targetIntent);
            }
        };

        // INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start but not at its end.
        string.setSpan(spanned, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return string;
    }

    /**
     * Adds to the shared navigation queue and returns it for chaining, mirroring prepareEvent in
     * BaseActivity.
     */
    protected NavigationLogQueue newDialogHelper(String level, String event) {
        NavigationLogQueue navigationLogQueue = NavigationLogQueue.getInstance();
        navigationLogQueue.addNavigation(level, event);

        return navigationLogQueue;
    }

    /**
     * ICAO content supplies nationality, document code, gender and MRZ identifiers; any other
     * content type leaves nationality, sex and document code as empty strings and takes
     * identifiers from the generic getters. Every other field is read the same way for both types,
     * and null data groups become empty strings.
     */
    public NfcApi.PassportData buildApplicantPayload(ReadIDSession session, DataGroups dataGroups) {
        DocumentContent documentContent = session.getDocumentContent();
        NFCSession nfcSession = session.getNFCSession();

        String nationality = "";
        String sex = "";
        String documentCode = "";
        String documentNumber = "";
        String mrzPrimaryIdentifier = "";
        String mrzSecondaryIdentifier = "";

        if (documentContent instanceof ICAODocumentContent) {
            ICAODocumentContent info = (ICAODocumentContent) documentContent;

            nationality = info.getNationality();
            documentCode = info.getDocumentCode();
            mrzPrimaryIdentifier = info.getMRZPrimaryIdentifier();
            mrzSecondaryIdentifier = info.getMRZSecondaryIdentifier();

            ICAODocumentContent.Gender gender = info.getGender();

            if (gender == null) {
                // A missing gender becomes UNKNOWN, so sex is always an enum name for ICAO content
                // and never null.
                gender = ICAODocumentContent.Gender.UNKNOWN;
            }

            sex = gender.name();
        } else {
            mrzPrimaryIdentifier = documentContent.getPrimaryIdentifier();
            mrzSecondaryIdentifier = documentContent.getSecondaryIdentifier();
        }

        String dob = documentContent.getDateOfBirth();
        String personalNumber = documentContent.getPersonalNumber();
        documentNumber = documentContent.getDocumentNumber();

        String nationalityCode = documentContent.getIssuingCountry();
        String expiryDate = documentContent.getDateOfExpiry();
        String lds = documentContent.getLDSVersion();

        Set<String> features = nfcSession.getFeatures();


        // Always sent as an empty string; nothing in this method fills it.
        String cardAccess = "";

        String sessionId = session.getSessionId();

        String dataGroup1Path = encodeBase64(dataGroups.dataGroup1);
        String dataGroup2Path = encodeBase64(dataGroups.dataGroup2);

        String dataGroup3Path = encodeBase64(dataGroups.dataGroup3);
        String dataGroup4Path = encodeBase64(dataGroups.dataGroup4);
        String dataGroup5Path = encodeBase64(dataGroups.dataGroup5);
        String dataGroup6Path = encodeBase64(dataGroups.dataGroup6);
        String dataGroup7Path = encodeBase64(dataGroups.dataGroup7);
        String dataGroup8Path = encodeBase64(dataGroups.dataGroup8);
        String dataGroup9Path = encodeBase64(dataGroups.dataGroup9);
        String dataGroup10Path = encodeBase64(dataGroups.dataGroup10);
        String dataGroup11Path = encodeBase64(dataGroups.dataGroup11);
        String dataGroup12Path = encodeBase64(dataGroups.dataGroup12);
        String dataGroup13Path = encodeBase64(dataGroups.dataGroup13);
        String dataGroup14Path = encodeBase64(dataGroups.dataGroup14);
        String dataGroup15Path = encodeBase64(dataGroups.dataGroup15);
        String dataGroup16Path = encodeBase64(dataGroups.dataGroup16);
        String dataGroup17Path = encodeBase64(dataGroups.dataGroup17);

        // The constructor is positional: cardAccess sits between data groups 2 and 3 and sessionId
        // comes last, so reordering arguments silently swaps fields.
        return new NfcApi.PassportData(mrzPrimaryIdentifier, mrzSecondaryIdentifier, sex, nationality, dob,
                personalNumber, documentNumber, documentCode, nationalityCode, expiryDate, lds, features,
                dataGroup1Path, dataGroup2Path, cardAccess, dataGroup3Path, dataGroup4Path,
                dataGroup5Path, dataGroup6Path, dataGroup7Path, dataGroup8Path,
                dataGroup9Path, dataGroup10Path, dataGroup11Path, dataGroup12Path,
                dataGroup13Path, dataGroup14Path, dataGroup15Path, dataGroup16Path, dataGroup17Path,
                sessionId);
    }

    /**
     * Flag 0 is Base64.DEFAULT, which wraps output with line breaks; null input gives an empty
     * string, and so does an empty array.
     */
    public String encodeBase64(byte[] dataGroups) {
        String base64 = "";

        if (dataGroups != null) {
            base64 = Base64.encodeToString(dataGroups, 0);
        }

        return base64;
    }

    protected void hideProgress(BaseActivity activity) {
        // Both progress helpers only toggle the up arrow and need the activity to have a support
        // action bar.
        final ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    protected void showProgress(BaseActivity activity) {
        final ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected void applyScanResult(MrzData data, ScanSession state) {
        // result.ocrData must already exist; its fields are overwritten in place and only the
        // first value is trimmed.
        final ScanResult result = state.result;
        VerifyRequest mrzInfo = result.ocrData;

        mrzInfo.dateOfBirth = StringUtils.trimTrailing(data.documentType);
        mrzInfo.address = data.documentCode;
        mrzInfo.documentNumber = data.dateOfExpiry;
        mrzInfo.surname = data.dateOfBirth;
        mrzInfo.name = data.documentNumber;
        mrzInfo.dateOfExpiry = data.personalNumber;
        mrzInfo.nationality = data.issuingState;
        mrzInfo.phone = data.nationality;
        mrzInfo.issuingState = data.secondaryIdentifier;
        mrzInfo.sex = data.primaryIdentifier;
    }

    protected void applyTokens(PinService.TokenResponse tokenResponse, ScanSession state) {
        // If tokenResponse is null, the first assignment throws and the catch resets every extras
        // field to empty, zero or false, so no partly copied token set is left behind.
        try {
            state.result.extras.token = tokenResponse.AccessToken;
            state.result.extras.nonce = tokenResponse.RefreshToken;
            state.result.extras.width = tokenResponse.ExpiresIn;
            state.result.extras.height = tokenResponse.NotBeforePolicy;
            state.result.extras.format = tokenResponse.SessionState;
            state.result.extras.valid = tokenResponse.UseHandoffId;
        } catch (Exception e) {
            logger.logError("WRFragmentBase_1", "ValidatePinAsync:on200Response Error parsing tokens" + e.getMessage());

            app.util.ScanResult tokens = state.result.extras;
            tokens.token = "";
            tokens.nonce = "";
            tokens.width = 0;
            tokens.height = 0;
            tokens.format = "";
            tokens.valid = false;
        }
    }

    protected void addErrorsToApplicantState(List<ErrorResponse.ErrorItem> errorItems, ScanSession state) {
        // The list is cleared first, so it holds only this response's errors even when the loop
        // adds nothing.
        state.result.fieldList.clear();

        logger.logInfo("WRFragmentBase_1", "addErrorsToApplicantState: Number errors:" + errorItems.size());

        for (ErrorResponse.ErrorItem errorItem : errorItems) {
            String message = errorItem.Message;

            // skip entries that have neither a title nor a content
            if (message == null || message.isEmpty()) {
                String detailedMessage = errorItem.DetailedMessage;

                if (detailedMessage == null || detailedMessage.isEmpty()) {
                    logger.logInfo("WRFragmentBase_1",
                            "addErrorsToApplicantState: Something wrong with this message, title is:" + errorItem.Message
                            + "/ content is:" + errorItem.DetailedMessage);
                    continue;
                }
            }

            logger.logInfo("WRFragmentBase_1",
                    "addErrorsToApplicantState: Adding error msg:" + errorItem.DetailedMessage + " to error list");

            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.code = errorItem.Message;
            errorInfo.message = errorItem.DetailedMessage;

            state.result.fieldList.add(errorInfo);
        }
    }

    protected void showKeyboard(View view) {
        // Focus is requested before the toggle so input goes to this view; toggleSoftInput shows
        // the keyboard when hidden and hides it when shown.
        view.requestFocus();

        ((InputMethodManager) getActivity().getSystemService("input_method")).toggleSoftInput(1, 0);
    }

    protected boolean hasReachedLivenessMaxAttempts(ScanSession state) {
        // A limit of 0 means no limit and always gives false; with a limit of 3, a resultCode of 3
        // or more gives true.
        int maxAttempts = state.pipelineState.Liveness.LivenessMaxAttempts;
        int attempts = state.result.resultCode;

        return maxAttempts != 0 && attempts >= maxAttempts;
    }

    /**
     * True only when liveness is optional and the count in resultCode has reached the retry
     * setting; with LivenessRetries 0 any optional configuration allows skipping at once.
     */
    protected boolean canSkipLiveness(ScanSession state) {
        ApplicationConfigService.LivenessConfig liveness = state.pipelineState.Liveness;
        boolean livenessOptional = liveness.LivenessOptional;
        ScanResult result = state.result;
        int livenessRetries = liveness.LivenessRetries;
        int attempts = result.resultCode;

        return livenessOptional && attempts >= livenessRetries;
    }

    /**
     * 0 gives the cancel dialog with an empty detail; -13 returns early with a try-again button
     * and detail equal to content; -11, -12 and -14 to -16 get specific text; any other code gets
     * the generic text. Example: -15 gives the mismatch title, the wrong-document content and an
     * OK button.
     */
    protected DialogInfo buildMrzResultDialog(int returnCode) {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.buttonText = getString(R.string.btn_ok);

        String content;

        if (returnCode != 0) {
            int contentId;

            switch (returnCode) {
                case -16:
                    dialogInfo.logMessage = "onActivityResult: Return code -16";
                    dialogInfo.title = getString(R.string.mrz_doctype_mismatch_title_warning);
                    contentId = R.string.mrz_wrongDocumentType_BRP;
                    break;
                case -15:
                    dialogInfo.logMessage = "onActivityResult: Return code -15";
                    dialogInfo.title = getString(R.string.mrz_doctype_mismatch_title_warning);
                    contentId = R.string.mrz_wrongDocumentType_BRC;
                    break;
                case -14:
                    dialogInfo.logMessage = "onActivityResult: Return code -14";
                    dialogInfo.title = getString(R.string.mrz_doctype_mismatch_title_warning);
                    contentId = R.string.idcard_mrz_doctype_mismatch_content_warning;
                    break;
                case -13:
                    dialogInfo.logMessage = "onActivityResult: Return code -13";
                    dialogInfo.title = getString(R.string.mrz_recoverable_error_title);
                    dialogInfo.detail = dialogInfo.content = getString(R.string.mrz_recoverable_error__content);
                    dialogInfo.buttonText = getString(R.string.try_again);
                    return dialogInfo;
                case -12:
                    dialogInfo.logMessage = "onActivityResult: Return code -12";
                    dialogInfo.title = getString(R.string.idcard_mrz_flipcard_title_warning);
                    contentId = R.string.idcard_mrz_flipcard_content_warning;
                    break;
                case -11:
                    dialogInfo.logMessage = "onActivityResult: Return code -11";
                    dialogInfo.title = getString(R.string.idcard_mrz_mrznotfound_title_warning);
                    contentId = R.string.idcard_mrz_mrznotfound_content_warning;
                    break;
                default:
                    dialogInfo.logMessage = "onActivityResult: Unknown return code";
                    dialogInfo.title = getString(R.string.idcard_mrz_genericerror_title_warning);
                    contentId = R.string.idcard_mrz_genericerror_content_warning;
                    break;
            }

            content = getString(contentId);
            dialogInfo.content = content;
        } else {
            dialogInfo.logMessage = "onActivityResult: User cancelled";
            dialogInfo.title = getString(R.string.idcard_mrz_cancelled_title_warning);
            dialogInfo.content = getString(R.string.idcard_mrz_cancelled_content_warning);
            content = "";
        }

        dialogInfo.detail = content;

        return dialogInfo;
    }

    /**
     * Each call counts one attempt in result.scanMode before deciding. With override on and
     * SelfieRetries 2, the first call turns -1 into 1 and returns false, and the second turns it
     * into 2 and returns true.
     */
    protected boolean recordSelfieAttempt(ScanSession state) {
        ApplicationConfigService.SelfieConfig selfie = state.pipelineState.Selfie;
        boolean selfieOverride = selfie.SelfieOverride;
        ScanResult result = state.result;
        int selfieRetries = selfie.SelfieRetries;
        int attempts = result.scanMode;

        // -1 means no attempt has been counted yet
        if (attempts == -1) {
            attempts = 1;
        } else {
            attempts = attempts + 1;
        }

        state.result.scanMode = attempts;

        return selfieOverride && attempts >= selfieRetries;
    }

    /**
     * Unlike the MRZ builder, logMessage is never set here and stays null; only -12, -11 and 0 get
     * specific text, and every other code, -13 included, gets the generic content.
     */
    protected DialogInfo buildIdCardResultDialog(int returnCode) {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.buttonText = getString(R.string.btn_ok);

        String content;

        if (returnCode == -12) {
            dialogInfo.title = getString(R.string.idcard_mrz_flipcard_title_warning);
            content = getString(R.string.idcard_mrz_flipcard_content_warning);
            dialogInfo.content = content;
        } else if (returnCode == -11) {
            dialogInfo.title = getString(R.string.idcard_mrz_mrznotfound_title_warning);
            content = getString(R.string.idcard_mrz_mrznotfound_content_warning);
            dialogInfo.content = content;
        } else if (returnCode == 0) {
            dialogInfo.title = getString(R.string.idcard_mrz_cancelled_title_warning);
            dialogInfo.content = getString(R.string.idcard_mrz_cancelled_content_warning);
            content = "";
        } else {
            dialogInfo.title = getString(R.string.idcard_mrz_genericerror_title_warning);
            content = getString(R.string.idcard_mrz_genericerror_content_warning);
            dialogInfo.content = content;
        }

        dialogInfo.detail = content;

        return dialogInfo;
    }

    public boolean isNameCorrectionAllowed(ScanSession state) {
        // When the configuration allows correction the answer is always true; otherwise the result
        // must be complete or accepted.
        if (!state.pipelineState.AllowNameCorrection) {
            ScanResult result = state.result;

            if (!result.isComplete && !result.isAccepted) {
                return false;
            }
        }

        return true;
    }

    /**
     * -13 and -10 share the recoverable dialog and return before detail is reassigned; 0 leaves
     * detail empty, and other codes copy content into detail.
     */
    protected DialogInfo buildPassportResultDialog(int returnCode) {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.buttonText = getString(R.string.btn_ok);

        String content;

        if (returnCode == -14) {
            dialogInfo.title = getString(R.string.mrz_doctype_mismatch_title_warning);
            content = getString(R.string.passport_mrz_doctype_mismatch_content_warning);
            dialogInfo.content = content;
        } else if (returnCode == -13 || returnCode == -10) {
            dialogInfo.title = getString(R.string.mrz_recoverable_error_title);
            dialogInfo.detail = dialogInfo.content = getString(R.string.mrz_recoverable_error__content);
            dialogInfo.buttonText = getString(R.string.try_again);
            return dialogInfo;
        } else if (returnCode == 0) {
            dialogInfo.title = getString(R.string.passport_mrz_cancelled_title_warning);
            dialogInfo.content = getString(R.string.passport_mrz_cancelled_content_warning);
            content = "";
        } else {
            dialogInfo.title = getString(R.string.passport_mrz_genericerror_title_warning);
            content = getString(R.string.passport_mrz_genericerror_content_warning);
            dialogInfo.content = content;
        }

        dialogInfo.detail = content;

        return dialogInfo;
    }

    public boolean shouldSkipCheck() {
        // Always false here; subclasses can override it to skip their check.
        return false;
    }

    protected View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.rgb(204, 204, 204));
        // Width -1 is LayoutParams.MATCH_PARENT and height is one pixel, giving a full-width grey
        // line.
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));

        return divider;
    }

    protected ReadingConfig buildReadingConfig() {
        // The reader is limited to 17 listed file ids; active authentication is enabled and PACE
        // is disabled.
        ReadingConfig readingConfig = new ReadingConfig();
        readingConfig.setDocumentType(DocumentType.ICAO_MRTD);

        // elementary file ids to read
        readingConfig.addAllowedFid((short) 257);
        readingConfig.addAllowedFid((short) 258);
        readingConfig.addAllowedFid((short) 259);
        readingConfig.addAllowedFid((short) 260);
        readingConfig.addAllowedFid((short) 261);
        readingConfig.addAllowedFid((short) 262);
        readingConfig.addAllowedFid((short) 263);
        readingConfig.addAllowedFid((short) 264);
        readingConfig.addAllowedFid((short) 265);
        readingConfig.addAllowedFid((short) 266);
        readingConfig.addAllowedFid((short) 267);
        readingConfig.addAllowedFid((short) 268);
        readingConfig.addAllowedFid((short) 269);
        readingConfig.addAllowedFid((short) 270);
        readingConfig.addAllowedFid((short) 271);
        readingConfig.addAllowedFid((short) 272);
        readingConfig.addAllowedFid((short) 285);

        readingConfig.setAaEnabled(true);
        readingConfig.setPaceEnabled(false);

        return readingConfig;
    }

    protected int getDefaultCode() {
        // Returns 0, which the result-dialog builders above treat as a cancelled scan.
        return 0;
    }

    protected void hideKeyboard() {
        logger.logError("WRFragmentBase_1", "hideKeyboard: Hiding keyboard");

        // Returns without acting when there is no input method service or no focused view, since a
        // window token is needed to hide the keyboard.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");

        if (inputMethodManager != null) {
            View currentFocus = getActivity().getCurrentFocus();

            if (currentFocus == null) {
                return;
            }

            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
        }
    }

    public void openNfcSettings() {
        try {
            // Any failure to start the settings screen, such as no activity handling the action,
            // is logged and otherwise ignored.
            startActivity(new Intent("android.settings.NFC_SETTINGS"));
        } catch (Exception e) {
            logger.logException("WRFragmentBase_1", "Error opening NFC setting on this device", e);
        }
    }

    /**
     * Raw bytes for each data group, one field per group; any field may be null and becomes an
     * empty string in the payload. As a non-static inner class it can only be created through a
     * BaseFragment instance.
     */
    public class DataGroups {
        public byte[] dataGroup1;
        public byte[] dataGroup2;
        public byte[] dataGroup3;
        public byte[] dataGroup4;
        public byte[] dataGroup5;
        public byte[] dataGroup6;
        public byte[] dataGroup7;
        public byte[] dataGroup8;
        public byte[] dataGroup9;
        public byte[] dataGroup10;
        public byte[] dataGroup11;
        public byte[] dataGroup12;
        public byte[] dataGroup13;
        public byte[] dataGroup14;
        public byte[] dataGroup15;
        public byte[] dataGroup16;
        public byte[] dataGroup17;
    }

    /**
     * Dialog text returned by the builders; detail usually equals content but is empty for a
     * cancelled scan, and logMessage is set only by the MRZ builder.
     */
    public class DialogInfo {
        public String content;
        public String title;
        public String logMessage;
        public String detail;
        public String buttonText;
    }
}
