package nl.galtatia.nfcjmrtd.NFCLocation;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;

// Manager with functions to access info regarding device and document location
@Keep
public class NFCLocationManager {
    // Locations for all known devices
    public enum DeviceLocation {
        /**
         * Declaration order is not the numbering used by DeviceLocationHelper.locationFromCode, so
         * never map codes by ordinal.
         */
        BACK_TOP_LEFT,
        BACK_TOP_MIDDLE,
        BACK_TOP_RIGHT,
        BACK_ABOVE_MIDDLE_LEFT,
        BACK_ABOVE_MIDDLE_RIGHT,
        BACK_ABOVE_MIDDLE,
        BACK_MIDDLE_LEFT,
        BACK_MIDDLE_RIGHT,
        BACK_MIDDLE,
        BACK_BOTTOM_LEFT,
        BACK_BOTTOM_RIGHT,
        BACK_BOTTOM_MIDDLE,
        FRONT_TOP_LEFT,
    }
    // Locations for all known documents
    public enum DocumentLocation {
        PASSPORT_FRONT_MIDDLE,
        PASSPORT_FRONT_LOW,
        PASSPORT_INNER_BACK_MIDDLE,
        ID_CARD,
        EDL,
    }
    // Function to retrieve the location of a device
    public static DeviceLocation getDeviceNFCLocation(Context context) {
        // Get data from the device, and retrieve the location from the database
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String model = Build.MODEL.toUpperCase();
        return DeviceLocationHelper.lookupDeviceLocation(context, manufacturer, model);
    }
    // Function to retrieve the NFC location of a document
    public static DocumentLocation getDocumentNFCLocation(Context context, String documentCode, String country, String expiryDate, String birthDate) {
        return DocumentLocationHelper.lookupDocumentLocation(context, documentCode, country, expiryDate, birthDate);
    }
}
