/*
 * Runs RemoteSession and SessionFactory end to end against a local NfcSessionServer, which is
 * created once per class with port 0 and a fixed access key. An RSA document-signer certificate is
 * also generated once per class and signs each test's SOD. Before each test, the certificate from
 * a raw resource is installed into HttpRequest and a RequestConfig aimed at the server is rebuilt.
 * A test gets a session from a factory that must first report success, records a simulated chip
 * read through the session's NFCSession, then commits it. Asynchronous outcomes land in
 * AtomicReferences, which are polled while the Robolectric main looper is idled.
 */
package app.allavo.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.x500.X500Principal;

import net.sf.scuba.data.Gender;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.json.JSONObject;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.api.RequestConfig;
import app.api.ResponseCallback;
import app.api.http.HttpRequest;
import app.api.http.HttpStatusException;
import local.nfcsession.NfcSessionServer;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;
import uk.gov.HomeOffice.ho1.R;

@RunWith(RobolectricTestRunner.class)
public class RemoteSessionTest {

    /**
     * The server and every client config share this key; the test that sets any other key expects
     * the server to answer 401.
     */
    private static final String KEY = "local-access-key";
    /**
     * The first test expects this document number and these names back from the server, with the
     * '<' between the given names turned into a space.
     */
    private static final MRZInfo MRZ = new MRZInfo("P<", "UTO", "ERIKSSON", "ANNA<MARIA", "L898902C3",
            "UTO", "740812", Gender.FEMALE, "120415", "ZE184226B");
    /**
     * A single server serves every test in the class, so state it keeps, such as which sessions
     * were already committed, persists from test to test.
     */
    private static NfcSessionServer server;
    /**
     * The signer's key pair and certificate sign every SOD that readChip builds, so every chip
     * read in the class verifies against the same signer.
     */
    private static KeyPair signerKeys;
    private static X509Certificate signer;

