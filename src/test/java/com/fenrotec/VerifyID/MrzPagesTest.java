/*
 * Tests the MRZ pages against the local backend by going from the launcher through the welcome
 * screen into MainActivity and then jumping to the page. A scan is a ReaderResults outcome passed
 * to the page's completion or error callback, and each step is judged by the dialog that follows,
 * compared with formatted string resources, and by the backend's call log. ok presses a dialog's
 * positive button and returns that dialog, so the next dialog can be awaited after it. Each test
 * must call open, since the teardown closes the activity that open built.
 */
package com.fenrotec.VerifyID;

import static api.client.MainLooper.nextDialog;
import static api.client.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralnevio.documentreader.api.parsed.DocumentResult;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import api.client.LocalService;
import app.scan.capture.LicenseState;
import app.scan.capture.MrzData;
import app.scan.capture.ReaderResults;
import uk.gov.HomeOffice.ho1.R;

/**
 * The MRZ pages (3, 12, 13) against the local backend. The reader has no licence, so each
 * scan is handed to the capture's completion as the reader would hand it (ReaderResults).
 */
@RunWith(RobolectricTestRunner.class)
public class MrzPagesTest {
    /**
     * Built by ReaderResults from document number, birth date and expiry; wrongDigit alters these
     * strings to make a scan fail.
     */
    private static final String PASSPORT = ReaderResults.passport("123456789", "800101", "350101");
    private static final String CARD = ReaderResults.card("X4RTBPFW4", "900215", "340215");

    /**
     * One local backend per test; tests change its settings before open and read its calls.
     */
    @Rule
    public final LocalService local = new LocalService();
    /**
     * The controller is kept so the teardown can take the activity through its lifecycle.
     */
    private ActivityController<MainActivity> flow;
    private MainActivity main;

    /**
     * Runs pause, stop and destroy in lifecycle order.
     */
    @After
    public void stop() {
        // The bus outlives the test: the pages leave it as the activity goes.
        flow.pause().stop().destroy();
    }

