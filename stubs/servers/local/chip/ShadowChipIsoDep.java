/*
 * Stand-in support: a Robolectric shadow of android.nfc.tech.IsoDep that hands every APDU to the chip
 * stand-in placed in the field. Without a chip (or once it is taken away) the tag is lost.
 */
package local.chip;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class ShadowChipIsoDep extends ShadowIsoDep {

    private static volatile ChipStandIn chip;

    /** Places a chip in the field; null takes it away. */
    public static void place(ChipStandIn standIn) {
        chip = standIn;
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] command) throws IOException {
        ChipStandIn current = chip;
        if (current == null) {
            throw new TagLostException("Tag was lost.");
        }
        try {
            return current.process(command);
        } catch (GeneralSecurityException e) {
            throw new IOException("Chip failure", e);
        }
    }
}
