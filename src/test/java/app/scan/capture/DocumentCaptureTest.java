package app.scan.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ralnevio.documentreader.api.parsed.DocumentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DocumentCaptureTest {

    /** No licence resource ships: the reader is still asked, and answers with its own failure. */
    @Test
    public void withoutTheLicenceTheReaderReportsItselfNotInitialised() {
        List<Object> answer = new ArrayList<>();
        DocumentCapture.initializeSdk(RuntimeEnvironment.getApplication(), (success, message) -> {
            answer.add(success);
            answer.add(message);
        });
        assertEquals(false, answer.get(0));
        assertEquals("Cannot create native wrapper", answer.get(1));
        assertFalse(LicenseState.activated);
    }

    /** The sides' rules: a picture side that shows an MRZ, a card held for a passport, a wrong number digit. */
    @Test
    public void capturedSidesAreCheckedBeforeTheyAreSent() throws Exception {
        String passport = ReaderResults.passport("123456789", "800101", "350101");
        MrzData data = (MrzData) ReaderResults.scan(0, false, ReaderResults.side(passport));
        assertEquals("123456789", data.documentNumber);
        assertEquals("800101", data.dateOfBirth);
        assertEquals("350101", data.dateOfExpiry);
        assertEquals("SMITH", data.primaryIdentifier);
        assertEquals(passport, data.mrz);
        assertTrue(ImageIO.read(new ByteArrayInputStream(Base64.decode(data.portraitImage, Base64.DEFAULT))) != null);

        String card = ReaderResults.card("X4RTBPFW4", "900215", "340215");
        assertEquals(-12, ReaderResults.scan(2, false, ReaderResults.side(card)));
        assertEquals(-14, ReaderResults.scan(0, false, ReaderResults.side(card)));
        assertEquals(-13, ReaderResults.scan(0, false, ReaderResults.side(passport.replace("1234567897", "1234567890"))));
    }

    /** A capture the rules neither accept nor reject still answers the page: no MRZ on an MRZ-only scan, no type in the MRZ. */
    @Test
    public void everyFinishedCaptureAnswersThePage() throws Exception {
        assertEquals(-10, ReaderResults.scan(3, true, ReaderResults.side(null)));

        DocumentResult untyped = ReaderResults.side(ReaderResults.passport("123456789", "800101", "350101"));
        untyped.textResults.fields.removeIf(field -> field.fieldType == 0);
        assertEquals(0, ReaderResults.scan(0, false, untyped));
    }
}
