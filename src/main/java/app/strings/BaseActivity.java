/*
 * Gates a screen's start on remote configuration and keeps the app's shared exit, logging and key
 * handling in one base activity. checkDeviceState runs its checks in a fixed order, and the first
 * failure shows a dialog whose button finishes the activity. Log events are posted only when the
 * session's mode reaches the method's level, and mode is itself set during checkDeviceState. Both
 * exit dialogs flush navigation events, send a local broadcast and call shutdownApp, which flushes
 * four more queues and closes the activity after a delay. The state field must be assigned before
 * setUuid or any logLevel method runs, or they throw NullPointerException.
 */
package app.strings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.ConfigAccessor;
import app.logging.AppLogTask;
import app.logging.LivenessLogQueue;
import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.logging.NfcLogQueue;
import app.logging.SelfieLogQueue;
import app.scan.result.ScanSession;
import app.strings2.AlertDialogs;
import app.util.Logger;
import app.util.NfcUtils;
import api.client.AppLogService;
import device.telemetry.DeviceTelemetry;

import uk.gov.HomeOffice.ho1.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Shared logger instance, also used by the dialog callbacks below.
     */
    public Logger logger = Logger.getInstance();
    /**
     * Initial value kept until setUuid runs; any event posted before then carries this string as
     * its identifier.
     */
    protected String uuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Session read by the logLevel methods and written by setUuid. checkDeviceState takes its own
     * state parameter, which hides this field and never assigns it.
     */
    public ScanSession state;
    /**
     * Set to true only by shutdownApp and never reset, so isShuttingDown stays true for the rest
     * of this activity's life.
     */
    private boolean finishing = false;


    /**
     * Reads the uuid through getUuid at call time and hands one AppLogData record to a new
     * AppLogTask bound to this activity.
     */
    private void postEvent(String level, String event) {
        AppLogService.AppLogData appLogData = new AppLogService.AppLogData(getUuid(), level, event);

        new AppLogTask(BaseActivity.this).execute(appLogData);
    }


    /**
     * Writes both the session result and the local field, so getUuid and state.result.uuid agree;
     * state must already be non-null.
     */
    public void setUuid(String uuid) {
        state.result.uuid = uuid;

        this.uuid = uuid;
    }

    /**
     * Posts only when state.mode is at least 1; with mode 2, level 1 and level 2 events are posted
     * but level 3 events are dropped.
     */
    public void logLevel1(String level, String event) {
        if (state.mode >= 1) {
            postEvent(level, event);
        }
    }

    /**
     * Returns true only when every check passes; otherwise exactly one dialog is shown and false
     * is returned. The order is null session, disabled config, maintenance, blocked device,
     * missing NFC, refused connection, then failed integrity, so a device in maintenance that is
     * also blocked sees only the maintenance message.
     */
    public boolean checkDeviceState(ConfigAccessor configAccessor, ScanSession state, String appName) {
        String marketUri = "";

        // A null session counts the same as a disabled configuration and shows the API-unavailable
        // dialog.
        if (state == null) {
            showApiUnavailable();
            return false;
        } else {
            // The enabled flag is stored on the session before it is tested, so callers can read
            // state.ready even after a false return.
            state.ready = configAccessor.isEnabled();

            if (!state.ready) {
                showApiUnavailable();
                return false;
            } else {
                // mode is set only after the config is enabled; a disabled config leaves the
                // earlier mode in place for the logLevel methods.
                state.mode = configAccessor.getLogLevel();

                boolean maintenanceWindow = configAccessor.isMaintenanceWindow();
                boolean allowConnection = configAccessor.getAllowConnection();
                boolean deviceIntegrity = configAccessor.isDeviceIntegrity();
                boolean checkNfcOnStart = configAccessor.isCheckNfcOnStart();
                boolean isDeviceBlocked = configAccessor.isDeviceBlocked();

                if (maintenanceWindow) {
                    AlertDialogs.showMessage(this,
                            getString(R.string.btn_ok), "",
                            configAccessor.getMaintenanceMessage(),
                            (dialog, which) -> {
                                finish();
                            }, null);

                    return false;
                } else if (isDeviceBlocked == true) {
                    AlertDialogs.showMessage(this,
                            getString(R.string.btn_ok), "",
                            configAccessor.getDeviceBlockedReason(),
                            (dialog, which) -> {
                                finish();
                            }, null);

                    return false;
                } else if (checkNfcOnStart == true && NfcUtils.isNfcAvailable(this) == false) {
                    logger.logDebug("WRNFCFragmentBase", "Device has no NFC capability");

                    AlertDialogs.showAlert(this,
                            getString(R.string.btn_ok),
                            null,
                            getString(R.string.dialog_nfc_not_found_title),
                            getString(R.string.dialog_nfc_not_found_message),
                            (dialog, which) -> {
                                finish();
                            },
                            null);


                    return false;
                } else if (!allowConnection) {
                    // appName is appended to a store URI; the positive button opens it in a view
                    // intent without finishing, while the negative button finishes the activity.
                    marketUri = "market://details?id=" + appName;
                    final String appPackageName = marketUri;

                    AlertDialogs.showAlert(this,
                    getString(R.string.btn_update),
                    getString(R.string.btn_later),
                    getString(R.string.checkappversion_popup_title),
                    getString(R.string.checkappversion_popup_content),
                    (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appPackageName));
                        startActivity(intent);

                        }, (dialog, which) -> {
                            finish();
                    });

                    return false;
                } else {
                    if (!deviceIntegrity) {
                        // Pending navigation events are flushed before the integrity dialog
                        // appears, so they are sent even though the activity is about to finish.
                        NavigationLogQueue.getInstance().flush(this);

                        AlertDialogs.showAlert(this,
                                getString(R.string.btn_ok),
                                "",
                                getString(R.string.deviceIntegrityFail_popup_title),
                                getString(R.string.deviceIntegrityFail_popup_content),
                                (dialog, which) -> {
                                    finish();
                                }, null);

                        return false;
                    }
                }

                return true;
            }
        }
    }

    /**
     * Same filter as logLevel1 with a threshold of 3, so only the highest mode posts these events.
     */
    public void logLevel3(String level, String event) {
        if (state.mode >= 3) {
            postEvent(level, event);
        }
    }

    public void logLevel2(String level, String event) {
        // Threshold of 2: mode 2 or 3 posts, mode 0 or 1 drops the event.
        if (state.mode >= 2) {
            postEvent(level, event);
        }
    }

    /**
     * Adds the event to the shared navigation queue and returns that queue so callers can chain
     * flush in one expression.
     */
    public NavigationLogQueue prepareEvent(String level, String event) {
        NavigationLogQueue navigationLogQueue = NavigationLogQueue.getInstance();
        navigationLogQueue.addNavigation(level, event);

        return navigationLogQueue;
    }

    /**
     * Called by the delayed runnable in shutdownApp; subclasses can override it to change how the
     * screen closes.
     */
    public void closeActivity() {
        finish();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the system back action always opens the
        // confirmation dialog instead of closing the screen.
        logger.logDebug("WRNFCFragmentBase", "onBackPressed Called");

        confirmBackExit();
    }

    private void confirmBackExit() {
        // Yes records the choice, flushes it, broadcasts the exiting action and starts shutdown;
        // No only records and flushes the refusal, leaving the screen open.
        AlertDialogs.showAlert(this,
        getString(R.string.yes_button),
        getString(R.string.no_button),
        getString(R.string.exitapp_title_warning),
        getString(R.string.exitapp_content_warning),
        (dialog, which) -> {
            logger.logDebug("WRNFCFragmentBase", "exitCatch: about to call finish");
            prepareEvent("Close app", "Yes").flush(this);

            final Intent intent = new Intent("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING");

            // LocalBroadcastManager delivers only to receivers registered in this process, using
            // the dialog's context.
            LocalBroadcastManager.getInstance(((Dialog) dialog).getContext()).sendBroadcast(intent);
            shutdownApp();

        }, (dialog, which) -> {
            prepareEvent("Close app", "No").flush(this);
        });
    }

    public boolean isShuttingDown() {
        return finishing;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Scans every input device and keeps the id of the last one whose sources equal exactly
     * SOURCE_KEYBOARD and whose description contains the external-location text. With ids [3, 7]
     * where both match, it returns 7; with no match it returns 0.
     */
    protected int findExternalDeviceId() {
        int deviceId = 0;
        int[] deviceIds = InputDevice.getDeviceIds();

        for (int i = 0; i < deviceIds.length; i++) {
            InputDevice dev = InputDevice.getDevice(deviceIds[i]);
            int sources = dev.getSources();

            if (sources == InputDevice.SOURCE_KEYBOARD) {
                if (dev.toString().contains("Location: external")) {
                    deviceId = deviceIds[i];
                }
            }
        }

        return deviceId;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int externalId = findExternalDeviceId();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A back key from that external keyboard finishes the activity without the
                // confirmation dialog; 0 is excluded because it means no such keyboard was found.
                if ((externalId == event.getDeviceId()) && (externalId != 0)) {
                    return finishOnBack();
                } else {
                    return super.onKeyUp(keyCode, event);
                }

            case KeyEvent.KEYCODE_MENU:
                // The menu key is always reported as handled, even when the layout has no options
                // button.
                return clickOptionsMenu();
        }
        return super.onKeyUp(keyCode, event);
    }

    protected boolean finishOnBack() {
        finish();

        return true;
    }

    protected boolean clickOptionsMenu() {
        // Looks up the button in the current layout; a layout without it makes the click a no-op.
        View OptionsMenu = findViewById(R.id.optionsMenuButton);
        if (OptionsMenu != null) {
            OptionsMenu.performClick();
        }
        return true;
    }

    public void setupActionBar() {
        // Requires the theme to provide a support action bar; getSupportActionBar returns null
        // otherwise and the next call throws.
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);

        actionBar.setHomeActionContentDescription(R.string.homeAction_desc);

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected void showApiUnavailable() {
        // The single OK button finishes the activity; there is no option to stay on the screen.
        AlertDialogs.showAlert(this,
                getString(R.string.btn_ok),
                "",
                getString(R.string.apiunvailable_popup_title),
                getString(R.string.apiunvailable_popup_content),
                (dialog, which) -> {
                    finish();
                }, null);
    }

    public boolean checkNetwork() {
        // The telemetry result is compared with the two codes listed below; any other value counts
        // as a usable network.
        int networkSpeedLimit = DeviceTelemetry.hasPoorNetworkPerformance(this);

        // 1: poor network, 2: no network
        if (1 == networkSpeedLimit) {
            // Poor network only warns: the dialog has no callbacks and the method still returns
            // true so the caller continues.
            AlertDialogs.showAlert(this,
                    getString(R.string.btn_ok),
                    null,
                    getString(R.string.poorNetwork_popup_title),
                    getString(R.string.poorNetwork_popup),
                    null,
                    null);

            return true;
        }
        else if (2 == networkSpeedLimit) {
            // With no network the OK button finishes the activity and false tells the caller to
            // stop.
            AlertDialogs.showMessage(this,
                    getString(R.string.btn_ok),
                    null,
                    getString(R.string.dialog_network_not_found_message),
                    (dialog, which) -> {
                        finish();
                    }, null);

            return false;
        }

        return true;
    }


    /**
     * The finishing flag is set first, so isShuttingDown already reports true while the four queue
     * flushes start and during the 500 ms before closeActivity runs on this thread's Handler.
     */
    public void shutdownApp() {
        finishing = true;

        MrzLogQueue.getInstance().flush(this);
        NfcLogQueue.getInstance().flush(this);
        LivenessLogQueue.getInstance().flush(this);
        SelfieLogQueue.getInstance().flush(this);

        // A Handler created without a Looper binds to the calling thread's Looper, so this must
        // run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                }, 500);
    }

    /**
     * Same Yes and No handling as confirmBackExit but with the on-confirmation strings; subclasses
     * call this when they trigger exit themselves.
     */
    protected void confirmExit() {
        AlertDialogs.showAlert(this,
        getString(R.string.yes_button),
        getString(R.string.no_button),
        getString(R.string.exitapp_onconfirmation_title_warning),
        getString(R.string.exitapp_onconfirmation_content_warning),
        (dialog, which) -> {
            logger.logDebug("WRNFCFragmentBase", "exitOnConfirmation: about to call finish");
            prepareEvent("Close app", "Yes").flush(this);

            final Intent intent = new Intent("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING");

            LocalBroadcastManager.getInstance(((Dialog) dialog).getContext()).sendBroadcast(intent);
            shutdownApp();
        },
        (dialog, which) -> {
            prepareEvent("Close app", "No").flush(this);
        });
    }

}