    /**
     * Rebuilt before each test, so the wrong key one test sets on it does not reach the next test.
     */
    private RequestConfig config;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new NfcSessionServer(0, KEY);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        signerKeys = generator.generateKeyPair();
        X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
        certificate.setSerialNumber(BigInteger.ONE);
        certificate.setIssuerDN(new X500Principal("CN=Document Signer, C=UT"));
        certificate.setSubjectDN(new X500Principal("CN=Document Signer, C=UT"));
        certificate.setNotBefore(new Date());
        // 86_400_000 ms is 24 hours, so the certificate is valid from class setup until one day
        // later.
        certificate.setNotAfter(new Date(System.currentTimeMillis() + 86_400_000L));
        certificate.setPublicKey(signerKeys.getPublic());
        certificate.setSignatureAlgorithm("SHA256withRSA");
        // Issuer and subject are the same name and the certificate is signed with its own private
        // key, which makes it self-signed.
        signer = certificate.generate(signerKeys.getPrivate());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The server runs for the whole class and is closed only after the last test.
        server.close();
    }

    @Before
    public void trustServer() throws Exception {
        // Installed before the config is built, so every request a test makes is set up with this
        // certificate.
        HttpRequest.installCertificates(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.wr_cert));
        config = new RequestConfig().setBaseUrl(new URL(server.getBaseUrl())).setAccessKey(KEY);
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms each time, so it gives
     * up after roughly ten seconds. Idling runs tasks queued on the main looper, which Robolectric
     * otherwise leaves pending. On timeout it returns null, and the caller's cast or assertion
     * then fails.
     */
    private static <T> T await(AtomicReference<T> outcome) throws InterruptedException {
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return outcome.get();
    }

    /** Starts a factory as NfcFragmentBase does and waits for its first outcome. */
    private static Object startFactory(SessionFactory factory) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // On success this sets Boolean.TRUE and on error it sets the Throwable. A cancel sets
        // nothing, so await runs until it times out and returns null.
        ResponseCallback listener = new ResponseCallback() {
            public void onSuccess() {
                outcome.set(Boolean.TRUE);
            }

            public void onError(Throwable ex) {
                outcome.set(ex);
            }

            public void onCancel() {
            }
        };
        // The listener is registered before start, so an outcome reported while start runs is
        // still caught.
        factory.addListener(listener);
        factory.start();
        Object result = await(outcome);
        // Stopped after the first outcome, whether that outcome was a success or an error.
        factory.stop();
        return result;
    }

    private RemoteSession newSession() throws Exception {
        SessionFactory factory = new SessionFactory(config);
        // The factory must report success before newSession is called; an error or a timeout fails
        // the test here.
        assertEquals(Boolean.TRUE, startFactory(factory));
        return factory.newSession(RuntimeEnvironment.getApplication());
    }

    /** Records a chip read of COM, DG1, DG2 and an SOD signed over them; alterDg2 changes DG2 after signing. */
    private static void readChip(RemoteSession session, boolean alterDg2) throws Exception {
        byte[] dg1 = new DG1File(MRZ).getEncoded();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0, (byte) 0xFF, (byte) 0xD9};
        FaceImageInfo face = new FaceImageInfo(Gender.FEMALE, FaceImageInfo.EyeColor.BLUE, 0, 0, 0,
                new int[3], new int[3], 1, 1, 2, 0, 0, new FaceImageInfo.FeaturePoint[0], 4, 4,
                new java.io.ByteArrayInputStream(jpeg), jpeg.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        byte[] dg2 = new DG2File(Arrays.asList(new FaceInfo(Arrays.asList(face)))).getEncoded();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        Map<Integer, byte[]> hashes = new HashMap<>();
        // Hash entries are keyed by data group number (1 and 2) and are SHA-256 over the exact
        // encoded bytes passed to onDGFinished below.
        hashes.put(1, sha256.digest(dg1));
        hashes.put(2, sha256.digest(dg2));
        SODFile sod = new SODFile("SHA-256", "SHA256withRSA", hashes, signerKeys.getPrivate(), signer);
        // Flipping the lowest bit of DG2's last byte after the SOD is signed keeps the SOD
        // signature intact but makes DG2 no longer match its stored hash.
        if (alterDg2) {
            dg2[dg2.length - 1] ^= 1;
        }
        NFCSession nfc = session.getNFCSession();
        // The read is replayed in order: document start, SOD together with COM, then DG1 and DG2.
        nfc.onDocumentStart(DocumentType.ICAO_MRTD);
        nfc.onSODFinished(sod.getEncoded(), new COMFile("1.7", "4.0.0", new int[] {0x61, 0x75}).getEncoded());
        nfc.onDGFinished(1, dg1);
        nfc.onDGFinished(2, dg2);
    }

    private static Object commit(RemoteSession session) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // Success and error go into the same reference, so the caller tells them apart by type: a
        // ReadIDSession or an exception.
        session.commit(outcome::set, outcome::set);
        return await(outcome);
    }

    @Test
    public void aChipReadCommittedOnAFactorySessionComesBackReadAndChecked() throws Exception {
        RemoteSession session = newSession();
        assertEquals(8, ((JsonNfcSession) session.getNFCSession()).getBytes().length);
        readChip(session, false);

        ReadIDSession result = (ReadIDSession) commit(session);

        assertEquals(session.getSessionId(), result.getSessionId());
        DocumentContent content = result.getDocumentContent();
        assertEquals("L898902C3", content.getDocumentNumber());
        assertEquals("ERIKSSON", content.getPrimaryIdentifier());
        assertEquals("ANNA MARIA", content.getSecondaryIdentifier());
        VerificationStatus status = result.getNFCSession().getVerificationStatus();
        // A clean read gives PRESENT_SUCCEEDED, and the hash results cover exactly the two groups
        // readChip signed.
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, status.getHT());
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), status.getHashResults().keySet());
    }

    @Test
    public void aFileAlteredAfterSigningComesBackAsAHashMismatch() throws Exception {
        RemoteSession session = newSession();
        readChip(session, true);

        ReadIDSession result = (ReadIDSession) commit(session);

        // Only the altered DG2 differs from the first test, so the failed verdict comes from the
        // hash mismatch alone.
        assertEquals(VerificationStatus.Verdict.PRESENT_FAILED, result.getNFCSession().getVerificationStatus().getHT());
    }

    @Test
    public void aSessionIsCommittedOnlyOnce() throws Exception {
        RemoteSession session = newSession();
        readChip(session, false);
        assertTrue(commit(session) instanceof ReadIDSession);

        // A second commit on the same object is refused locally with an exception, before any
        // request is sent.
        assertThrows(IllegalStateException.class, () -> session.commit(s -> { }, e -> { }));
        // A new RemoteSession built over the already-committed NFC session does reach the server,
        // and the server answers 409.
        RemoteSession again = new RemoteSession(RuntimeEnvironment.getApplication(), config,
                (JsonNfcSession) session.getNFCSession(), null);
        assertEquals(409, ((HttpStatusException) commit(again)).getStatusCode());
    }

    @Test
    public void aWrongAccessKeyStopsTheFactoryWithTheServersStatus() throws Exception {
        // Starting the factory fails with the server's status, which comes back as an
        // HttpStatusException via onError.
        SessionFactory factory = new SessionFactory(config.setAccessKey("wrong"));

        assertEquals(401, ((HttpStatusException) startFactory(factory)).getStatusCode());
    }

    @Test
    public void theLibSettingsOfASessionAreWrittenAndReadBackAsTheyAre() throws Exception {
        RemoteSession session = newSession();
        // Only AA, diligence and focus mode are set here. The BAC, document type and buffer-size
        // values asserted below are the createMRTDConfiguration defaults, which must survive the
        // write and read unchanged.
        MRTDConfiguration mrtd = MRTDConfiguration.createMRTDConfiguration();
        mrtd.setAAEnabled(false);
        OCRConfiguration ocr = new OCRConfiguration();
        ocr.setDiligence(2);
        ocr.setFocusMode("auto");
        Lib lib = new Lib();
        lib.setMRTDConfiguration(mrtd);
        lib.setOCRConfiguration(ocr);
        session.setLib(lib);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        session.writeTo(out);

        // writeTo emits UTF-8 JSON with the settings under session.lib, and parseLib reads them
        // back from that object.
        Lib read = ModelJsonReader.parseLib(new JSONObject(out.toString("UTF-8")).getJSONObject("session").getJSONObject("lib"));

        assertEquals(Boolean.FALSE, read.getMRTDConfiguration().getAAEnabled());
        assertEquals(Boolean.TRUE, read.getMRTDConfiguration().getBACByDefaultEnabled());
        assertEquals(DocumentType.ICAO_MRTD, read.getMRTDConfiguration().getDocumentType());
        assertEquals(Integer.valueOf(1024), read.getMRTDConfiguration().getExtendedLengthMaxBufferBlockSize());
        assertEquals(Integer.valueOf(2), read.getOCRConfiguration().getDiligence());
        assertEquals("auto", read.getOCRConfiguration().getFocusMode());
    }
}
