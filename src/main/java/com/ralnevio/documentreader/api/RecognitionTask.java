/*
 * Runs one recognition pass on a background thread, on a single byte frame or on an array of
 * ImageResultHolder images, and reports to a ResultCompletion. doInBackground checks
 * initialisation, input and size, calls DocumentReader.processBytes or processRichImages, then
 * parseResults, and returns the parsed map. Each failure is reported right away through
 * publishProgress as action 3 with a message and yields null. onPostExecute takes action, error
 * and result from the map, stores the result as currentResults and calls the callback.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import java.util.Map;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.params.CameraParams;
import com.ralnevio.documentreader.api.parsed.DocumentResult;

class RecognitionTask extends AsyncTask<Void, Object, Map<String, Object>> {
    private DocumentReader.ResultCompletion callback;
    private byte[] imageData;
    /**
     * Set only by the array constructor; used only when imageData is null.
     */
    private ImageResultHolder[] imageArray;
    private CameraParams inputParams;
    private int processFlags;
    private long startTime;
    /**
     * Becomes true in onPostExecute whether or not a result was delivered.
     */
    private boolean finished;

    RecognitionTask(byte[] bArr, CameraParams imageInputParams, int i, DocumentReader.ResultCompletion ResultCompletion) {
        this.imageData = bArr;
        this.inputParams = imageInputParams;
        this.callback = ResultCompletion;
        this.processFlags = i;
        TraceLogger.logDebug("******************** Recognition task created ********************");
        this.startTime = System.currentTimeMillis();
    }

    RecognitionTask(ImageResultHolder[] imageResultHolderArr, CameraParams imageInputParams, int i, DocumentReader.ResultCompletion ResultCompletion) {
        this.imageArray = imageResultHolderArr;
        this.inputParams = imageInputParams;
        this.callback = ResultCompletion;
        this.processFlags = i;
        this.finished = false;
        TraceLogger.logDebug("******************** Recognition task created ********************");
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected Map<String, Object> doInBackground(Void... voidArr) {
        // This failure reports a null result; the later input failures report the unchanged
        // currentResults.
        if (!DocumentReader.getInstance().initialized) {
            TraceLogger.logDebug("Process: Started frame processing");
            TraceLogger.logDebug("Not initialized");
            publishProgress(new Object[]{3, null, "Not initialized"});
            return null;
        }
        // Checks run in order: no input, null params, then a width or height of 0 or less; e.g. a
        // 640 by 0 frame fails the third.
        if (this.imageData == null && this.imageArray == null) {
            TraceLogger.logDebug("Frame passed in is null");
            publishProgress(new Object[]{3, DocumentReader.getInstance().currentResults, "Frame passed in is null"});
            return null;
        } else if (this.inputParams == null) {
            TraceLogger.logDebug("ImageInputParams are null");
            publishProgress(new Object[]{3, DocumentReader.getInstance().currentResults, "ImageInputParams are null"});
            return null;
        } else if (this.inputParams.width <= 0 || this.inputParams.height <= 0) {
            TraceLogger.logDebug("Image width or height is 0");
            publishProgress(new Object[]{3, DocumentReader.getInstance().currentResults, "ImageInputParams are wrong"});
            return null;
        } else {
            TraceLogger.logDebug("Process: Input checks done, processing started");
            long currentTimeMillis = System.currentTimeMillis();
            String processRichImages;
            try {
                // imageData is preferred if both are set; each constructor fills only one of them.
                if (this.imageData != null) {
                    TraceLogger.logDebug("Process: one frame");
                    processRichImages = DocumentReader.getInstance().processBytes(this.imageData, this.inputParams, this.processFlags);
                } else {
                    TraceLogger.logDebug("Process: more than one image");
                    processRichImages = DocumentReader.getInstance().processRichImages(this.imageArray, this.inputParams, this.processFlags);
                }
                TraceLogger.logDebug("Process: processing finished in: " + (System.currentTimeMillis() - currentTimeMillis) + " ms");
                TraceLogger.logDebug("Process, result: " + processRichImages);
            } catch (Exception e) {
                // Any exception from processing becomes an action-3 report with the exception's
                // message.
                publishProgress(new Object[]{3, DocumentReader.getInstance().currentResults, e.getMessage()});
                return null;
            }
            TraceLogger.logDebug("Parsing results started");
            currentTimeMillis = System.currentTimeMillis();
            // If parseResults returns null, onPostExecute returns early and the callback is not
            // called.
            Map<String, Object> parseResults = DocumentReader.getInstance().parseResults(processRichImages);
            TraceLogger.logDebug("Parsing results finished in: " + (System.currentTimeMillis() - currentTimeMillis) + " ms");
            return parseResults;
        }
    }

    @Override
    protected void onPostExecute(Map<String, Object> map) {
        super.onPostExecute(map);
        this.finished = true;
        // Failed runs have already reported their error through onProgressUpdate
        if (map == null) {
            return;
        }
        // The map must hold an Integer under "action"; there is no default for it.
        int action = ((Integer) map.get("action")).intValue();
        String error = map.containsKey("error") ? (String) map.get("error") : null;
        DocumentResult result = map.containsKey("docReaderResults") ? (DocumentResult) map.get("docReaderResults") : null;
        // currentResults is replaced even when the map lacks "docReaderResults", which sets it to
        // null.
        DocumentReader.getInstance().currentResults = result;
        this.callback.onResult(action, result, error);
        // The frame bytes and callback are dropped only after delivery.
        this.imageData = null;
        this.callback = null;
        TraceLogger.logDebug("********************Recognition task finished in: " + (System.currentTimeMillis() - this.startTime) + " ms********************");
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Runs on the main thread for each publishProgress call; objArr holds action, result and
     * message in that order.
     */
    @Override
    protected void onProgressUpdate(Object... objArr) {
        this.callback.onResult(((Integer) objArr[0]).intValue(), (DocumentResult) objArr[1], (String) objArr[2]);
    }
}
