/*
 * Robolectric tests that put a chip made by ChipStandIn.forDocument into ShadowChipIsoDep before
 * each test and clear it after. Two tests run ReadingTask directly on the test thread with a BAC
 * key whose birth date either matches or misses the MRZ. The third test goes through
 * NfcReadingHelper with a dispatched tag and expects the licence dialog before any APDU is sent.
 * Recorder keeps the read states reported at access control and at verification, and the tests
 * check those states, the NFCSession's statuses and files, and, in one case, the log that reaches
 * a LogSink.
 */
package nl.galtatia.nfcjmrtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.security.spec.KeySpec;
import java.util.Map;

import app.verification.ReadState;
import com.google.gson.JsonObject;
import local.chip.ChipStandIn;
import local.chip.ShadowChipIsoDep;
import local.logsink.LogSink;
import net.sf.scuba.data.Gender;
import nl.galtatia.logging.android.LoggerConfiguration;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.NFCFile;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.BACKey;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * Reads the chip stand-in through ReadingTask (below the licence check) and IsoDepCardService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChipIsoDep.class)
public class ChipReadingTest {

    /**
     * read() builds its BAC key from this document number and expiry and varies only the birth
     * date, so 740812 matches the MRZ and 740813 does not.
     */
    private static final MRZInfo MRZ = new MRZInfo("P", "UTO", "ERIKSSON", "ANNA<MARIA", "L898902C3", "UTO",
            "740812", Gender.FEMALE, "320415", "ZE184226B");
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0,
            (byte) 0xFF, (byte) 0xD9};

    private ChipStandIn chip;
    /**
     * JUnit makes a new instance for each test method, so both recorded states start null in every
     * test; the licence test relies on finalState staying null.
     */
    private final Recorder callback = new Recorder();

    @Before
    public void placeChip() throws Exception {
        // A fresh chip for each test, so the command count checked in the licence test covers that
        // test alone.
        chip = ChipStandIn.forDocument(MRZ, PHOTO, 1, 1);
        ShadowChipIsoDep.place(chip);
    }

    @After
    public void removeChip() {
        // Clears the static placement so a chip does not carry over into later tests.
        ShadowChipIsoDep.place(null);
    }

    @Test
    public void readsTheChipWithItsMrzKeyAndPostsTheSessionLog() throws Exception {
        LogSink sink = new LogSink();
        try {
            // Points the logger at the local sink before the read, so the session log it posts can
            // be inspected below.
            LoggerConfiguration.getInstance().setUrl(sink.getUrl());
            NFCSession nfc = read("740812").getNFCSession();

            // The state handed to onVerificationDone.
            assertEquals(ReadState.READING, callback.finalState);
            assertEquals(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, nfc.getAccessControlStatus().getBAC());
            // 0x0101 is DG1: its stored bytes are parsed back into an MRZInfo and must equal the
            // MRZ the chip was built from.
            assertEquals(MRZ, new DG1File(new ByteArrayInputStream(file(nfc, 0x0101))).getMRZInfo());
            // 0x011D is EF.SOD in the ICAO LDS; it is expected although config() allows only
            // 0x0101 to 0x0110.
            assertNotNull(file(nfc, 0x011D));
            VerificationStatus status = nfc.getVerificationStatus();
            // AA is on in config() but the chip is expected to offer none; with no verifier, the
            // signer check reports NO_VERIFIER and the hashes stay unchecked.
            assertEquals(VerificationStatus.Verdict.NOT_PRESENT, status.getAA());
            assertEquals(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, status.getHT());
            assertEquals(VerificationStatus.ReasonCode.NO_VERIFIER, status.getDSReason());

            // Polls every 100 ms for up to 15 s, because the log reaches the sink on its own
            // schedule; the assertion after the loop fails the test if none arrived.
            long deadline = System.currentTimeMillis() + 15000;
            while (!sinkHoldsAReadChip(sink) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertTrue(sinkHoldsAReadChip(sink));
        } finally {
            // Stops the sink even when an assertion above fails.
            sink.stop();
        }
    }

    @Test
    public void aWrongBirthDateEndsInAccessControlFailure() throws Exception {
        // One day past the MRZ birth date, so the derived BAC key does not open the chip.
        NFCSession nfc = read("740813").getNFCSession();

        // The failure is read from onAccessControlResult; onVerificationDone is not checked here.
        assertEquals(ReadState.FAILED_FATAL, callback.accessControlState);
        assertEquals(AccessControlStatus.Verdict.PRESENT_FAILED, nfc.getAccessControlStatus().getBAC());
        // After failed access control the session must hold no DG1.
        assertNull(file(nfc, 0x0101));
    }

    @Test
    public void theLicenceExpiryStopsAReadWhenTheChipIsFound() {
        // Both the hardware flag and the system feature are set so that getDefaultAdapter returns
        // an adapter for the helper and for the dispatch below.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcReadingHelper.readDocument(activity, config(), new BACKey("L898902C3", "740812", "320415"), callback,
                session());

        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag());
        // Runs the work posted to the main looper by the tag dispatch, so the dialog exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("license has expired"));
        // Zero APDUs: the licence check stopped the read before the chip was touched.
        assertEquals(0, chip.getCommandCount());
        // onVerificationDone was never called.
        assertNull(callback.finalState);
    }

    /**
     * True once any posted log has a "chip" object whose chipRead is true; a log without "chip"
     * gives null from getAsJsonObject and is skipped.
     */
    private static boolean sinkHoldsAReadChip(LogSink sink) {
        for (JsonObject log : sink.getLogs()) {
            JsonObject chipInfo = log.getAsJsonObject("chip");
            if (chipInfo != null && chipInfo.has("chipRead") && chipInfo.get("chipRead").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private ReadIDSession read(String dateOfBirth) {
        ReadIDSession session = session();
        // Only the birth date varies, so it alone decides whether BAC succeeds.
        ReadingTask task = new ReadingTask(RuntimeEnvironment.getApplication(), session, config(),
                new BACKey("L898902C3", dateOfBirth, "320415"), callback, null, () -> { });
        // Runnable::run as the executor runs the task's background work on the test thread, so the
        // callers can assert straight after read returns.
        task.executeOnExecutor(Runnable::run, IsoDep.get(tag()));
        return session;
    }

    private static ReadIDSession session() {
        // The NFCSession set here is where file() and the status checks read results after the
        // run.
        ReadIDSession session = new ReadIDSession();
        session.setNFCSession(new NFCSession());
        return session;
    }

    /** The configuration the app reads with: ICAO document, DG1 to DG16, AA on, PACE off. */
    private static ReadingConfig config() {
        ReadingConfig config = new ReadingConfig().setDocumentType(DocumentType.ICAO_MRTD).setAaEnabled(true)
                .setPaceEnabled(false);
        // Sixteen ids, 0x0101 through 0x0110; as a short, fid stops at 0x0111, far below overflow.
        for (short fid = 0x0101; fid <= 0x0110; fid++) {
            config.addAllowedFid(fid);
        }
        return config;
    }

    private static Tag tag() {
        // Technology 3 is IsoDep.
        return Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3}, new Bundle[] {new Bundle()}, 1);
    }

    /**
     * Returns the content of the first file with this fid, or null when the session holds none,
     * which the failed-BAC test relies on.
     */
    private static byte[] file(NFCSession session, int fid) {
        for (NFCFile file : session.getData()) {
            if (file.getFid() == fid) {
                return file.getContent();
            }
        }
        return null;
    }

    /**
     * Records only the access-control and verification states; every other callback is ignored.
     */
    private static class Recorder implements ReadingCallback {
        ReadState accessControlState;
        ReadState finalState;

        @Override public void onReadingStarted(ReadIDSession session) { }
        @Override public void onTagFound(ReadIDSession session, Tag tag) { }
        @Override public void onProgress(ReadIDSession session, int percent) { }
        @Override public void onProgressUpdate(ReadIDSession session, int a, int b, int c, int d, int e) { }
        @Override public void onAccessKeyUsed(ReadIDSession session, KeySpec keySpec) { }
        @Override public void onAccessControlResult(ReadIDSession session, KeySpec keySpec, AccessControlStatus status,
                                                    ReadState readState) {
            accessControlState = readState;
        }
        @Override public void onResponse(ReadIDSession session, int dataGroup, byte[] bytes, ReadState readState) { }
        @Override public void onDocumentRead(ReadIDSession session, Map<Integer, Integer> lengths, int length, byte[] com,
                                             Object comFile, byte[] sod, Object sodFile, AccessControlStatus access,
                                             VerificationStatus verification) { }
        @Override public void onDocumentTypeDetected(ReadIDSession session, DocumentType documentType) { }
        @Override public void onAuthenticationDone(ReadIDSession session, byte[] sod, Map<Integer, byte[]> dataGroups,
                                                   ReadState readState) { }
        @Override public void onVerificationDone(ReadIDSession session, byte[] sod, Map<Integer, byte[]> dataGroups,
                                                 ReadState readState) {
            finalState = readState;
        }
        @Override public void onError(ReadIDSession session, ReadState readState) { }
    }
}
