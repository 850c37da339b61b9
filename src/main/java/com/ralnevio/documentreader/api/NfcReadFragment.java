/*
 * Runs an RFID chip read through DocumentReader and relays progress and the final page to the host
 * activity, which must implement NfcCallback. The fragment is retained across configuration
 * changes, and a final result that arrives while no activity is attached is stored and delivered
 * in onAttach. Progress arrives as action 5 with an event code and value in sizeInfo, which
 * updateRfidProgress turns into a message and a list of data group names.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralnevio.documentreader.api.enums.DataGroupNames;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepUniversalWrapper;
import com.ralnevio.documentreader.api.nfc.NoOpNfcTag;
import com.ralnevio.documentreader.api.parsed.DocumentResult;

import java.util.ArrayList;
import java.util.List;

public class NfcReadFragment extends Fragment {

    private NfcCallback callback;
    private Context context;

    public String progressMessage;
    /**
     * Names of data groups finished in the current read; recreated by each startNfcRead.
     */
    public List<String> readItems;

    public boolean nfcInProgress;
    public int lastEvent = 0;
    // the default nfcTag if null passed into startNfcRead
    public IUniversalNfcTag defaultNfcTag;

    /**
     * Set when the final result arrives without a callback; onAttach then delivers pendingResult
     * once.
     */
    private boolean pendingStart;
    private int pendingResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context.getApplicationContext();
        // The cast throws ClassCastException if the activity does not implement NfcCallback.
        callback = (NfcCallback) getActivity();
        if (pendingStart && callback != null) {
            pendingStart = false;
            callback.onResult(pendingResult);
            nfcInProgress = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public void startNfcRead(IUniversalNfcTag nfcTag) {
        readItems = new ArrayList<>();
        nfcInProgress = true;
        // use defaultNfcTag if no tag is passed
        final IUniversalNfcTag tag = nfcTag == null ? defaultNfcTag : nfcTag;
        // resultsState keeps the tag as passed or defaulted, even when readRfid below gets a
        // NoOpNfcTag instead.
        DocumentReader.getInstance().resultsState.nfcTag = tag;
        // only an IsoDep wrapper is passed through, anything else is replaced by NoOpNfcTag
        DocumentReader.getInstance().readRfid(tag instanceof IsoDepUniversalWrapper ? tag : new NoOpNfcTag(), new DocumentReader.ResultCompletion() {
            @Override
            public void onResult(int action, DocumentResult results, String error) {
                // -1 reaches the callback on action 3, or on action 1 when results are null.
                int updateStep = -1;
                switch (action) {
                    // Action 1 ends the read: tag references and all pending CommandRegistry
                    // entries are cleared before the start page goes out.
                    case 1:
                        DocumentReader.getInstance().resultsState.nfcTag = null;
                        defaultNfcTag = null;
                        CommandRegistry.getInstance().clear();
                        progressMessage = null;
                        if (callback != null) {
                            callback.onResult(results != null ? results.startPage : updateStep);
                            nfcInProgress = false;
                        } else {
                            pendingStart = true;
                            pendingResult = results != null ? results.startPage : updateStep;
                        }
                        break;
                    case 5:
                        // width holds the event code and height the progress value, as packed by
                        // CoreTransceiver and NfcReadTask.
                        if (results != null && results.sizeInfo != null) {
                            updateStep = results.sizeInfo.width;
                            int maxProgress = results.sizeInfo.height;
                            updateRfidProgress(updateStep, maxProgress);
                        }
                        break;
                    case 3:
                        if (callback != null)
                            callback.onResult(updateStep);
                        break;
                    // Action 2 clears tag and registry state without notifying the callback.
                    case 2:
                        DocumentReader.getInstance().resultsState.nfcTag = null;
                        defaultNfcTag = null;
                        CommandRegistry.getInstance().clear();
                        break;
                }
            }
        }, new DocumentReader.StringResolver() {
            @Override
            public String resolve(String message) {
                // With no attached callback the request text itself is returned.
                return callback != null ? callback.onRfidRequest(message) : message;
            }
        });
    }

    public void updateRfidProgress(int currEvent, int progress) {
        // The low 16 bits hold the data group and the higher bits the event: 0x30005 gives group 5
        // and event 0x30000. The value passed to onProgress has its low four bits cleared, so 0x25
        // becomes 0x20.
        int sessProgress = currEvent & 0xFFFF;
        int dataGroupError = progress & (~0xF);
        lastEvent = progress;
        int event = currEvent & (~0xFFFF);
        final int ERROR_SETCUSTOMBACKGROUND = 0x30000;
        if (event == ERROR_SETCUSTOMBACKGROUND) {
            // A zero value starts a group with a reading message; a later non-zero value while
            // that message is set records the group name and clears the message.
            if (progress == 0) {
                progressMessage = String.format(context.getString(ResourceIds.strReadingRFIDDG), DataGroupNames.getDataGroupName(context, sessProgress));
            } else if (progressMessage != null) {
                String item = DataGroupNames.getDataGroupName(context, sessProgress);
                readItems.add(item);
                progressMessage = null;
            }
        }
        if (callback != null)
            callback.onProgress(dataGroupError);
    }

    /**
     * Implemented by the host returned from getActivity().
     */
    interface NfcCallback {

        void onProgress(int progress);

        void onResult(int page);

        String onRfidRequest(String description);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
