/*
 * Round-trip tests for the multipart code. MultipartBody writes parts built by the part helper,
 * and MimePart.parsePart reads the bytes back, given the body's own headers, into a
 * MultipartResponse whose parts are typed by content type. The tests cover the order and content
 * of JSON and JPEG 2000 parts, a quoted boundary parameter, input arriving in small reads, and the
 * part type chosen for WSQ.
 */
package multipart.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import multipart.writer.MultipartBody;
import multipart.writer.BodyPart;

@RunWith(RobolectricTestRunner.class)
public class MultipartRoundTripTest {

    /**
     * A body part with only a Content-Type header, writing the given bytes unchanged.
     */
    private static BodyPart part(String contentType, byte[] body) {
        return new BodyPart() {
            @Override
            public void writeTo(OutputStream sink) throws IOException {
                sink.write(body);
            }

            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Content-Type", contentType);
            }
        };
    }

    private static MimePart parse(Map<String, String> headers, byte[] body) throws IOException {
        // parsePart takes each header as a list of values, so each single value is wrapped.
        Map<String, List<String>> lists = new HashMap<>();
        headers.forEach((name, value) -> lists.put(name, Collections.singletonList(value)));
        return MimePart.parsePart(lists, new BufferedInputStream(new ByteArrayInputStream(body)));
    }

    /** Hands the body out at most 5 bytes a call with nothing waiting, as a slow connection does. */
    private static InputStream inPieces(byte[] body) {
        return new BufferedInputStream(new ByteArrayInputStream(body) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }

            @Override
            public synchronized int available() {
                // With available() at 0, BufferedInputStream stops after one underlying read, so
                // even its reads return at most 5 bytes: a 12-byte body takes at least three
                // reads.
                return 0;
            }
        });
    }

    @Test
    public void aWrittenBodyParsesBackIntoItsPartsInOrder() throws Exception {
        byte[] image;
        // rgb.jp2 is loaded from the test's own package on the classpath.
        try (java.io.InputStream in = getClass().getResourceAsStream("rgb.jp2")) {
            image = in.readAllBytes();
        }
        MultipartBody body = new MultipartBody()
                .addPart(part("application/json", "{\"n\":1}".getBytes(StandardCharsets.UTF_8)))
                .addPart(part("application/json", "{\"text\":\"two\\nlines\"}".getBytes(StandardCharsets.UTF_8)))
                .addPart(part("image/jp2", image));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);

        // The outer headers carry the boundary, so the written body is parsed with
        // body.getHeaders().
        List<MimePart> parts = ((MultipartResponse) parse(body.getHeaders(), out.toByteArray())).getParts();

        assertEquals(3, parts.size());
        assertEquals(1, ((JsonPart) parts.get(0)).getJson().getInt("n"));
        assertEquals("two\nlines", ((JsonPart) parts.get(1)).getJson().getString("text"));
        BitmapPart bitmap = (BitmapPart) parts.get(2);
        assertEquals(8, bitmap.bitmap.getWidth());
        assertEquals(6, bitmap.bitmap.getHeight());
        // the 8x6 picture holds red = 30 x, green = 40 y, blue = 200
        assertEquals(0xFF5A50C8, bitmap.bitmap.getPixel(3, 2));
    }

    @Test
    public void aQuotedBoundaryParameterNamesTheBoundaryWithoutItsQuotes() throws Exception {
        MultipartBody body = new MultipartBody()
                .addPart(part("application/json", "{\"n\":1}".getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        // Quotes the boundary value, so boundary=abc becomes boundary="abc"; appending the closing
        // quote at the end assumes boundary is the last parameter.
        String contentType = body.getHeaders().get("Content-Type").replace("boundary=", "boundary=\"") + "\"";

        List<MimePart> parts = ((MultipartResponse) parse(Collections.singletonMap("Content-Type", contentType), out.toByteArray())).getParts();

        assertEquals(1, parts.size());
        assertEquals(1, ((JsonPart) parts.get(0)).getJson().getInt("n"));
    }

    @Test
    public void aBodyArrivingInSmallPiecesParsesBackIntoItsParts() throws Exception {
        MultipartBody body = new MultipartBody()
                .addPart(part("application/json", "{\"n\":1}".getBytes(StandardCharsets.UTF_8)))
                .addPart(part("application/json", "{\"n\":2}".getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);

        // Headers are given as lists directly here, as parsePart takes them.
        List<MimePart> parts = ((MultipartResponse) MimePart.parsePart(
                Collections.singletonMap("Content-Type", Collections.singletonList(body.getHeaders().get("Content-Type"))),
                inPieces(out.toByteArray()))).getParts();

        assertEquals(2, parts.size());
        assertEquals(1, ((JsonPart) parts.get(0)).getJson().getInt("n"));
        assertEquals(2, ((JsonPart) parts.get(1)).getJson().getInt("n"));
    }

    @Test
    public void aWsqPartIsReadAsAnImagePart() throws Exception {
        // Only the class of the returned part is checked.
        assertTrue(parse(Collections.singletonMap("Content-Type", "image/x-wsq"), new byte[]{(byte) 0xFF, (byte) 0xA0}) instanceof BitmapPart);
    }
}
