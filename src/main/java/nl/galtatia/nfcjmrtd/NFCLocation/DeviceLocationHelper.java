/*
 * Finds where the NFC antenna sits on the host device by looking up hashed keys in the ddata.csv
 * asset. lookupDeviceLocation loads the whole table into a map, then tries the manufacturer and
 * model together, then the manufacturer alone, and otherwise falls back to BACK_TOP_MIDDLE. For
 * each try, lookupLocationByKey gets a table key and a XOR byte from LocationUtils.buildQueryKey,
 * and parseLocationCode reads the stored number. That number is XORed with the byte, cut to its
 * low byte and mapped by locationFromCode.
 */
package nl.galtatia.nfcjmrtd.NFCLocation;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import nl.galtatia.nfcjmrtd.NFCLocation.NFCLocationManager.DeviceLocation;

// Helper class to handle device information
class DeviceLocationHelper {
    // Function that parses the device code from the query (hashed data)
    static int parseLocationCode(Map<String, String> data, byte[] queryKey) {
        // The key bytes are Base64 text, so turning them back into a String gives the same
        // characters that were written to the CSV.
        String output = data.get(new String(queryKey));
        if (output != null) {
            try {
                return Integer.parseInt(output);
            }
            catch(NumberFormatException e) {
                e.printStackTrace();
                Log.d("DeviceNFCLocationHelper", "Error with parsing string to number: " + e);
            }
        }
        // The value -1 means the key is absent or its value is not a number. A stored value of
        // "-1" is treated the same way, as no match.
        return -1;
    }
    // Function that loads location information from an encrypted dataset
    static Map<String, String> loadLocationTable(Context context) {
        BufferedReader br = null;
        // The map is returned even when the asset cannot be opened. An empty map makes every
        // lookup miss, so the caller falls back to the default location.
        Map<String, String> knownHostDevices = new HashMap<>();
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open("ddata.csv")));
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("DeviceNFCLocationHelper", "Error reading file content: " + e);
            return knownHostDevices;
        }
        try {
            String line;
            while((line = br.readLine()) != null) {
                // A line without a comma throws below and is skipped. Fields after the second are
                // ignored, and for duplicate keys the later line wins.
                String[] keyAndValue = line.split(",");
                try {
                    knownHostDevices.put(keyAndValue[0], keyAndValue[1]);
                }
                catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.d("DeviceNFCLocationHelper", "Error with index out of bounds: " + e);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("DeviceNFCLocationHelper", "Error reading file content: " + e);
        } finally {
            // The reader is closed here whether reading succeeded or not.
            if(br != null) {
                try {
                    br.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                    Log.d("DeviceNFCLocationHelper", "Error closing the file: " + e);
                }
            }
        }
        return knownHostDevices;
    }
    // Function to translate the code to an NFC location
    static DeviceLocation locationFromCode(int code) {
        // The mapping depends on this switch, not on the enum's declaration order; for example, 5
        // gives BACK_ABOVE_MIDDLE, which is declared sixth. Codes outside 1–13, including negative
        // values, give BACK_TOP_MIDDLE.
        switch(code) {
            case 1:
                return DeviceLocation.BACK_TOP_LEFT;
            case 2:
                return DeviceLocation.BACK_TOP_MIDDLE;
            case 3:
                return DeviceLocation.BACK_TOP_RIGHT;
            case 4:
                return DeviceLocation.BACK_ABOVE_MIDDLE_LEFT;
            case 5:
                return DeviceLocation.BACK_ABOVE_MIDDLE;
            case 6:
                return DeviceLocation.BACK_ABOVE_MIDDLE_RIGHT;
            case 7:
                return DeviceLocation.BACK_MIDDLE_LEFT;
            case 8:
                return DeviceLocation.BACK_MIDDLE;
            case 9:
                return DeviceLocation.BACK_MIDDLE_RIGHT;
            case 10:
                return DeviceLocation.BACK_BOTTOM_LEFT;
            case 11:
                return DeviceLocation.BACK_BOTTOM_MIDDLE;
            case 12:
                return DeviceLocation.BACK_BOTTOM_RIGHT;
            case 13:
                return DeviceLocation.FRONT_TOP_LEFT;
            default:
                return DeviceLocation.BACK_TOP_MIDDLE;
        }
    }
    // Function to find the NFC location from the host device
    static DeviceLocation lookupDeviceLocation(Context context, String niceManufacturer, String niceModel) {
        // The asset is read again on every call.
        Map<String, String> dataTable = loadLocationTable(context);

        // Look for the manufac and model.
        if (niceModel != null) {
            // For example, manufacturer "ABC" and model "X1" give the key "ABC X1".
            String key = String.format("%s %s", niceManufacturer, niceModel);
            DeviceLocation deviceLocation = lookupLocationByKey(dataTable, key);
            if (deviceLocation != null) {
                return deviceLocation;
            }
        }

        // If that did not work, look for the manufacturer.
        DeviceLocation deviceLocation = lookupLocationByKey(dataTable, niceManufacturer);
        if (deviceLocation != null) {
            return deviceLocation;
        }

        // Default to the most common location.
        return DeviceLocation.BACK_TOP_MIDDLE;
    }
    static DeviceLocation lookupLocationByKey(Map<String, String> ddata, String key) {
        // The key is always derived from the shared LocationUtils.queryKey, so the CSV only
        // matches while that constant stays the same.
        Pair<byte[], Byte> queryKey = LocationUtils.buildQueryKey(key, LocationUtils.queryKey);
        if (queryKey != null) {
            int code = parseLocationCode(ddata, queryKey.first);
            if (code == -1) {
                return null;
            }
            // The Byte is sign-extended before the XOR. For example, a stored value of 254 and a
            // byte of -3 (0xFFFFFFFD) give 0xFFFFFF03.
            code ^= queryKey.second;

            // Casting keeps only the low byte, which drops the sign-extended bits: 0xFFFFFF03
            // becomes 3, or BACK_TOP_RIGHT.
            byte codeByte = (byte)code;

            // If the low byte is 0x80 or higher, the code is negative and maps to the default.
            return locationFromCode((int)codeByte);
        }
        else {
            return null;
        }
    }
}
