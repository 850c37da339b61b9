/*
 * Base activity that makes an external reader, reached through the BleWrapper in nfcController,
 * wait for Bluetooth to be on and the coarse location permission to be granted. checkPrerequisites
 * either starts the reader or shows a DeviceHelpFragment. That dialog is deferred through
 * pendingFragmentShow until onResume has set resumed. The result of the Bluetooth-enable request
 * (197) and of the location-settings screen (196) comes back through onActivityResult, and the
 * permission result through onRequestPermissionsResult. Each of these re-checks state, dismisses
 * the help dialog and connects. A subclass must assign nfcController before these paths run, and
 * closeReader releases it.
 */
package com.ralnevio.documentreader.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.ralnevio.documentreader.api.ble.BleWrapper;
import com.ralnevio.documentreader.api.utils.PermissionUtils;

abstract class BluetoothLocationActivity extends ReceiverActivity implements DialogInterface.OnDismissListener {
    /**
     * Main-looper handler, so the posted fragment show runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set when showScanFragment is called while paused; onResume consumes it and shows the dialog
     * then.
     */
    protected boolean pendingFragmentShow = false;
    /**
     * True between onResume and onPause; showScanFragment uses it to decide whether to show now or
     * defer.
     */
    protected boolean resumed = false;

    /**
     * Shared external-reader controller; null until a subclass assigns it, and null again after
     * closeReader.
     */
    protected BleWrapper nfcController;

    protected DeviceHelpFragment scanFragment;

    /**
     * Requests finish() when the device lacks the BLE feature; the caller keeps running after this
     * returns.
     */
    private void checkBleSupport() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Device doesn't have BLE support!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Bluetooth-enable result: a cancelled request changes nothing. When accepted, the
            // reader starts only if location permission is also granted and a location provider is
            // on.
            case 197:
                if (resultCode != Activity.RESULT_OK)
                    return;
                scanFragment.updateButtonVisibility();
                if (PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION) && isLocationEnabled()) {
                    if (scanFragment.isAdded())
                        scanFragment.dismiss();
                    startNfcReader();
                }
                break;
            // Location-settings result: the result code is not checked; Bluetooth and permission
            // state are read afresh, and a connect is issued only when not already connected.
            case 196:
                scanFragment.updateButtonVisibility();
                if (isBluetoothEnabled() && PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (scanFragment.isAdded())
                        scanFragment.dismiss();
                    if (!nfcController.isConnected()) {
                        startNfcReader();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the controller before reporting code 2 to DocumentReader, then lets the
        // platform handle back.
        closeReader();
        DocumentReader.getInstance().notifyError(2, (String) null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only listeners are removed here; dropping the connection is left to closeReader.
        if (nfcController != null)
            nfcController.clearListeners();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reapplies the fullscreen flags when the help dialog closes.
        applyImmersiveMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * 198 is the location permission request. If Bluetooth is off, a granted permission does not
     * start the reader.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 198: {
                // If request is cancelled or disabled we get empty grantResults array and cannot proceed with scanning.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Unlike startNfcReader, this path connects without checking isConnected.
                    if (isBluetoothEnabled()) {
                        if (scanFragment.isAdded())
                            scanFragment.dismiss();
                        nfcController.connect(DocumentReader.getInstance().getConfig().getDeviceName());
                    }
                } else
                    PermissionUtils.handlePermissionDenied((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        applyImmersiveMode();
        // resumed is already true here, so showScanFragment shows the dialog instead of deferring
        // again.
        if (pendingFragmentShow) {
            pendingFragmentShow = false;
            showScanFragment();
        }
        // Refreshes the dialog buttons, since Bluetooth or permission state may have changed while
        // paused.
        if (scanFragment != null && scanFragment.isAdded())
            scanFragment.updateButtonVisibility();
    }

    /**
     * Removes listeners, disconnects and nulls the controller; a second call finds null and does
     * nothing.
     */
    protected void closeReader() {
        if (nfcController != null) {
            nfcController.clearListeners();
            nfcController.disconnect();
            nfcController = null;
        }
    }

    protected void startNfcReader() {
        // Nothing starts without the permission; nfcController must be non-null when this is
        // reached.
        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION))
            return;

        if (!nfcController.isConnected()) {
            // we have permission to scan
            nfcController.connect(DocumentReader.getInstance().getConfig().getDeviceName());
        }
    }

    protected void applyImmersiveMode() {
        View decorView = getWindow().getDecorView();
        if (decorView == null)
            return;

        // This call replaces every existing flag with the fullscreen, hidden-navigation set.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // IMMERSIVE_STICKY exists from API 19, so only there is it OR-ed onto the flags just set.
        if (Build.VERSION.SDK_INT >= 19) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @SuppressLint("MissingPermission")
    public boolean isBluetoothEnabled() {
        // BluetoothManager is available only from API 18, so older devices report Bluetooth as
        // off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;

        BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager == null)
            return false;

        BluetoothAdapter btAdapter = btManager.getAdapter();
        if (btAdapter == null || !btAdapter.isEnabled())
            return false;

        return true;
    }

    protected boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager, location counts as enabled so it cannot block the flow.
        if (locationManager == null)
            return true;

        // Each provider is queried separately and a failed query counts as disabled; either
        // provider being on is enough.
        boolean gps_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            //ignore
        }

        boolean network_enabled = false;
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            //ignore
        }

        return gps_enabled || network_enabled;
    }

    public void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The answer returns to onActivityResult under 197.
        this.startActivityForResult(enableBtIntent, 197);
    }

    protected void requestLocationSettings() {
        Intent enableLocIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The return from settings arrives in onActivityResult under 196.
        this.startActivityForResult(enableLocIntent, 196);
    }

    protected void showScanFragment() {
        //delay fragment showing until activity's onResume run
        if (!resumed) {
            pendingFragmentShow = true;
            return;
        }

        // The fragment is created once and reused; isAdded prevents showing it twice.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanFragment == null)
                    scanFragment = new DeviceHelpFragment();

                if (!scanFragment.isAdded())
                    scanFragment.show(BluetoothLocationActivity.this.getSupportFragmentManager(), "");
            }
        });
    }

    protected void checkPrerequisites() {
        // check bluetooth support
        checkBleSupport();

        // If bluetooth is off or the location permission is missing, show the help fragment; otherwise start the reader.
        if (!isBluetoothEnabled() || PermissionUtils.shouldShowRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showScanFragment();
        } else {
            // we have permission to scan
            startNfcReader();
        }
    }
}
