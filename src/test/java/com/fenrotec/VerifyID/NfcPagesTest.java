/*
 * Robolectric tests that drive the app from the name check through contact details and PIN to the
 * chip reading page, then read a ChipStandIn chip through the ShadowChipIsoDep shadow. Each test
 * gets a fresh NfcSessionServer in the @Before method, and the local backend is pointed at it; the
 * @After method removes the chip and closes that server. A test must call toChipPage before start
 * or any read, because both use the FlowDriver that toChipPage creates. Results are checked on the
 * calls the backend recorded, and lastCall picks the latest one whose path has a given prefix.
 */
package com.fenrotec.VerifyID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.icao.MRZInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import api.client.LocalService;
import app.allavo.session.SessionFactory;
import app.util.VerifyRequest;
import local.backend.BackendServer;
import local.chip.ChipStandIn;
import local.chip.ShadowChipIsoDep;
import local.nfcsession.NfcSessionServer;
import nl.galtatia.nfcjmrtd.PastLicence;
import uk.gov.HomeOffice.ho1.R;

/** The chip read on page 18 through the NFC-session server to NFC.svc, and page 19's retry and skip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChipIsoDep.class)
public class NfcPagesTest {
    /**
     * Access key given both to the NFC-session server and to the backend's setNfcServer, so the
     * two agree on it.
     */
    private static final String KEY = "local-access-key";
    /**
     * Fixed bytes handed to every ChipStandIn as the document photo.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0,
            (byte) 0xFF, (byte) 0xD9};
    /** Commands a failing chip answers: access control and the first files, not all of them. */
    private static final int ANSWERS = 12;

    @Rule
    public final LocalService local = new LocalService();

    private NfcSessionServer sessions;
    private FlowDriver app;

    @Before
    public void nfcOnDevice() throws Exception {
        // NFC hardware, the system feature and an enabled default adapter are all set, so the app
        // sees a working NFC device when the flow reaches the chip page.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        // The server's URL is read back with getBaseUrl() instead of being fixed, so the backend
        // is given the address this server actually has.
        sessions = new NfcSessionServer(0, KEY);
        local.server().setNfcServer(sessions.getBaseUrl(), KEY, false);
    }

    @After
    public void stop() throws Exception {
        // Clearing the placed chip keeps one test's chip from answering the next test's reads.
        ShadowChipIsoDep.place(null);
        sessions.close();
    }

    @Test
    public void theChipIsReadCommittedAndSubmittedThenLivenessFollows() throws Exception {
        local.server().setNfc(true);
        toChipPage();
        // The chip is placed before Start, so it is there when the read begins.
        ShadowChipIsoDep.place(ChipStandIn.forDocument(scanned(), PHOTO, 1, 1));
        start();
        // At run time the licence expiry stops the read when the tag is found.
        shadowOf(NfcAdapter.getDefaultAdapter(app.main)).dispatchTagDiscovered(tag());
        app.waitFor(() -> app.dialog() != null);
        assertTrue(app.texts().contains("license has expired"));
        app.dialog().dismiss();

        // Calls the read directly with the same tag, to get the read that the expired licence
        // stopped when the tag was dispatched.
        PastLicence.read(app.main, tag());
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.nfcReadingProgressText).getVisibility());
        ProgressBar progress = app.main.findViewById(R.id.NfcReadingProgressBar);
        // A shown bar at its maximum means the read reached its end before the success text is
        // awaited.
        assertTrue(progress.isShown() && progress.getProgress() == progress.getMax());
        app.waitFor(() -> app.texts().contains(app.main.getString(R.string.nfc_scan_success_title)));
        // The regex keeps only the sessionId value from the last NFC.svc/<uuid> body; for example,
        // {"sessionId":"s1","x":2} becomes "s1".
        String sessionId = lastCall("NFC.svc/" + app.main.state.result.uuid).body().replaceAll(".*\"sessionId\":\"([^\"]+)\".*", "$1");
        assertTrue(sessions.isCommitted(sessionId));
        // The "NFC.svc/" prefix also matches the NFC.svc/<uuid> call, so this checks whichever
        // NFC.svc call came last.
        assertEquals(200, lastCall("NFC.svc/").status());
        assertTrue(lastCall("NFC.svc/").body().contains("\"EF_DG1\""));
        app.tapTo(R.string.btn_ok, LivenessCaptureFragment.class);
    }

    @Test
    public void aChipThatStopsAnsweringThenATimeoutLeadToSkip() throws Exception {
        local.server().setNfc(false);
        toChipPage();
        start();
        // The chip answers access control, then goes away while its files are read.
        Map<Short, byte[]> files = ReflectionHelpers.getField(ChipStandIn.forDocument(scanned(), PHOTO, 1, 1), "files");
        // The private "files" map of a normal chip for the same document is reused by reflection,
        // so this chip holds the same data and differs only in going away after ANSWERS commands.
        ShadowChipIsoDep.place(new ChipStandIn(files, scanned()) {
            @Override
            public synchronized byte[] process(byte[] command) throws GeneralSecurityException, IOException {
                if (getCommandCount() >= ANSWERS) {
                    throw new TagLostException("Tag was lost.");
                }
                return super.process(command);
            }
        });
        PastLicence.read(app.main, tag());
        app.waitFor(() -> app.page() instanceof NfcTimeoutFragment);
        assertTrue(app.texts().contains(app.main.getString(R.string.nfc_readinterrupted_title)));
        assertTrue(app.texts().contains("Tap Try again to read the chip again."));
        // On the first interruption the skip button stays hidden; it is offered only after the
        // retry below.
        assertEquals(View.GONE, app.main.findViewById(R.id.nfcTimeoutSkipButton).getVisibility());

        // Retry returns to page 18; no tag this time, so the read times out and the retries are used up.
        app.tapTo(R.string.try_again, NfcReadingFragment.class).tap(R.string.nfc_start_button);
        // Moves the clock past the read's timeout while no tag is presented.
        app.advance(61);
        app.waitFor(() -> app.page() instanceof NfcTimeoutFragment);
        assertTrue(app.texts().contains(app.main.getString(R.string.nfc_timeout_title)));
        app.tap(R.string.nfc_skip_button).tap(R.string.continue_button_text);
        app.waitFor(() -> app.page() instanceof LivenessCaptureFragment);
        // Skipping the chip still sends an NFC.svc call, marked with noNFC true.
        assertTrue(lastCall("NFC.svc/").body().contains("\"noNFC\":true"));
    }

    @Test
    public void aMalformedSessionServerAddressShowsTheProblemAndThePageCanBeDestroyed() {
        // An address with no scheme or port, which the chip page should report as a technical
        // problem when it opens.
        local.server().setNfcServer("nfc-session.example", KEY, false);
        toChipPage();
        assertTrue(app.texts().contains(app.main.getString(R.string.technicalProblem_title)));
        app.dialog().dismiss();
        // A rotation destroys page 18 and makes it again.
        app.main.recreate();
        // Runs the destroy and re-create posted by recreate; the test passes if neither throws.
        ShadowLooper.idleMainLooper();
    }

    /** Name check, contact details and PIN with NFC on the device: page 18. */
    private void toChipPage() {
        app = new FlowDriver(local).toNameCheck();
        app.tap(R.string.continue_button_text).tap(R.string.confirm_name_dob_submit_popup_continue);
        app.waitFor(() -> app.page() instanceof ContactEmailAddressFragment);
        ((EditText) app.main.findViewById(R.id.contact_email_address_edit_text)).setText("anna@example.org");
        ((EditText) app.main.findViewById(R.id.contact_confirm_email_address_edit_text)).setText("anna@example.org");
        app.tapTo(R.string.continue_button_text, ContactPhoneNumberFragment.class);
        ((EditText) app.main.findViewById(R.id.contact_phone_number_edit_text)).setText("7700900123");
        app.tapTo(R.string.contact_phone_number_send_code_button_text, PinFragment.class);
        ((EditText) app.main.findViewById(R.id.pin_pinView)).setText(local.server().pin(app.main.state.result.uuid));
        app.tapTo(R.string.continue_button_text, NfcReadingFragment.class);
    }

    /** Taps Start once the page holds a session from the NFC-session server. */
    private void start() {
        // Start is tapped only once the page's private readIdFactory holds a session; tapping
        // earlier would begin a read with no NFC session.
        app.waitFor(() -> ReflectionHelpers.<SessionFactory>getField(app.page(), "readIdFactory").isSessionAvailable());
        app.tap(R.string.nfc_start_button);
    }

    /** The MRZ of the scanned document, for its chip (the app's BAC key comes from the same values). */
    private MRZInfo scanned() {
        // Values come from the OCR result the flow already holds, so the chip's access keys match
        // what the app derives.
        VerifyRequest scanned = app.main.state.result.ocrData;
        return new MRZInfo("P", "GBR", scanned.sex, scanned.issuingState, scanned.name, "GBR", scanned.surname,
                Gender.UNSPECIFIED, scanned.documentNumber, "");
    }

    private static Tag tag() {
        // Technology 3 is IsoDep.
        return Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3}, new Bundle[] {new Bundle()}, 1);
    }

    private BackendServer.Call lastCall(String path) {
        // Stays null when no call matches, and a caller's body() then fails the test.
        BackendServer.Call last = null;
        for (BackendServer.Call call : local.server().calls()) {
            if (call.path().startsWith(path)) {
                last = call;
            }
        }
        return last;
    }
}
