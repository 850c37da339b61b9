/*
 * Drives the contact and PIN pages through FlowDriver against the local backend from the
 * LocalService rule. Tests assert on the current page class, on-screen texts and errors, and the
 * backend's recorded calls. Server behaviour (liveness, selfie, throttling) is set per test on
 * local.server() before or during the flow. Each test builds its own FlowDriver, and the
 * returning-holder test builds a second one to apply again with the same passport. Helpers type
 * into views by ID, read texts and field errors, and find the last recorded call whose path starts
 * with a given prefix.
 */
package com.fenrotec.VerifyID;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import api.client.LocalService;
import local.backend.BackendServer;
import uk.gov.HomeOffice.ho1.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Name check, contact email and phone, PIN, summary and finish, joined to the local backend. */
@RunWith(RobolectricTestRunner.class)
public class ContactPinTest {
    @Rule
    public final LocalService local = new LocalService();

    /**
     * Replaced by each test, and again partway through the returning-holder test; the helpers
     * always use the current one.
     */
    private FlowDriver app;

    @Test
    public void correctedNameContactsPinSummaryAndHandOff() throws Exception {
        local.server().setLiveness(false, true, 0, 0).setSelfie(false, 0, 0, 0);
        app = new FlowDriver(local).toNameCheck();
        // This result's ID is the suffix of the PIN request path and the key for fetching the PIN
        // the server sent.
        String id = app.main.state.result.uuid;
        // The name is corrected and sent with MRZ.svc Update.
        app.tap(R.string.confirm_name_dob_name_wrong_link);
        type(R.id.confirm_name_dob_surname_input, "SMYTHE");
        type(R.id.confirm_name_dob_givennames_input, "ANNA MARIA");
        app.tap(R.string.continue_button_text).tap(R.string.confirm_name_dob_submit_popup_continue);
        app.waitFor(() -> app.page() instanceof ContactEmailAddressFragment);
        // Checked only after the email page appears, so the update call has already been recorded.
        assertTrue(lastCall("MRZ.svc/Update").body().contains("\"surname\":\"SMYTHE\""));
        // The email, then the phone number with its country code; the server sends a PIN.
        type(R.id.contact_email_address_edit_text, "anna.smythe@example.org");
        // The confirmation differs from the first address only in letter case and is still
        // accepted, since the flow goes on to the phone page.
        type(R.id.contact_confirm_email_address_edit_text, "Anna.Smythe@example.org");
        app.tapTo(R.string.continue_button_text, ContactPhoneNumberFragment.class);
        // The app goes to the background and comes back before the number is typed.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // The activity is paused, stopped, started and resumed through Instrumentation before the
        // number is typed, so the phone page must still work after coming back.
        device.callActivityOnPause(app.main);
        device.callActivityOnStop(app.main);
        device.callActivityOnStart(app.main);
        device.callActivityOnResume(app.main);
        // Typed with a space and without a country code; the request below must contain the digits
        // with the space removed and the country code in front.
        type(R.id.contact_phone_number_edit_text, "7700 900123");
        app.tapTo(R.string.contact_phone_number_send_code_button_text, PinFragment.class);
        String request = lastCall("PIN.svc/Request/" + id).body();
        assertTrue(request, request.contains("\"phone\":\"447700900123\"") && request.contains("anna.smythe@example.org"));
        assertTrue(((TextView) app.main.findViewById(R.id.pin_content_title)).getText().toString().endsWith("+447700900123"));
        // The right PIN keeps the tokens; without NFC on the device, and liveness not asked for, the selfie is next.
        type(R.id.pin_pinView, local.server().pin(id));
        app.tapTo(R.string.continue_button_text, SelfieInstructionFragment.class);
        // Kept so the finish link can be checked for the same token.
        String accessToken = app.main.state.result.extras.token;
        assertTrue(accessToken.length() > 10);

        // The summary shows the scanned and the corrected values and submits them.
        app.main.navigateTo(25);
        app.waitFor(() -> app.page() instanceof SummaryFragment);
        assertEquals("SMITH", text(R.id.summary_surname_content));
        assertEquals("SMYTHE", text(R.id.summary_confirm_info_surname_content));
        // Shows the scanned birth date as the summary formats it, not as the six MRZ digits.
        assertEquals("85-01-01", text(R.id.summary_dob_content));
        app.tapTo(R.string.button_submit_information, FinishFragment.class);
        // The link opens the web application with the tokens, which the server accepts.
        ComponentName browser = new ComponentName("test.browser", "Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        app.tap(R.string.finish_content_line3);
        Uri link = shadowOf(app.main).getNextStartedActivity().getData();
        assertEquals(accessToken, link.getQueryParameter("accessToken"));
        // Opens the link itself with HttpURLConnection; a 200 shows the server accepts the tokens
        // in it.
        HttpURLConnection opened = (HttpURLConnection) new URL(link.toString()).openConnection();
        assertEquals(200, opened.getResponseCode());
    }

    @Test
    public void badInputsAndWrongPinsAreRefusedUpToTheServersLimit() {
        app = new FlowDriver(local).toNameCheck();
        // Continues without correcting the name.
        app.tap(R.string.continue_button_text).tap(R.string.confirm_name_dob_submit_popup_continue);
        app.waitFor(() -> app.page() instanceof ContactEmailAddressFragment);
        // Two different addresses, then a malformed one, are refused on the page.
        type(R.id.contact_email_address_edit_text, "anna@example.org");
        type(R.id.contact_confirm_email_address_edit_text, "anne@example.org");
        app.tap(R.string.continue_button_text);
        // A mismatch is shown on the confirmation field's layout, while a malformed address is
        // shown on the first field's layout.
        assertEquals("The email addresses do not match", error(R.id.contact_confirm_email_address_layout));
        type(R.id.contact_email_address_edit_text, "anna..x@example.org");
        type(R.id.contact_confirm_email_address_edit_text, "anna..x@example.org");
        app.tap(R.string.continue_button_text);
        assertEquals("Enter a valid email address", error(R.id.contact_email_address_layout));
        assertTrue(app.page() instanceof ContactEmailAddressFragment);
        type(R.id.contact_email_address_edit_text, "anna@example.org");
        type(R.id.contact_confirm_email_address_edit_text, "anna@example.org");
        app.tapTo(R.string.continue_button_text, ContactPhoneNumberFragment.class);
        // Too few digits with the country code, and a short PIN, are refused before anything is sent.
        type(R.id.contact_phone_number_edit_text, "77009");
        app.tap(R.string.contact_phone_number_send_code_button_text);
        assertEquals("Enter a valid phone number", error(R.id.contact_phone_number_layout));
        type(R.id.contact_phone_number_edit_text, "7700900123");
        app.tapTo(R.string.contact_phone_number_send_code_button_text, PinFragment.class);
        type(R.id.pin_pinView, "12345");
        app.tap(R.string.continue_button_text);
        // lastCall returns null when no path matched, which shows the five-digit PIN never reached
        // the validate endpoint.
        assertEquals(null, lastCall("PIN.svc/Validate"));
        // A wrong PIN is refused; each "Get New PIN" has a new one sent until the server's limit (3 sends) answers 423.
        for (int sent = 1; sent <= 3; sent++) {
            // The guess is 000000 unless that is the PIN the server last sent, in which case it is
            // 111111, so the code is always wrong.
            type(R.id.pin_pinView, "000000".equals(local.server().lastPin()) ? "111111" : "000000");
            app.tap(R.string.continue_button_text);
            app.waitFor(() -> app.texts().contains("Wrong code"));
            app.tap(R.string.btn_getNewPIN);
            // The next round starts once the dialog is gone or no longer shows the wrong-code
            // text.
            app.waitFor(() -> app.dialog() == null || !app.texts().contains("Wrong code"));
        }
        app.waitFor(() -> app.texts().contains("Too many codes requested"));
    }

    @Test
    public void returningHoldersNewPinGoesToThePhoneVerifiedBefore() {
        local.server().setLiveness(false, true, 0, 0).setSelfie(false, 0, 0, 0);
        // A first application verifies the phone and is left unfinished.
        app = new FlowDriver(local).toNameCheck();
        app.tap(R.string.continue_button_text).tap(R.string.confirm_name_dob_submit_popup_continue);
        app.waitFor(() -> app.page() instanceof ContactEmailAddressFragment);
        type(R.id.contact_email_address_edit_text, "anna@example.org");
        type(R.id.contact_confirm_email_address_edit_text, "anna@example.org");
        app.tapTo(R.string.continue_button_text, ContactPhoneNumberFragment.class);
        type(R.id.contact_phone_number_edit_text, "7700900123");
        app.tapTo(R.string.contact_phone_number_send_code_button_text, PinFragment.class);
        type(R.id.pin_pinView, local.server().pin(app.main.state.result.uuid));
        app.tapTo(R.string.continue_button_text, SelfieInstructionFragment.class);
        // The holder applies again with the same passport: page 14 leads to the PIN page, where a new code is asked for.
        app = new FlowDriver(local).toNameCheck();
        app.tap(R.string.continue_button_text).tap(R.string.confirm_name_dob_submit_popup_continue);
        app.waitFor(() -> app.page() instanceof PinFragment);
        // Three taps ask for another code and confirm it; the PIN fetched below belongs to the new
        // application's ID.
        app.tap(R.string.pin_link_content).tap(R.string.pin_alert_get_another_code_button_text).tap(R.string.btn_ok);
        type(R.id.pin_pinView, local.server().pin(app.main.state.result.uuid));
        app.tapTo(R.string.continue_button_text, SelfieInstructionFragment.class);
        assertTrue(app.main.state.result.extras.token.length() > 10);
    }

    @Test
    public void throttleSetMidSessionGivesTheNextCallsDialog() {
        app = new FlowDriver(local).toNameCheck();
        // Throttling is switched on only after the name check is reached, so earlier calls succeed
        // and the next call, the MRZ update, gets 502.
        local.server().setThrottled(true, 60);
        app.tap(R.string.continue_button_text).tap(R.string.confirm_name_dob_submit_popup_continue);
        app.waitFor(() -> app.texts().contains(app.main.getString(R.string.error_accessing_info_error_title)));
        assertEquals(502, lastCall("MRZ.svc/Update").status());
    }

    /**
     * Sets the text directly, so no key events are sent.
     */
    private void type(int id, String text) {
        ((EditText) app.main.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) app.main.findViewById(id)).getText().toString();
    }

    private String error(int layout) {
        // String.valueOf turns a missing error into the text "null".
        return String.valueOf(((TextInputLayout) app.main.findViewById(layout)).getError());
    }

    /**
     * Scans every recorded call and keeps the last one whose path starts with the prefix; it
     * returns null if none match.
     */
    private BackendServer.Call lastCall(String path) {
        BackendServer.Call last = null;
        for (BackendServer.Call call : local.server().calls()) {
            if (call.path().startsWith(path)) {
                last = call;
            }
        }
        return last;
    }
}