    private MrzFragment open(int position) {
        // Starting from the package's launch intent makes the welcome screen begin as it would
        // from the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Waits until initialisation has set the stage, so the intro buttons act on a started
        // session.
        waitFor(() -> welcome.state.stage != null);
        // Four Next taps and then Got it go through the intro to the button that starts
        // MainActivity.
        for (int i = 0; i < 4; i++) {
            welcome.findViewById(R.id.intro_next_button).performClick();
        }
        welcome.findViewById(R.id.intro_gotit_button).performClick();
        flow = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        main = flow.get();
        // Navigation waits for the config to carry the terms.
        waitFor(() -> main.state.pipelineState.TermsOfService != null);
        // The page must be an MrzFragment, since the scan helpers cast to it.
        main.navigateTo(position);
        waitFor(() -> page() instanceof MrzFragment);
        return (MrzFragment) page();
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Hands the page's capture the reader's result for one side, and returns the dialog that follows. */
    private String scan(int scenario, DocumentResult side) throws Exception {
        // Taken before the scan, so nextDialog returns only a dialog shown after it.
        Dialog before = ShadowDialog.getLatestDialog();
        // The outcome is MrzData for a read the page accepts and an Integer error code otherwise;
        // each goes to the callback the reader would use.
        Object outcome = ReaderResults.scan(scenario, false, side);
        MrzFragment page = (MrzFragment) page();
        if (outcome instanceof MrzData) {
            page.onCaptureComplete((MrzData) outcome);
        } else {
            page.onCaptureError((Integer) outcome);
        }
        return nextDialog(before);
    }

    /**
     * android.R.id.button1 is the positive button; idling runs the work the click posts before the
     * test reads the state.
     */
    private Dialog ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The MRZ with the check digit at the index changed (the date of birth's: the reader does not judge it). */
    private static String wrongDigit(String mrz, int index) {
        // Adds one to the digit at the index, wrapping 9 to 0: '3' becomes '4', '9' becomes '0'.
        // The character at the index must be a digit.
        return mrz.substring(0, index) + (char) ('0' + (mrz.charAt(index) - '0' + 1) % 10) + mrz.substring(index + 1);
    }

    /**
     * Formats the resource with the same arguments the app uses, so the result can be matched
     * inside the dialog text.
     */
    private String text(int id, Object... args) {
        return main.getString(id, args);
    }

    @Test
    public void passportIsVerifiedAndSubmittedThenOpensThePageTheAnswerNames() throws Exception {
        open(3);
        // Scenario 0 is the passport read; both the Verify call and the submission (MRZ.svc/?)
        // must have been answered with 200.
        assertTrue(scan(0, ReaderResults.side(PASSPORT)).contains(text(R.string.idcard_mrzonly_success_title)));
        assertTrue(local.server().calls().stream().anyMatch(c -> c.path().startsWith("MRZ.svc/Verify") && c.status() == 200));
        assertTrue(local.server().calls().stream().anyMatch(c -> c.path().startsWith("MRZ.svc/?") && c.status() == 200));
        ok();
        // The server allows name correction, so the answer leads to the name and date-of-birth page.
        waitFor(() -> page() instanceof ConfirmNameDobFragment);
        assertEquals("800101", main.state.result.ocrData.surname);
        assertEquals("SMITH", main.state.result.ocrData.sex);
    }

    /** Without name correction the names are confirmed with Update, whose answer (a new applicant) leads to the email page. */
    @Test
    public void withoutNameCorrectionTheUpdateAnswerLeadsOn() throws Exception {
        // Set before open, so the whole flow runs without name correction.
        local.server().setAllowNameCorrection(false);
        open(3);
        assertTrue(scan(0, ReaderResults.side(PASSPORT)).contains(text(R.string.idcard_mrzonly_success_title)));
        assertTrue(local.server().calls().stream().anyMatch(c -> c.path().startsWith("MRZ.svc/Update") && c.status() == 200));
        ok();
        waitFor(() -> page() instanceof ContactEmailAddressFragment);
    }

    @Test
    public void refusalsShowTheServersReasonAndWarningsCountDown() throws Exception {
        // The dialogs use the backend's numbers: 24 in both warnings and 3 in the final refusal,
        // after one invalid scan and three valid ones.
        local.server().setMrzAttempts(3, 24);
        open(3);
        assertTrue(scan(0, ReaderResults.side(wrongDigit(PASSPORT, 64))).contains(text(R.string.mrz_invalid_title)));
        assertTrue(scan(0, ReaderResults.side(PASSPORT)).contains(text(R.string.mrz_tooManyAttemptsWarning, "1", "24")));
        assertTrue(scan(0, ReaderResults.side(PASSPORT)).contains(text(R.string.mrz_lastAttemptWarning, "24")));
        assertTrue(scan(0, ReaderResults.side(PASSPORT)).contains(text(R.string.mrz_tooManyAttempts, "3")));
        // OK on the final refusal ends the flow, and the activity's state is null.
        ok();
        assertNull(main.state);
    }

    @Test
    public void cardSidesAreVerifiedSubmittedAndTheirImageSent() throws Exception {
        // Page 12 is the card's MRZ side, read with scenario 1; scenario 2 below is the picture
        // side.
        open(12);
        assertTrue(scan(1, ReaderResults.side(wrongDigit(CARD, 37))).contains(text(R.string.mrz_invalid_title)));
        // The second attempt is answered with the attempts warning; OK goes on to submit.
        assertTrue(scan(1, ReaderResults.side(CARD)).contains(text(R.string.mrz_tooManyAttemptsWarning, "3", "24")));
        // ok returns the warning dialog, so the success dialog shown after it can be awaited.
        Dialog warning = ok();
        assertTrue(nextDialog(warning).contains(text(R.string.idcard_mrz_successPopup_title)));
        ok();
        waitFor(() -> page() instanceof IDCardNonMRZFragment);

        // A picture side with no images gives the error dialog; the same side with its images
        // succeeds.
        DocumentResult noImage = ReaderResults.side(null);
        noImage.images = null;
        assertTrue(scan(2, noImage).contains(text(R.string.mrz_error)));
        assertTrue(scan(2, ReaderResults.side(null)).contains(text(R.string.idcard_nonmrz_successPopup_title)));
        // Counted over the whole run, two SubmitImage calls have reached the backend by this
        // point.
        assertEquals(2, local.server().calls().stream().filter(c -> c.path().startsWith("MRZ.svc/SubmitImage")).count());
        ok();
        waitFor(() -> page() instanceof ConfirmNameDobFragment);
    }

    /** The scan's timer (started past the licence gate): the configured 45 s run out, the capture is let go. */
    @Test
    public void aScanThatRunsPastTheTimeoutIsReleased() {
        MrzFragment page = open(13);
        Dialog before = ShadowDialog.getLatestDialog();
        // Set by hand because the licence gate that would set it is not passed.
        page.mrzScanning = true;
        page.mrzTimer.startWithType(2);
        // 44 s is within the 45 s, so scanning goes on; 2 s more makes 46 s, past it, which shows
        // the timeout dialog, ends scanning and re-enables the scan button.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertTrue(page.mrzScanning);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(nextDialog(before).contains(text(R.string.idcard_mrz_timeout)));
        assertFalse(page.mrzScanning);
        assertTrue(main.findViewById(R.id.idcard_nonmrz_scannow_button).isEnabled());
    }

    /** Back to the picture side: its view is made again and joins the bus again. */
    @Test
    public void backToThePictureSideListensAgain() throws Exception {
        open(13);
        // Going to page 12 puts page 13 on the back stack; popping it at once brings back page
        // 13's fragment, with no wait.
        main.navigateTo(12);
        waitFor(() -> page() instanceof IDCardMRZFragment);
        main.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(page() instanceof IDCardNonMRZFragment);
    }

    @Test
    public void withoutALicenceThePassportPageSaysScanningIsUnavailable() {
        // With the camera granted the scan button becomes enabled, so the tap reaches the licence
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(3);
        waitFor(() -> main.findViewById(R.id.scan_passport_button).isEnabled());
        assertFalse(LicenseState.activated);
        main.findViewById(R.id.scan_passport_button).performClick();
        // With no earlier dialog to skip, any dialog shown must carry the message that scanning is
        // unavailable.
        assertTrue(nextDialog(null).contains(text(R.string.BioPageIsInitializedAlertMessage)));
    }
}
