/*
 * Collects a one-shot device snapshot: maker, model, platform label, OS release, an emulator
 * guess, the default browser as package/version, a connection-type label and the capture time in
 * milliseconds. CreateDeviceTelemetry fills a new instance on every call, while
 * hasPoorNetworkPerformance grades the current connection instead. Both network paths go through
 * getNetworkInfo, which turns the active network's capabilities and the telephony type code into a
 * NetworkInfo. The only shared state is SLOW_NETWORKS, built once when the class loads and only
 * read afterwards.
 */
package device.telemetry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

public class DeviceTelemetry {
    public String deviceCellNetwork;
    public String deviceDefaultBrowser;
    public String deviceManufacturer;
    public String deviceModel;
    public String devicePlatform;
    public String deviceVersion;
    public boolean deviceIsVirtual;
    public long epoch;

    public static DeviceTelemetry CreateDeviceTelemetry(Context context){
        DeviceTelemetry deviceTelemetry = new DeviceTelemetry();
        deviceTelemetry.deviceManufacturer = Build.MANUFACTURER;
        deviceTelemetry.deviceModel = Build.MODEL;
        // Exact, case-sensitive match on the manufacturer string; any other value, other spellings
        // included, yields "Android".
        if (Build.MANUFACTURER.equals("Amazon"))
            deviceTelemetry.devicePlatform = "Amazon";
        else
            deviceTelemetry.devicePlatform = "Android";
        deviceTelemetry.deviceVersion = Build.VERSION.RELEASE;
        // Substring tests on build strings: true when the fingerprint contains "generic" or the
        // product contains "sdk", so a real device whose strings hold either text is flagged too.
        deviceTelemetry.deviceIsVirtual = Build.FINGERPRINT.contains("generic") || Build.PRODUCT.contains("sdk");

        deviceTelemetry.deviceDefaultBrowser = getDefaultBrowser(context);

        deviceTelemetry.deviceCellNetwork = connectionType(context);

        // Taken last, after the browser and network lookups, so it marks when collection finished.
        deviceTelemetry.epoch = System.currentTimeMillis();

        return deviceTelemetry;
    }

    /**
     * Returns "DENIED" when getNetworkInfo gives null, "WIFI" for any non-cellular network
     * (getNetworkInfo records those as Wi-Fi), and otherwise a label for the cellular type code,
     * e.g. NETWORK_TYPE_LTE gives "LTE".
     */
    private static String connectionType(Context context) {

        String networkType = "DENIED";

        NetworkInfo networkInfo = getNetworkInfo(context);
        if (networkInfo != null) {

            if (networkInfo.transport == NetworkCapabilities.TRANSPORT_WIFI)
                return "WIFI";
            else if (networkInfo.transport == NetworkCapabilities.TRANSPORT_CELLULAR) {
                switch (networkInfo.networkType) {
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "HSDPA";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "HSUPA";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "HSPAP";
                        break;

                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "CDMA";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkType = "EVDO_0";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkType = "EVDO_A";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = "EVDO_B";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "EHRPD";
                        break;

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "GPRS";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "EDGE";
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "UMTS";
                        break;

                    case TelephonyManager.NETWORK_TYPE_GSM:
                        networkType = "GSM";
                        break;

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "1xRTT";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "LTE";
                        break;

                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "IDEN";
                        break;

                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        networkType = "TD-SCDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        networkType = "IWLAN";
                        break;

                    // Any code not listed above, NETWORK_TYPE_UNKNOWN included, is reported as
                    // "UNKNOWN" rather than "DENIED".
                    default:
                        networkType = "UNKNOWN";
                        break;
                }
            }
        }
        return networkType;
    }

    private static String getDefaultBrowser(Context context) {
        String browserPackage = "unknown";
        String versionName = "unknown";
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                browserPackage = resolveInfo.activityInfo.packageName;
            }
            // A null versionName is concatenated as the text "null".
            versionName = context.getPackageManager().getPackageInfo(browserPackage, 0).versionName;

        } catch (Exception ex) {
            Log.w("DeviceTelemetry", "Unable to get default browser", ex);
        }
        return  browserPackage + "/" + versionName;
    }

    /**
     * Returns null when either system service is unavailable or the active network has no
     * capabilities. Cellular wins whenever that transport is present; every other network, wired
     * or VPN included, is recorded as TRANSPORT_WIFI.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo myNetwork = null;

        if (cm != null && tm != null) {
            // no capabilities means there is no active network
            NetworkCapabilities activeNetwork = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (activeNetwork != null) {
                myNetwork = new NetworkInfo();
                if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    myNetwork.transport = NetworkCapabilities.TRANSPORT_CELLULAR;
                else
                    myNetwork.transport = NetworkCapabilities.TRANSPORT_WIFI;

                // Read whatever the transport, so a Wi-Fi result still carries a cellular type
                // code.
                myNetwork.networkType = tm.getNetworkType();
            }
        }
        return myNetwork;
    }


    /**
     * Result codes of hasPoorNetworkPerformance: 0 good, 1 slow cellular, 2 no active network.
     */
    private static final int NETWORK_GOOD = 0;
    public static final int NETWORK_SLOW = 1;
    public static final int NETWORK_NOTPRESENT = 2;

    /**
     * Holds boxed Integer codes; filled during class initialisation and only read afterwards.
     */
    private static final ArrayList SLOW_NETWORKS = slowNetworkList();

    /**
     * Uses the Activity only as a Context. Example: cellular EDGE is in SLOW_NETWORKS and gives
     * NETWORK_SLOW; cellular LTE or any Wi-Fi gives NETWORK_GOOD; no services or no active network
     * gives NETWORK_NOTPRESENT.
     */
    public static int hasPoorNetworkPerformance(Activity activity) {
        NetworkInfo networkInfo = getNetworkInfo(activity);
        if (networkInfo == null)
            return NETWORK_NOTPRESENT;

        if (networkInfo.transport == NetworkCapabilities.TRANSPORT_WIFI)
            return NETWORK_GOOD;
        else if (networkInfo.transport == NetworkCapabilities.TRANSPORT_CELLULAR) {
            // The int is autoboxed and contains compares by equals, so equal codes match the
            // stored Integer objects.
            if (SLOW_NETWORKS.contains(networkInfo.networkType))
                return NETWORK_SLOW;

        }
        return NETWORK_GOOD;
    }

    /**
     * Six older, low-bandwidth cellular types; adding a code here changes
     * hasPoorNetworkPerformance only, not the labels from connectionType.
     */
    private static ArrayList slowNetworkList() {
        ArrayList list = new ArrayList();
        list.add(TelephonyManager.NETWORK_TYPE_1xRTT);
        list.add(TelephonyManager.NETWORK_TYPE_CDMA);
        list.add(TelephonyManager.NETWORK_TYPE_EDGE);
        list.add(TelephonyManager.NETWORK_TYPE_GPRS);
        list.add(TelephonyManager.NETWORK_TYPE_IDEN);
        list.add(TelephonyManager.NETWORK_TYPE_GSM);
        return list;
    }

}
