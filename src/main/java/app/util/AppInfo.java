package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class AppInfo {
    /*
       Returns the version name for the current application
     */
    public static String getAppVersion(final Activity activity) {
        // Stays empty when the package info cannot be found.
        String version = "";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = pInfo.versionName;
            Logger.getInstance().logInfo("Helper", "checkAppVersion: App version is " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Get a unique, stable identifier for this particular device/app install.
     *
     * IMPLEMENTATION NOTE: A GUID is generated when none is stored yet and persisted
     * in the shared preferences file.
     */
    public synchronized static String getUniqueId(final Context context) {

        // Synchronized so two first calls cannot each generate and store a different id.
        PreferenceManager preferenceManager = new PreferenceManager(context);
        String guid = preferenceManager.getUniqueId();

        // Blank covers the empty default returned when no id is stored yet.
        if (TextUtil.isBlank(guid)) {
            guid = UUID.randomUUID().toString();
            preferenceManager.setUniqueId(guid);
        }

        return guid;
    }
}
