/*
 * Performs the reader's licence initialisation on a background thread and stores the outcome in
 * the DocumentReader singleton. doInBackground sets a CoreTransceiver as the core's sender, sends
 * the bytes with init and process parameters to coreWrapper.Process, then reads the reply's
 * licence, init state, core info, scenarios and RFID readiness. onPostExecute passes initialized
 * and initError to the InitCompletion callback on the main thread and then drops it.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.params.ApplicationConfig;
import com.ralnevio.documentreader.api.parsed.CoreInfo;
import com.ralnevio.documentreader.api.parsed.NamedFlag;
import com.ralnevio.documentreader.api.parsed.ReaderInfo;
import com.ralnevio.documentreader.api.parsed.ScanOptions;
import com.ralnevio.documentreader.api.utils.AppUtils;

class LicenseInitTask extends AsyncTask<Void, Object, Void> {
    /**
     * Weak so the pending task does not keep the context alive; get() returns null once it is
     * collected.
     */
    WeakReference<Context> contextRef;
    private DocumentReader.InitCompletion callback;
    /**
     * Handed unchanged to coreWrapper.Process as its byte input.
     */
    private byte[] imageData;

    LicenseInitTask(Context context, byte[] bArr, DocumentReader.InitCompletion initCompletion) {
        this.contextRef = new WeakReference<>(context);
        this.imageData = bArr;
        this.callback = initCompletion;
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        // The same transceiver goes to the core as its sender and into resultsState.
        CoreTransceiver coreTransceiver = new CoreTransceiver();
        try {
            DocumentReader.getInstance().coreWrapper.SetSender(coreTransceiver);
        } catch (InvocationTargetException | IllegalAccessException e) {
            TraceLogger.logError(e);
        }
        DocumentReader.getInstance().resultsState = coreTransceiver;
        JSONObject jSONObject = new JSONObject();
        String str = null;
        // The request holds two JSON strings: initParam built from the core's root file path and
        // processParam from the current process params.
        AppUtils.putJsonValue(jSONObject, "initParam", new ApplicationConfig(DocumentReader.getInstance().coreWrapper.rootFilePath).toJsonString());
        AppUtils.putJsonValue(jSONObject, "processParam", DocumentReader.getInstance().getProcessParams().toJsonString());
        try {
            // The context passed may already be null; if Process throws, str stays null and the
            // parse below ends in the init-error branch.
            str = DocumentReader.getInstance().coreWrapper.Process(this.contextRef.get(),
                    12100,
                    this.imageData,
                    jSONObject.toString());
            TraceLogger.logDebug("License result: " + str);
        } catch (InvocationTargetException | IllegalAccessException e) {
            TraceLogger.logError(e);
        }
        JSONObject jSONObject2 = null;

        try {
            jSONObject2 = new JSONObject(str);
        } catch (Exception e4) {
            TraceLogger.logError(e4);
        }

        // With no parsed reply only initError changes: initialized keeps its earlier value, and
        // onPostExecute still calls the callback.
        if (jSONObject2 == null) {
            DocumentReader.getInstance().initError = "Init error";
            return null;
        }

        // A missing "license" object gives null, which applyConfig ignores, so earlier licence
        // settings stay.
        DocumentReader.getInstance().getLicenseInfo().applyConfig(jSONObject2.optJSONObject("license"));
        DocumentReader.getInstance().initialized = DocumentReader.getInstance().getLicenseInfo().getSettings().isStatus();
        DocumentReader.getInstance().initError = DocumentReader.getInstance().getLicenseInfo().getSettings().getMessage();
        DocumentReader.getInstance().state = ScanOptions.fromJson(jSONObject2.optJSONObject("initialized"));
        DocumentReader.getInstance().readerHandle = CoreInfo.fromJson(jSONObject2.optJSONObject("coreInfo"));
        // Only a "scenario" array rebuilds the lists: containers becomes a new list, while
        // scenarioList is only added to and is not cleared here.
        JSONArray optJSONArray = jSONObject2.optJSONArray("scenario");
        boolean z = false;
        if (optJSONArray != null) {
            DocumentReader.getInstance().containers = new ArrayList<>();
            for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                // Entries for which fromJson returns null are skipped.
                ReaderInfo fromJson = ReaderInfo.fromJson(optJSONArray.optString(i2));
                if (fromJson != null) {
                    // Before API level 18 a scenario that needs the UV torch is left out of both
                    // lists.
                    if (Build.VERSION.SDK_INT < 18 && fromJson.uvTorch) {
                        continue;
                    }
                    DocumentReader.getInstance().containers.add(fromJson);
                    NamedFlag namedFlag = new NamedFlag();
                    namedFlag.name = fromJson.name;
                    String str2 = fromJson.caption;
                    String str3 = fromJson.description;
                    // A scenario's flag ends up enabled exactly when it uses the UV torch on API
                    // 18 or later, and such a scenario also sets cameraReady.
                    if (fromJson.uvTorch && Build.VERSION.SDK_INT >= 18) {
                        DocumentReader.getInstance().cameraReady = true;
                        namedFlag.enabled = true;
                    }
                    if (!fromJson.uvTorch || Build.VERSION.SDK_INT < 18) {
                        z = false;
                    } else {
                        z = true;
                    }
                    namedFlag.enabled = z;
                    DocumentReader.getInstance().scenarioList.add(namedFlag);
                }
            }
            // The built-in capture scenario is always appended after the core's scenarios
            ReaderInfo readerInfo = new ReaderInfo();
            // Caption and description are set only while the context is still alive.
            Context context = this.contextRef.get();
            if (context != null) {
                readerInfo.caption = context.getString(ResourceIds.strScenarioNameCapture);
                readerInfo.description = context.getString(ResourceIds.strScenarioNameCaptureDesc);
            }
            // The capture entry is fixed: orientation 0, multiPageOff 1, no UV torch, and a
            // disabled flag.
            readerInfo.frameOrientation = 0;
            readerInfo.multiPageOff = 1;
            readerInfo.uvTorch = false;
            readerInfo.name = "Capture";
            DocumentReader.getInstance().containers.add(readerInfo);
            NamedFlag namedFlag = new NamedFlag();
            if (context != null) {
                context.getString(ResourceIds.strScenarioNameCapture);
                context.getString(ResourceIds.strScenarioNameCaptureDesc);
            }
            namedFlag.enabled = false;
            namedFlag.name = "Capture";
            DocumentReader.getInstance().scenarioList.add(namedFlag);
        }
        Context adapterContext = this.contextRef != null ? this.contextRef.get() : null;
        // getDefaultAdapter yields null on devices without NFC; once the context is gone it is not
        // asked, as it refuses a null context.
        NfcAdapter defaultAdapter = adapterContext != null ? NfcAdapter.getDefaultAdapter(adapterContext) : null;
        if (DocumentReader.getInstance().state != null) {
            DocumentReader documentReader = DocumentReader.getInstance();
            // rfidReady needs the state's rfid flag plus either an NFC adapter or an enabled
            // external reader; e.g. rfid true, no adapter and external reader off gives false. A
            // null state leaves rfidReady as it was.
            if (!DocumentReader.getInstance().state.rfid || (defaultAdapter == null && !DocumentReader.getInstance().getConfig().isExternalRfidReaderEnabled())) {
                z = false;
            } else {
                z = true;
            }
            documentReader.rfidReady = z;
        }
        TraceLogger.logDebug("API version: 5.0.812");
        return null;
    }

    /**
     * Swaps in a new callback; it must be non-null by the time onPostExecute runs, which calls it
     * unchecked.
     */
    void setCallback(DocumentReader.InitCompletion initCompletion) {
        this.callback = initCompletion;
    }

    @Override
    protected void onPostExecute(Void voidR) {
        // Runs on the main thread after doInBackground; clearing the callback afterwards releases
        // it and stops a second call through it.
        this.callback.onInit(DocumentReader.getInstance().initialized, DocumentReader.getInstance().initError);
        this.callback = null;
    }
}
