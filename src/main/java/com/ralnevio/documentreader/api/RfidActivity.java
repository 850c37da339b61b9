/*
 * Screen that reads a chip through the phone's NFC adapter or, when that adapter is absent or off
 * and the config allows it, through the external BleWrapper reader set up by the base class. The
 * read itself runs in a NfcReadFragment kept under the tag "rfidFragmentTag". This activity hands
 * it tags and shows its onProgress and onResult callbacks in the status text, icon, progress bar
 * and list of finished items. Foreground dispatch for IsoDep tags is enabled by refreshNfcState on
 * resume and on adapter state changes, and disabled on pause; discovered tags arrive through
 * onNewIntent. Two delayed runnables on timeoutHandler show a not-found hint and reset the screen
 * after a failed read.
 */
package com.ralnevio.documentreader.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralnevio.common.transport.Command;
import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.ble.BleWrapper;
import com.ralnevio.documentreader.api.ble.NullBleDevice;
import com.ralnevio.documentreader.api.ble.device.BleDevice;
import com.ralnevio.documentreader.api.enums.ErrorMessages;
import com.ralnevio.documentreader.api.nfc.BleNfcTag;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepUniversalWrapper;
import com.ralnevio.documentreader.api.utils.CircularProgressBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for reading RFID chip data via NFC.
 */
public class RfidActivity extends BluetoothLocationActivity implements NfcReadFragment.NfcCallback {
    private TextView currentDgText;
    private TextView statusText;
    private TextView notFoundText;
    private ImageView iconView;
    private ImageButton skipButton;
    private ListView finishedList;
    private Button enableNfcButton;
    private CircularProgressBar progressBar;
    private LinearLayout progressLayout;
    private NfcAdapter nfcAdapter;

    private NfcReadFragment rfidFragment;

    /**
     * True once a tech-discovered intent arrives, or while the fragment reports a read in
     * progress; while set, no not-found timer is started.
     */
    private boolean techDiscovered;

    /**
     * Holds both delayed runnables; notFoundRunnable is removed before each repost so timers do
     * not stack.
     */
    Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Reveals the not-found hint when no tag has arrived within the configured timeout.
     */
    Runnable notFoundRunnable = new Runnable() {
        @Override
        public void run() {
            notFoundText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posted after a failed read to return the screen to its waiting state.
     */
    Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            resetAfterError();
        }
    };

    /**
     * Renders each finished-item string into its own row layout; the resource id given to super is
     * not used by this getView.
     */
    private static class DatagroupAdapter extends ArrayAdapter<String> {
        DatagroupAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(LayoutRes.reg_rfid_dg_item, null);
            }

            String str = getItem(position);

            if (str != null) {
                TextView tv = v.findViewById(ViewIds.currentRfidTv);
                tv.setText(str);
            }

