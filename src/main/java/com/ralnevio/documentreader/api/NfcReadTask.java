/*
 * Runs the core RFID read for one tag on a background thread and delivers each outcome to a
 * DocumentReader.ResultCompletion on the main thread. Core progress is published as action 5 with
 * code and value in sizeInfo, a failure as action 3 with the exception message, and a finished
 * read as the action, error and results parsed by DocumentReader.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.parsed.DocumentResult;
import com.ralnevio.documentreader.api.parsed.Size;

import java.util.Map;

/**
 * Asynchronous task for read tag via NfcTag
 */
class NfcReadTask extends AsyncTask<Void, Object, Map<String, Object>> {

    private IUniversalNfcTag nfcTag;
    private DocumentReader.ResultCompletion resultListener;
    private DocumentReader.StringResolver rfidRequestListener;

    NfcReadTask(IUniversalNfcTag tag, DocumentReader.ResultCompletion resultListener, DocumentReader.StringResolver rfidRequestListener) {
        this.nfcTag =  tag;
        this.resultListener = resultListener;
        this.rfidRequestListener = rfidRequestListener;
    }

    @Override
    protected Map<String, Object> doInBackground(Void... voids) {
        try {
            // The tag is connected first, and a transceive timeout under 2000 is raised: 500
            // becomes 2000, while 3000 is kept.
            nfcTag.connect();
            if (nfcTag.getTranscieveTimeout() < 2000)
                nfcTag.setTranscieveTimeout(2000);
            String m = DocumentReader.getInstance().coreWrapper.ReadRFID(nfcTag, DocumentReader.getInstance().getConfig().getRfidParams(), new CoreWrapper.RfidNotification() {
                @Override
                public void onRfidNotification(int code, int value) {
                    Size size = new Size();
                    size.width = code;
                    size.height = value;

                    DocumentResult results = new DocumentResult();
                    results.sizeInfo = size;

                    publishProgress(5, results, null);
                }
            }, new CoreWrapper.RfidRequest() {
                @Override
                public String onRfidRequest(String description) {
                    // Without a resolver the description itself is returned as the answer.
                    return rfidRequestListener != null ? rfidRequestListener.resolve(description) : description;
                }
            });
            return DocumentReader.getInstance().parseResults(m);
        } catch (Exception e) {
            TraceLogger.logError(e);
            publishProgress(3, null, e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Map<String, Object> m) {
        super.onPostExecute(m);
        // the failure was already reported through onProgressUpdate
        if (m == null)
            return;

        // The map from parseResults must hold an Integer under "action"; "error" and
        // "docReaderResults" are optional and default to null.
        int action = ((Integer) m.get("action")).intValue();
        String error = m.containsKey("error") ? ((String)m.get("error")) : null;
        DocumentResult docReaderResults = null;
        if(m.containsKey("docReaderResults"))
            docReaderResults = (DocumentResult) m.get("docReaderResults");

        // currentResults is set before the listener runs, so later CoreTransceiver progress
        // attaches to these results.
        DocumentReader.getInstance().currentResults = docReaderResults;

        resultListener.onResult(action, docReaderResults, error);
        resultListener = null;
        nfcTag = null;

    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Values arrive as action, results and error, in the order given to publishProgress.
        resultListener.onResult((int)values[0], (DocumentResult) values[1], (String) values[2]);
    }

}
