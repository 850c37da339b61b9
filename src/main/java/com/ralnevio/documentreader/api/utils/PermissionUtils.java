/*
 * Thin wrappers over the AndroidX permission checks, plus a long toast on denial and a single
 * location request. Callers check first, may show a rationale, then request, and read the answer
 * in their result callback.
 */
package com.ralnevio.documentreader.api.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralnevio.documentreader.api.ResourceIds;

/**
 * Runtime permission helpers for the BLE reader screens. The location request uses code 198,
 * which BluetoothLocationActivity.onRequestPermissionsResult handles.
 */
public class PermissionUtils {

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * The permission argument is not used, so every denial shows the same string resource.
     */
    public static void handlePermissionDenied(Context context, String permission) {
        Toast.makeText(context, ResourceIds.strApplicationDoNotHavePermission, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks only for coarse location. The result arrives asynchronously in the activity's
     * permission callback, not as a return value.
     */
    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 198);
    }
}
