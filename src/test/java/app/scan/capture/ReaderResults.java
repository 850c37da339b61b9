/*
 * Builds fake document-reader results from test MRZ strings and drives DocumentCapture through one
 * completion. passport and card assemble MRZ lines, using JMRTD check digits for each field and
 * for the composite. side parses such a string back by fixed TD3 or TD1 positions into text
 * fields, each with a validity recomputed from its check digit, plus one 16×10 solid-colour image.
 * scan starts a capture, drops the initial 0 it reports, then calls the private completionListener
 * by reflection with the prepared result and returns the first callback value.
 */
package app.scan.capture;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.parsed.DocumentResult;
import com.ralnevio.documentreader.api.parsed.FieldImage;
import com.ralnevio.documentreader.api.parsed.ImageList;
import com.ralnevio.documentreader.api.parsed.TextField;
import com.ralnevio.documentreader.api.parsed.TextResult;
import com.ralnevio.documentreader.api.parsed.TextValue;

import org.jmrtd.lds.icao.MRZInfo;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the reader's result for a test's own MRZ (TD3 passport, TD1 card), with field validities
 * from the MRZ's own check digits as the reader reports them (1 passed, 2 failed), and the side's image.
 */
public final class ReaderResults {

    /** A TD3 passport MRZ of John Smith with its check digits. */
    public static String passport(String number, String dob, String expiry) {
        // Positions: number 0-8 and its digit at 9, nationality 10-12, birth date 13-18 and digit
        // 19, sex 20, expiry 21-26 and digit 27, then 15 fillers to index 42. The number must be
        // nine characters. For "123456789", the weights 7,3,1 give a sum of 147, so the digit is
        // 7, which is why the test's "1234567897" is the valid form.
        String l2 = number + digit(number) + "GBR" + dob + digit(dob) + "M" + expiry + digit(expiry) + "<<<<<<<<<<<<<<<";
        // The composite digit covers positions 0-9, 13-19 and 21-42, skipping nationality and sex;
        // with it appended, the line is 44 characters.
        l2 += digit(l2.substring(0, 10) + l2.substring(13, 20) + l2.substring(21, 43));
        return pad("P<GBRSMITH<<JOHN", 44) + "\n" + l2;
    }

    /** A TD1 identity card MRZ of Marie Dupont with its check digits. */
    public static String card(String number, String dob, String expiry) {
        String l1 = pad("IDFRA" + number + digit(number), 30);
        String l2 = dob + digit(dob) + "F" + expiry + digit(expiry) + "FRA<<<<<<<<<<<";
        l2 += digit(l1.substring(5) + l2.substring(0, 7) + l2.substring(8, 15) + l2.substring(18, 29));
        return l1 + "\n" + l2 + "\n" + pad("DUPONT<<MARIE", 30);
    }

    /**
     * checkDigit returns a char, which is turned into a one-character string here.
     */
    private static String digit(String field) {
        return String.valueOf(MRZInfo.checkDigit(field));
    }

    /**
     * Only appends '<'; text already at or beyond the width comes back unchanged.
     */
    private static String pad(String text, int width) {
        StringBuilder line = new StringBuilder(text);
        while (line.length() < width) {
            line.append('<');
        }
        return line.toString();
    }

    public static DocumentResult side(String mrz) {
        DocumentResult result = new DocumentResult();
        result.textResults = new TextResult();
        result.fdsInfos = new ArrayList<>();
        result.images = new ImageList();
        FieldImage image = new FieldImage();
        image.fieldType = 207;
        // 16×10 pixels at four bytes each, so the buffer below is 640 bytes.
        Bitmap bitmap = Bitmap.createBitmap(16, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        image.setData(pixels.array(), 16, 10);
        result.images.images.add(image);
        // With no MRZ, the result carries only the image and no text fields.
        if (mrz == null) {
            return result;
        }
        String[] l = mrz.split("\n");
        // Two lines are read as TD3; anything else is read as the three-line TD1 layout.
        boolean td3 = l.length == 2;
        // Number, birth date and expiry are cut with their check digit attached, so valid can test
        // them; the emitted values drop that digit.
        String number = td3 ? l[1].substring(0, 10) : l[0].substring(5, 15);
        String dob = td3 ? l[1].substring(13, 20) : l[1].substring(0, 7);
        String expiry = td3 ? l[1].substring(21, 28) : l[1].substring(8, 15);
        // Splits once on the first "<<". Later fillers stay with the given names, then become
        // spaces and are trimmed, so "SMITH<<JOHN<<<…" gives "SMITH" and "JOHN".
        String[] names = (td3 ? l[0].substring(5) : l[2]).split("<<", 2);
        // The document code is the first two characters with '<' removed: "P<" becomes "P" and
        // "ID" stays "ID".
        field(result, 0, l[0].substring(0, 2).replace("<", ""), 1);
        field(result, 1, l[0].substring(2, 5), 1);
        field(result, 2, number.substring(0, 9).replace("<", ""), valid(number));
        field(result, 3, expiry.substring(0, 6), valid(expiry));
        field(result, 5, dob.substring(0, 6), valid(dob));
        field(result, 8, names[0].replace('<', ' ').trim(), 1);
        field(result, 9, names[1].replace('<', ' ').trim(), 1);
        field(result, 12, td3 ? l[1].substring(20, 21) : l[1].substring(7, 8), 1);
        field(result, 26, td3 ? l[1].substring(10, 13) : l[1].substring(15, 18), 1);
        // The whole MRZ, newlines included, goes into one field, which the first capture test
        // expects back unchanged in MrzData.mrz.
        field(result, 51, mrz, 1);
        return result;
    }

    /**
     * Starts a capture as the page does and hands its completion the result as the reader would. The reader
     * itself is not initialised (no licence), so it first refuses the scanner, which the capture reports as 0.
     */
    public static Object scan(int scenario, boolean mrzOnly, DocumentResult result) throws Exception {
        // The callback adds either the MrzData or the error code, in call order.
        List<Object> out = new ArrayList<>();
        DocumentCapture capture = new DocumentCapture();
        capture.start(scenario, mrzOnly, 0, false, true, 90, new DocumentCapture.ResultCallback() {
            @Override
            public void onResult(MrzData mrzData) {
                out.add(mrzData);
            }

            @Override
            public void onError(int errorCode) {
                out.add(errorCode);
            }
        });
        // The initial 0 must have arrived during start; removing it leaves the completion's answer
        // at index 0.
        assertEquals(0, out.remove(0));
        // Reached by its field name through reflection, so renaming completionListener in
        // DocumentCapture breaks this helper.
        Field completion = DocumentCapture.class.getDeclaredField("completionListener");
        completion.setAccessible(true);
        ((DocumentReader.ResultCompletion) completion.get(capture)).onResult(1, result, null);
        // Either an MrzData or an Integer error code, depending on which callback the completion
        // reached.
        return out.get(0);
    }

    /**
     * The last character is the check digit. For example, "1234567897" gives 1 and "1234567890"
     * gives 2.
     */
    private static int valid(String withDigit) {
        return MRZInfo.checkDigit(withDigit.substring(0, withDigit.length() - 1)) == withDigit.charAt(withDigit.length() - 1) ? 1 : 2;
    }

    /**
     * Appends one text field carrying a single value of the given text and validity.
     */
    private static void field(DocumentResult result, int type, String text, int validity) {
        TextField field = new TextField();
        field.fieldType = type;
        TextValue value = new TextValue();
        value.sourceType = 3;
        value.value = text;
        value.validity = validity;
        field.values.add(value);
        result.textResults.fields.add(field);
    }
}
