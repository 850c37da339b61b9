/*
 * Builds a minimal JP2 file in memory around a hand-made ICC profile and opens it as a ColorSpace.
 * It checks that the profile reader and writer report the profile identically, and that the reader
 * rejects a profile of class prtr.
 */
package icc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import colorspace.ColorSpace;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;

import org.junit.Test;

/**
 * The ICC profile of a JPEG 2000 header, taken by the reader and the writer.
 */
public class IccProfileTest {

    @Test
    public void readerAndWriterTakeTheSameProfileFromTheHeader() throws Exception {
        ColorSpace header = jp2Header(profile("scnr"));

        String read = IccProfileReader.create(header).toString();

        assertTrue(read.contains("ColorSpaceType: 47524159")); // "GRAY"
        // Equal toString output shows both classes read the same header fields.
        assertEquals(read, IccProfileWriter.create(header).toString());
    }

    @Test(expected = ICCProfileInvalidException.class)
    public void aProfileThatIsNeitherInputNorDisplayIsRefused() throws Exception {
        IccProfileReader.create(jp2Header(profile("prtr")));
    }

    /** A grey profile with no tags: a 128-byte header and an empty tag table. */
    private static byte[] profile(String profileClass) {
        ByteBuffer profile = ByteBuffer.allocate(132);
        // Header fields in ICC order: size, CMM type, version, class at byte 12, colour space at
        // 16 and connection space at 20; position(36) skips zeroed bytes so 'acsp' lands at its
        // fixed offset, and 132 is the 128-byte header plus a 4-byte tag count left at zero.
        profile.putInt(132).put(ascii("none")).putInt(0x02100000).put(ascii(profileClass)).put(ascii("GRAY"))
                .put(ascii("XYZ ")).position(36);
        profile.put(ascii("acsp"));
        return profile.array();
    }

    /** Signature, file type and a JP2 header box with the image header and the ICC colour box. */
    private static ColorSpace jp2Header(byte[] iccProfile) throws Exception {
        // A 1x1 image with one component; the buffer's last two bytes stay zero.
        byte[] ihdr = box("ihdr", ByteBuffer.allocate(14).putInt(1).putInt(1).putShort((short) 1).put((byte) 7)
                .put((byte) 7).array());
        // The three bytes before the profile are the colour box's method, precedence and
        // approximation fields.
        byte[] colr = box("colr", concat(new byte[] {2, 0, 0}, iccProfile));
        byte[] file = concat(box("jP  ", new byte[] {0x0D, 0x0A, (byte) 0x87, 0x0A}),
                box("ftyp", concat(ascii("jp2 "), new byte[4], ascii("jp2 "))), box("jp2h", concat(ihdr, colr)));
        return new ColorSpace(new ISRandomAccessIO(new ByteArrayInputStream(file)), null, new ParameterList());
    }

    private static byte[] box(String type, byte[] content) {
        // The length counts the 8-byte header too: ihdr's 14 bytes make a 22-byte box.
        return ByteBuffer.allocate(8 + content.length).putInt(8 + content.length).put(ascii(type)).put(content).array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