            return v;
        }
    }

    /**
     * When the NFC adapter is turned on or off, cancels the hint timer, hides the hint and
     * re-evaluates the button and dispatch.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals(android.nfc.NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                timeoutHandler.removeCallbacks(notFoundRunnable);
                notFoundText.setVisibility(View.GONE);
                refreshNfcState();
            }
        }
    };

    // Listener passed to the external reader controller
    private BleDevice nfcListener = new NullBleDevice() {
    };

    @SuppressLint("MissingPermission")
    private void enableNfcDispatch(Activity activity, NfcAdapter nfcAdapter) {
        Intent nfcIntent = new Intent(activity.getApplicationContext(), activity.getClass());
        // SINGLE_TOP makes the dispatch reach this running instance through onNewIntent instead of
        // starting a new one.
        nfcIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The system fills the tag into this intent, so from API 31 on it must be declared mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                activity.getApplicationContext(), 0, nfcIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        // One filter for ACTION_TECH_DISCOVERED together with the IsoDep tech list, so only IsoDep
        // tags are dispatched here.
        IntentFilter[] intentFilters = new IntentFilter[]{
                new IntentFilter()
        };
        intentFilters[0].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        intentFilters[0].addCategory(Intent.CATEGORY_DEFAULT);

        String techForDispatch = IsoDep.class.getName();
        String[][] techLists = new String[][]{new String[]{techForDispatch}};
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists);
        TraceLogger.logDebug("NFC adapter dispatch enabled for " + techForDispatch);
        if (!techDiscovered) {
            // start the not-found timer only while no tag has been discovered
            timeoutHandler.removeCallbacks(notFoundRunnable);
            // Removing first matters because this runs on every resume and every adapter change.
            timeoutHandler.postDelayed(notFoundRunnable, getResources().getInteger(IntegerIds.reg_rfid_activity_nfc_not_found_timeout));
        }
    }

    private void handleIntent(Intent intent, boolean techDiscoveryIntent) {
        TraceLogger.logDebug("Intent received");
        // Any new intent cancels both timers, hides the hint, clears the finished list and hides
        // skip before reading.
        timeoutHandler.removeCallbacks(errorRunnable);
        timeoutHandler.removeCallbacks(notFoundRunnable);
        notFoundText.setVisibility(View.GONE);
        finishedList.setAdapter(null);

        // move the icon to the top
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconView.setLayoutParams(iconParams);

        skipButton.setVisibility(View.GONE);

        // Intents other than tech discovery still restart the fragment read, passing a null tag.
        if (!techDiscoveryIntent) {
            rfidFragment.startNfcRead((IUniversalNfcTag)null);
            return;
        }

        String action = intent.getAction();
        if (action != null && action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            TraceLogger.logDebug("NfcAdapter.ACTION_TECH_DISCOVERED");
            statusText.setText(getString(ResourceIds.strReadingRFID));
            iconView.setBackgroundColor(Color.parseColor("#ffc132"));
            TraceLogger.logDebug("Chip reading started!");
            Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            TraceLogger.logDebug("nfcTag extracted from NfcAdapter.EXTRA_TAG");
            // A missing tag, or one without IsoDep, leaves the reading text and colour shown but
            // starts no read.
            if (nfcTag != null) {
                IsoDep isoDep = IsoDep.get(nfcTag);
                TraceLogger.logDebug("IsoDep.get(nfcTag) successful");
                if (isoDep != null) {
                    TraceLogger.logDebug("Passing to fragment");
                    rfidFragment.startNfcRead(new IsoDepUniversalWrapper(isoDep));
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void disableNfcDispatch(Activity activity, NfcAdapter nfcAdapter) {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
            TraceLogger.logDebug("NFC adapter dispatch disabled");
        }
    }

    @Override
    public void processUpdate(final Command command, boolean isInternal, String sessionSDKVersion) {
        switch (command.command) {
            // Parses integers "code" and "value" from the JSON and forwards them to the fragment
            // through the main handler. A missing key or malformed JSON is logged and that update
            // is dropped.
            case 101: {
                try {
                    JSONObject json = new JSONObject(command.getJson());

                    final int code = json.getInt("code");
                    final int value = json.getInt("value");

                    TraceLogger.logDebug("code: " + code + ", value: " + value);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rfidFragment.updateRfidProgress(code, value);
                        }
                    });
                } catch (JSONException e) {
                    TraceLogger.logError(e);
                }
                break;
            }
            // Re-sends the payload and buffer as command 0 to CoreTransceiver, with the session's
            // SDK version.
            case 102: {
                Command cmd = new Command();
                cmd.command = 0;
                cmd.json = command.json;
                cmd.buffer = command.buffer;
                CoreTransceiver.notifyCommandExecuted(cmd, sessionSDKVersion);
                break;
            }
        }
    }

    /**
     * Methods for receiving messages from NFC fragment
     */
    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
    }

    @Override
    public void onResult(int code) {
        progressLayout.setVisibility(View.GONE);
        // Code 1 is the finished case; any other code is shown as a failure with its text from
        // ErrorMessages.
        if (code == 1) {
            statusText.setText(getString(ResourceIds.RSDT_RFID_READING_FINISHED));
            iconView.setBackgroundColor(Color.parseColor("#1c8200"));
            TraceLogger.logDebug("Processing finished: closing RFIDActivity");

            // After 300 ms the reader is closed, code 1 is reported and the activity finishes, so
            // the finished text stays visible briefly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeReader();
                    DocumentReader.getInstance().notifyError(1, (String) null);
                    RfidActivity.this.finish();
                }
            }, 300);
        } else {
            statusText.setText(getString(ResourceIds.RFID_Error_Failed) + "\n" +
                    ErrorMessages.getErrorString(this, code));
            iconView.setBackgroundColor(Color.parseColor("#f20e0e"));
            TraceLogger.logDebug("Reading failed: making skip visible");

            // The screen resets after the configured error timeout unless a new intent cancels it
            // first; skip is offered in the meantime.
            timeoutHandler.postDelayed(errorRunnable, getResources().getInteger(IntegerIds.reg_rfid_activity_error_timeout));
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateProgress(int dsgId) {
        // The progress panel is shown only with a non-empty fragment message, and a dsgId outside
        // 0..100 leaves the bar as it was.
        if (rfidFragment.progressMessage != null && !rfidFragment.progressMessage.isEmpty()) {
            progressLayout.setVisibility(View.VISIBLE);
            currentDgText.setText(rfidFragment.progressMessage);
            if (dsgId >= 0 && dsgId <= 100) {
                progressBar.setProgress(dsgId);
            }
        }

        // The list is rebuilt from the fragment's readItems on every update and scrolled to its
        // last entry.
        finishedList.setAdapter(new DatagroupAdapter(this, 0, rfidFragment.readItems));
        finishedList.smoothScrollToPosition(finishedList.getAdapter().getCount() - 1);
    }

    @Override
    public void showCustomization() {
    }

    @Override
    public void onBackPressed() {
        // Drops the stored tag and clears CommandRegistry; the base class then closes the reader
        // and reports code 2.
        DocumentReader.getInstance().resultsState.nfcTag = null;
        CommandRegistry.getInstance().clear();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TraceLogger.logDebug("onCreate");
        // Forcing orientation.
        switch (DocumentReader.getInstance().getConfig().getOrientation()) {
            // Orientation 1 forces portrait and 2 forces sensor landscape; any other value keeps
            // the default.
            case 1: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case 2: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            }
        }
        setContentView(LayoutRes.reg_activity_rfid);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment added below is found again by this tag, so its read state
        // and default tag carry over.
        rfidFragment = (NfcReadFragment) fm.findFragmentByTag("rfidFragmentTag");

        // Create the reading fragment if it is not retained yet.
        if (rfidFragment == null) {
            rfidFragment = new NfcReadFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(rfidFragment, "rfidFragmentTag");
            transaction.commit();
        }
        skipButton = findViewById(ViewIds.skipRfidBtn);
        enableNfcButton = findViewById(ViewIds.enableNfcBtn);
        progressLayout = findViewById(ViewIds.currentDatagroupLayout);
        progressBar = progressLayout.findViewById(ViewIds.indicatorPb);
        iconView = findViewById(ViewIds.rfidIcon);
        statusText = findViewById(ViewIds.rfidStatus);
        notFoundText = findViewById(ViewIds.rfidNotFoundTv);
        currentDgText = findViewById(ViewIds.currentRfidDgTv);
        finishedList = findViewById(ViewIds.finishedDatagroupsLv);

        // Skip is hidden for the whole session when the config disables it; otherwise it is hidden
        // only while reading.
        if (!DocumentReader.getInstance().getConfig().isShowSkipButton()) {
            skipButton.setVisibility(View.GONE);
        }

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Without an NFC adapter the screen continues only when the external path is usable;
        // otherwise it reports code 3 with the message and finishes.
        if (nfcAdapter == null) {
            String error = null;
            boolean fatal = false;
            if (!DocumentReader.getInstance().getConfig().isUvTorchEnabled()) {
                error = "Please, turn on parameter uvTorchEnable from functionality to read RFID with torch";
                fatal = true;
            } else {
                if (!DocumentReader.getInstance().getConfig().isRegulaBleManagerPresent()) {
                    error = "BTDevice API is absent. You should include BTDevice API to your project for working with external Rfid device.";
                    fatal = true;
                }
                // This check runs after the previous one, so below API 18 its message replaces the
                // BTDevice message.
                if (Build.VERSION.SDK_INT < 18) {
                    error = "Android 4.3 is not working with BLE";
                    fatal = true;
                }
            }

            if (fatal) {
                TraceLogger.logDebug(error);
                DocumentReader.getInstance().notifyError(3, error);
                finish();
                return;
            }
        }
        // if the internal reader is off but BTDevice api is included and external reader is enabled, start communication
        if ((nfcAdapter == null || !nfcAdapter.isEnabled()) && DocumentReader.getInstance().getConfig().isRegulaBleManagerPresent() && DocumentReader.getInstance().getConfig().isUvTorchEnabled()) {
            // Reusing the controller inside the fragment's BleNfcTag keeps one connection across
            // recreation; otherwise a new one is created and stored back in the fragment.
            IUniversalNfcTag defaultNfcTag = rfidFragment.defaultNfcTag;
            if (defaultNfcTag instanceof BleNfcTag) {
                nfcController = ((BleNfcTag) defaultNfcTag).getCore();
                nfcController.addListener(nfcListener);
            }
            else {
                nfcController = new BleWrapper(this.getApplicationContext(), true, nfcListener);
                rfidFragment.defaultNfcTag = new BleNfcTag(nfcController);
            }

            // check if all prerequisites are turned on
            checkPrerequisites();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        TraceLogger.logDebug("onNewIntent");
        // Only a tech-discovered action marks a tag as found; techDiscovered then stays true until
        // onResume resets it from the fragment.
        boolean foundTag = false;
        String action = intent.getAction();
        if (action != null && action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            foundTag = true;
            techDiscovered = true;
        }
        handleIntent(intent, foundTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TraceLogger.logDebug("onPause");

        // Mirrors onResume: dispatch and the receiver exist only with an adapter. A failed
        // unregister is swallowed, because below API 18 the receiver was never registered.
        if (nfcAdapter != null) {
            disableNfcDispatch(this, nfcAdapter);
            try {
                unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                // do nothing
            }
        }
        TraceLogger.logDebug("OnPause: all reg_done");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceLogger.logDebug("onResume");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && nfcAdapter != null) {
            try {
                IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
                registerReceiver(stateReceiver, filter);
            } catch (Exception ex) {
                // do nothing
            }
        }

        // Listeners are set again on every resume; skip releases the reader, reports code 2 and
        // finishes.
        enableNfcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nfcIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    nfcIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
                } else {
                    //noinspection deprecation
                    nfcIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                }
                startActivity(nfcIntent);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeReader();
                DocumentReader.getInstance().notifyError(2, (String) null);
                finish();
            }
        });

        // A read still running in the fragment, as after recreation, restores the reading layout
        // and the last progress.
        if (rfidFragment.nfcInProgress) {
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconView.setLayoutParams(iconParams);
            iconView.setBackgroundColor(Color.parseColor("#ffc132"));
            statusText.setText(getString(ResourceIds.strReadingRFID));
            skipButton.setVisibility(View.GONE);

            updateProgress(rfidFragment.lastEvent);
        }

        // An unparsable colour string is logged and the default colour kept.
        if (DocumentReader.getInstance().getScenario().getNotFoundTextColor() != null && !DocumentReader.getInstance().getScenario().getNotFoundTextColor().isEmpty())
            try {
                int color = Color.parseColor(DocumentReader.getInstance().getScenario().getNotFoundTextColor());
                notFoundText.setTextColor(color);
            } catch (Exception e) {
                TraceLogger.logError(e);
            }
        if (DocumentReader.getInstance().getScenario().getNotFoundTextFont() != null)
            notFoundText.setTypeface(DocumentReader.getInstance().getScenario().getNotFoundTextFont());
        if (DocumentReader.getInstance().getScenario().getNotFoundTextSize() > 0)
            notFoundText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getNotFoundTextSize());

        // The progress colour is the scenario progress colour, then the tint colour, then
        // reg_purple; an unparsable string leaves the bar colour unchanged.
        String color = null;
        if (DocumentReader.getInstance().getScenario().getProgressColor() != null && !DocumentReader.getInstance().getScenario().getProgressColor().isEmpty())
            color = DocumentReader.getInstance().getScenario().getProgressColor();
        else if (DocumentReader.getInstance().getScenario().getTintColor() != null && !DocumentReader.getInstance().getScenario().getTintColor().isEmpty())
            color = DocumentReader.getInstance().getScenario().getTintColor();

        try {
            //noinspection deprecation
            int resColor = getResources().getColor(ColorRes.reg_purple);
            if (color != null)
                resColor = Color.parseColor(color);
            progressBar.setProgressColor(resColor);
        } catch (Exception e) {
            TraceLogger.logError(e);
        }

        // Must come before refreshNfcState, so that a read in progress does not get the not-found
        // timer.
        techDiscovered = rfidFragment.nfcInProgress;
        refreshNfcState();
    }

    @Override
    public String onRfidRequest(final String json) {
        // Returns the request JSON unchanged.
        return json;
    }

    @Override
    protected void closeReader() {
        if (nfcController != null) {
            // Polling stops before the base class clears listeners and disconnects.
            nfcController.stopPolling();
        }
        super.closeReader();
    }

    void resetAfterError() {
        // set default icon and text after error
        finishedList.setAdapter(null);
        statusText.setText(ResourceIds.strPlacePhoneOnDoc);
        iconView.setBackgroundColor(Color.parseColor("#aaaaaa"));

        // Fresh params are built because addRule alone cannot remove the ALIGN_PARENT_TOP rule set
        // in handleIntent.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(DimenRes.reg_rfid_icon_width),
                (int) getResources().getDimension(DimenRes.reg_rfid_icon_height));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconView.setLayoutParams(iconParams);

        timeoutHandler.removeCallbacks(notFoundRunnable);
        // Restarts the not-found timer so the hint reappears if no new tag comes.
        timeoutHandler.postDelayed(notFoundRunnable, getResources().getInteger(IntegerIds.reg_rfid_activity_nfc_not_found_timeout));
    }

    private void refreshNfcState() {
        // the NFC settings button is shown only when the internal reader is off and no external reader is used
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            // An enabled adapter hides the settings button and (re)enables dispatch, which may
            // start the not-found timer.
            enableNfcButton.setVisibility(View.GONE);

            enableNfcDispatch(this, nfcAdapter);
        } else if (!DocumentReader.getInstance().getConfig().isUvTorchEnabled()) {
            // If the adapter is off and the external reader is configured, the button keeps its
            // current visibility.
            enableNfcButton.setVisibility(View.VISIBLE);
        }
    }

}
