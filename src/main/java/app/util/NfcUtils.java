/*
 * Reports the device's NFC state either as a yes/no on the NFC system service or through exactly
 * one of three listener callbacks per checkNfcState call.
 */
package app.util;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

public class NfcUtils {
    public interface NfcStateListener extends Cloneable {
        void onNfcUnavailable();

        void onNfcDisabled();

        void onNfcEnabled();
    }

    public static boolean isNfcAvailable(final Context context) {
        final NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        // True whenever the NfcManager service exists; unlike checkNfcState it does not look at
        // the default adapter.
        return !(manager == null);
    }

    public static void checkNfcState(final Context context, final NfcStateListener stateListener) {
        final NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        if (manager == null) {
            stateListener.onNfcUnavailable();
            return;
        }

        // A null default adapter is handled like a missing service and reported as
        // onNfcUnavailable.
        final NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter == null) {
            stateListener.onNfcUnavailable();
            return;
        }

        if (adapter.isEnabled()) {
            stateListener.onNfcEnabled();
        } else {
            stateListener.onNfcDisabled();
        }
    }
}
