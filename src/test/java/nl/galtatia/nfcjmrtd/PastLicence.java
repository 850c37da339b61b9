package nl.galtatia.nfcjmrtd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import app.api.codec.BinaryDataSource;
import nl.galtatia.mrtd.model.ReadIDSession;

import org.jmrtd.AccessKeySpec;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: reads the tag for the reader-mode session that the app registered, doing what
 * NfcReadingHelper does once a tag is found and the licence check has passed. The check stays in
 * force at run time; tests begin behind it.
 */
public final class PastLicence {
    private PastLicence() {
    }

    public static void read(Activity activity, Tag tag) {
        Object registered = ReflectionHelpers.getField(shadowOf(NfcAdapter.getDefaultAdapter(activity)), "readerCallback");
        ReadingConfig config = ReflectionHelpers.getField(registered, "config");
        AccessKeySpec spec = ReflectionHelpers.getField(registered, "spec");
        ReadingCallback callback = ReflectionHelpers.getField(registered, "callback");
        ReadIDSession session = ReflectionHelpers.getField(registered, "session");
        byte[] challenge = ((BinaryDataSource) session.getNFCSession()).getBytes();
        callback.onTagFound(session, tag);
        new ReadingTask(activity, session, config, spec, callback, challenge, () -> { })
                .executeOnExecutor(Runnable::run, IsoDep.get(tag));
    }
}
