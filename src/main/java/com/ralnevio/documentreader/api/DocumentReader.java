/*
 * Keeps one process-wide reader that builds JSON requests from the shared CameraParams,
 * BleSettings and ScenarioConfig singletons and hands images to the native CoreWrapper on
 * background AsyncTasks. CORE answers with JSON, which parseResults turns into a map holding an
 * action code and a DocumentResult; notifyResult passes these to the caller's ResultCompletion.
 * Until the initialized flag is true, every recognition, scanner, RFID and page entry point
 * reports an error or returns without work. showScanner, notifyResult and finishActivity share the
 * session completion, the showing flag and the saved scenario, so a scenario swapped out for
 * legacy mode is written back when the session ends.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.params.BleSettings;
import com.ralnevio.documentreader.api.params.CameraParams;
import com.ralnevio.documentreader.api.params.ReaderSettings;
import com.ralnevio.documentreader.api.params.ScenarioConfig;
import com.ralnevio.documentreader.api.parsed.BarcodeList;
import com.ralnevio.documentreader.api.parsed.CoreInfo;
import com.ralnevio.documentreader.api.parsed.DocumentResult;
import com.ralnevio.documentreader.api.parsed.FieldImage;
import com.ralnevio.documentreader.api.parsed.ImageList;
import com.ralnevio.documentreader.api.parsed.Item;
import com.ralnevio.documentreader.api.parsed.ItemList;
import com.ralnevio.documentreader.api.parsed.Margins;
import com.ralnevio.documentreader.api.parsed.NamedFlag;
import com.ralnevio.documentreader.api.parsed.ReaderInfo;
import com.ralnevio.documentreader.api.parsed.ResultParser;
import com.ralnevio.documentreader.api.parsed.ScanOptions;
import com.ralnevio.documentreader.api.parsed.TextResult;
import com.ralnevio.documentreader.api.elements.ElementLists;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ralnevio.documentreader.api.utils.AppUtils.putJsonValue;

/**
 * Static DocumentReader class for communication between camera activity and
 * processing in CORE.
 */
public final class DocumentReader {

    /**
     * Called by initialize on every path; early exits pass false or the current initialized flag,
     * together with an error text.
     */
    public interface InitCompletion {
        void onInit(boolean success, String error);
    }

    /**
     * Receives results, errors and intermediate updates; the error paths in this class pass action
     * 3, usually with null results.
     */
    public interface ResultCompletion {
        void onResult(int action, DocumentResult results, String error);
    }

    /**
     * Guards the reset of currentAction and currentResults in startNewSession.
     */
    private static final Object lock = new Object();
    /**
     * Kept so that a second initialize call made while licensing still runs hands its completion
     * to the running task instead of starting another.
     */
    private static AsyncTask<Void, Object, Void> initTask;
    /**
     * At most one image task is tracked: the frame entry points drop input while it runs, and
     * recognizeImage waits for it. nfcTask likewise makes readRfid ignore a call while a read is
     * running.
     */
    private static AsyncTask<Void, Object, Map<String, Object>>
            imageTask, nfcTask;
    /**
     * Method, used for initialization calls in CORE (Native SO)
     *
     * @param context - context whose application context is passed to CORE
     * @return True if the native wrapper exists, false otherwise
     */
    static boolean initNativeWrapper(Context context) {
        context = context.getApplicationContext();

        // The wrapper is created once; later calls reuse it and do not reapply the log flag. An
        // absent or unloadable core makes CoreWrapper throw, and no wrapper is kept.
        if (getInstance().coreWrapper == null) {
            try {
                getInstance().coreWrapper = new CoreWrapper(context);
            } catch (NullPointerException e) {
                TraceLogger.logError(e);
                return false;
            }

            // The log flag is taken from the process params only here, right after the wrapper is
            // created, and applied to both the wrapper and TraceLogger.
            getInstance().setLogsEnabled(getInstance().getProcessParams().isLogEnabled());
        }

        return getInstance().coreWrapper != null;
    }

    private static DocumentReader instance;

    /**
     * Retrieves already existing instance of DocumentReader,
     * or creates new one
     *
     * @return DocumentReader object
     */
    public static DocumentReader getInstance() {
        // The first call creates the reader; every later call returns the same object, which the
        // static helpers also reach through getInstance.
        if (instance == null)
            instance = new DocumentReader();
        return instance;
    }

    /**
     * Null until initNativeWrapper succeeds; every call into CORE goes through it.
     */
    CoreWrapper coreWrapper;
     ScanOptions state;
    /**
     * Holds the caller's scenario while legacy mode runs Locate instead; it is non-null only from
     * showScanner until the session ends, when it is written back and cleared.
     */
    String savedScenario;
    /**
     * Searched by findContainer; a null list matches no scenario name.
     */
    List<ReaderInfo> containers;
    /**
     * readRfid refuses to start while this is false.
     */
    boolean rfidReady;
    public CoreInfo readerHandle;

    /**
     * Checked first by the public entry points; initialize returns early once it is true.
     */
    boolean initialized = false;
    String initError = null;
    boolean cameraReady;
    /**
     * Last action code seen by recognizeImage. While it is 1, 2 or 3, recognizeImage returns
     * without work and without calling completion, until startNewSession resets it to 0.
     */
    private int currentAction = 0;
    CoreTransceiver resultsState;
    /**
     * showing blocks a second showScanner until resetState clears it. finishEnabled decides
     * whether action 1 ends the session in notifyResult, and it is set back to true after every
     * notification.
     */
    private boolean showing, finishEnabled = true;
    /**
     * Set by showScanner and recognizeImage; used only to log elapsed time when parseResults sees
     * action 1.
     */
    private long startTime;
    /**
     * Set by initialize; used to start the camera activity, send the finish broadcast and pass to
     * CORE.
     */
    private Context context;
    /**
     * startNewSession sets this to null, so notifyError(action, error) passes null until it is
     * assigned again.
     */
    DocumentResult currentResults = new DocumentResult();
    /**
     * Completion of the scanner session; notifyResult forwards to it, and resetState clears it.
     */
    private ResultCompletion completion;
    public List<NamedFlag> scenarioList = new ArrayList<>();
    /**
     * Constructs a DocumentReader object
     */
    protected DocumentReader() {
    }

    private void setCompletion(ResultCompletion completion) {
        this.completion = completion;
    }

    /**
     * Sends a broadcast with the action finishActivity, then ends the session as notifyResult does
     * on a final action: completion cleared, showing reset and any saved legacy scenario written
     * back.
     */
    private void finishActivity() {
        Intent intent = new Intent("finishActivity");
        if (context != null)
            context.sendBroadcast(intent);
        resetState();
        if (savedScenario != null)
            getProcessParams().scenario = savedScenario;
        savedScenario = null;
    }
    /**
     * Clears only the session completion and the showing flag; each caller restores the saved
     * scenario on its own.
     */
    private void resetState() {
        completion = null;
        showing = false;
    }

    /**
     * Find scenario by name in containers list
     * return the found scenario else null.
     *
     * @param name scenario name string
     * @return {@link com.ralnevio.documentreader.api.parsed.ReaderInfo}
     */
    ReaderInfo findContainer(String name) {
        // A null list and an unknown name both give null, which the recognize methods report as an
        // unsupported scenario.
        if(containers != null) {
            for (ReaderInfo r : containers) {
                if (r.name.equals(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Returns the current customization settings object
     *
     * @return {@link CustomizationSettings}
     */
    public CustomizationSettings getScenario() {
        return CustomizationSettings.getInstance();
    }
    /**
     * Prepares json string to pass to CORE
     *
     * @param params CameraParams object with chosen parameters for processing on the native side
     * @param onlyParam unused
     * @return Json string for CORE
     */
    protected String buildInputJson(CameraParams params, boolean onlyParam) {
        // Builds one JSON object whose values are themselves JSON strings: the camera params go
        // under imageInputParam and the process params under processParam, and BleSettings adds
        // optional keys.
        JSONObject inputParams = new JSONObject();
        putJsonValue(inputParams, "imageInputParam", params.toJsonString());
        if (getConfig().isScanFilterEnabled())
            putJsonValue(inputParams, "online", "true");
        // The address and uuid keys are added only when the value is non-null and non-empty, so an
        // empty setting leaves the key out instead of sending an empty string.
        if (getConfig().getDeviceAddress() != null && !getConfig().getDeviceAddress().isEmpty())
            putJsonValue(inputParams, "serviceURL", getConfig().getDeviceAddress());
        if (getConfig().getServiceUuid() != null && !getConfig().getServiceUuid().isEmpty())
            putJsonValue(inputParams, "dbID", getConfig().getServiceUuid());
        if (getConfig().isUuidFilterEnabled()) {
            putJsonValue(inputParams, "dbAutoUpdate", String.valueOf(true));
        }
        putJsonValue(inputParams, "cameraType", params.cameraSide);

        // Writes torchEnabled into the shared process params before they are serialized; the
        // change persists, so later serializations such as startNewPage and startNewSession carry
        // it too.
        getProcessParams().uvTorchPresent = params.torchEnabled;
        putJsonValue(inputParams, "processParam", getProcessParams().toJsonString());

        return inputParams.toString();
    }
    /**
     * Passes image bytes to CORE for processing
     *
     * @param imageToProcess Image bytes to process
     * @param params         {@link CameraParams} - parameters for processing
     * @param callbackWhat   CORE command code
     * @return JSON string retrieved from processing engine, or null on failure
     */
    protected String processBytes(byte[] imageToProcess, CameraParams params,
                                  int callbackWhat) {
        // A wrapper exception is logged and leaves the return value null; parseResults maps null
        // to action 3 with the error No result.
        TraceLogger.logDebug("Process: Passing to CORE");
        long startGetTime = System.currentTimeMillis();
        String inputParams;
        String outputParams = null;

        inputParams = buildInputJson(params, false);

        TraceLogger.logDebug("InputParams: " + inputParams);
        try {
            outputParams = coreWrapper.Process(context, callbackWhat,
                    imageToProcess, inputParams);
        } catch (Exception e) {
            TraceLogger.logError(e);
        }

        TraceLogger.logDebug(String.format("Process: Received from CORE in %1$d ms",
                System.currentTimeMillis() - startGetTime));

        return outputParams;
    }

    /**
     * Same flow as processBytes, but passes an array of image holders to the wrapper's
     * five-argument Process, with null as the last argument.
     */
    protected String processRichImages(final ImageResultHolder[] images, CameraParams params, int callbackWhat) {
        TraceLogger.logDebug("Process: Passing to CORE");
        long startGetTime = System.currentTimeMillis();
        String inputParams;
        String outputParams = null;

        inputParams = buildInputJson(params, false);

        TraceLogger.logDebug("InputParams: " + inputParams);
        try {
            outputParams = coreWrapper.Process(context, callbackWhat,
                    images, inputParams, null);
        } catch (Exception e) {
            TraceLogger.logError(e);
        }

        TraceLogger.logDebug(String.format("Process: Received from CORE in %1$d ms",
                System.currentTimeMillis() - startGetTime));

        return outputParams;
    }

    /**
     * Calls the session completion first, then decides whether the session ends: action 3 or 2
     * always ends it, and action 1 ends it only while finishEnabled is true. Example: action 1
     * with finishEnabled false keeps the session open, and the flag is then set back to true, so
     * the next action 1 ends it.
     */
    protected void notifyResult(int action, DocumentResult results, String error) {
        if (completion != null)
            completion.onResult(action, results, error);

        if (action == 3 || action == 2
                || (action == 1 && finishEnabled)) {
            resetState();
            if (savedScenario != null)
                getProcessParams().scenario = savedScenario;
            savedScenario = null;
        }

        if (!finishEnabled)
            finishEnabled = true;
    }

    public void showScanner(int cameraId, ResultCompletion completion) {
        // A null completion is dropped without logging an error, because there is no callback to
        // report to.
        if (completion == null) {
            TraceLogger.logDebug("Completion is null, ignore");
            return;
        }

        if (!initialized) {
            TraceLogger.logDebug("Show scanner failed: DocumentReader not init");
            completion.onResult(3, null, "DocumentReader not init");
            return;
        }

        // Only one scanner session runs at a time; showing stays true until notifyResult ends the
        // session, finishActivity runs or the launch throws.
        if (showing) {
            TraceLogger.logDebug("Is showing already");
            completion.onResult(3, null, "Is showing already");
            return;
        }

        // In legacy mode any scenario other than Capture is replaced by Locate for this session,
        // and the original is saved. Example: scenario X becomes Locate, and the end of the
        // session puts X back.
        if(getConfig().isUseLegacyMode() &&
                !getInstance().getProcessParams().scenario.equals("Capture")){
            savedScenario = getProcessParams().scenario;
            getProcessParams().scenario = "Locate";
        }

        try {
            // The completion is set before startNewSession and the launch, so any result is routed
            // to it; if the launch throws, resetState clears it again.
            setCompletion(completion);

            startNewSession();

            // вызываем CameraPermissionsActivity
            Intent intent = new Intent(context, CameraPermissionsActivity.class);
            intent.putExtra("cameraID", cameraId);
            intent.putExtra("camActivityType", CaptureActivity2.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // showing is set only after startActivity returns without throwing.
            showing = true;
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            TraceLogger.logError(e);
            completion.onResult(3, null, e.getMessage());
            resetState();
        }
    }

    // Reports a result together with the currently cached results
    protected void notifyError(int action, String error) {
        notifyResult(action, currentResults, error);
    }

    /**
     * Steps run in this order: report if already initialized, require a context, create the native
     * wrapper, require license data, then run licensing on a LicenseInitTask. The wrapper is
     * created before the license check, so a null license still leaves a wrapper that the next
     * call reuses.
     */
    public void initialize(Context context, byte[] licenseData,
                           InitCompletion completion) {
        // completion must be non-null, because every branch calls it without a check.
        if (initialized) {
            TraceLogger.logDebug("===Document Reader initialized already===");
            completion.onInit(initialized, initError);
            return;
        }

        TraceLogger.logDebug("===Document Reader init started===");

        if (context == null) {
            TraceLogger.logDebug("Context passed is null, exiting");
            initError = "Not initialized";
            completion.onInit(initialized, initError);
            return;
        }

        // This failure reports a literal message and leaves initError unchanged.
        if (!initNativeWrapper(context)) {
            completion.onInit(false, "Cannot create native wrapper");
            return;
        }

        if (licenseData == null) {
            TraceLogger.logDebug("Result_License passed is null, exiting");
            initError = "Not initialized";
            completion.onInit(initialized, initError);
            return;
        }

        // The context is stored only after all checks pass, so an earlier failure keeps the
        // previous context.
        this.context = context;

        // While a license task is running, a repeat call only hands its completion to that task
        // through setCallback, and its licenseData is not used.
        if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED)
            ((LicenseInitTask) initTask).setCallback(completion);
        else
            initTask = new LicenseInitTask(context, licenseData, completion).execute();
    }

    /**
     * Process one image for document data.
     * Returns a result of document scanning. Document data to be extracted is determined by current scenario,
     * data to be returned depends on the scenario and on the document processed.
     *
     * @param frame        A photo of an ID document.
     * @param params       The parameters passed to the recognition engine
     * @param completionWhat  Completion that receives the result
     */
    public void recognizeImage(Bitmap frame,
                CameraParams params, ResultCompletion completionWhat) {
        if (completionWhat == null) {
            TraceLogger.logDebug("Completion is null, ignore");
            return;
        }
        if (!initialized) {
            TraceLogger.logDebug("Recognize image failed: DocumentReader not init");
            completionWhat.onResult(3, null, "DocumentReader not init");
            return;
        }

        if (frame == null) {
            completionWhat.onResult(3, null, "Frame passed in is null");
            return;
        }

        // An empty scenario skips the lookup; a named scenario must be found in containers.
        if (!getProcessParams().scenario.isEmpty()) {
            if (findContainer(getProcessParams().scenario) == null) {
                TraceLogger.logDebug("Not supported scenario!");
                completionWhat.onResult(3, currentResults, "This scenario is not supported");
                return;
            }
        }

        try {
            // A running image task is waited on with get(), which blocks the caller until it
            // finishes; the action it reported becomes currentAction.
            if (imageTask != null && imageTask.getStatus() != AsyncTask.Status.FINISHED) {
                currentAction = (Integer) imageTask.get().get("action");
                imageTask = null;
                TraceLogger.logDebug("Recognition task cancelled to give priority for image processing");
            }

            TraceLogger.logDebug("Current state: " + currentAction);

            // Returns without calling completion when currentAction is 1, 2 or 3.
            if (imageTask != null && imageTask.getStatus() != AsyncTask.Status.FINISHED ||
                    currentAction == 1 || currentAction == 2
                    || currentAction == 3)
                return;

            // Resets currentAction to 0 and clears the cached results before the new image is
            // sent.
            startNewSession();

            // Pixels are copied as ARGB_8888 at 4 bytes each, so 1000x800 gives a 3,200,000-byte
            // buffer; a bitmap in another config is converted first.
            if (frame.getConfig() != Bitmap.Config.ARGB_8888)
                frame = frame.copy(Bitmap.Config.ARGB_8888, false);

            ByteBuffer buffer = ByteBuffer.allocate(frame.getByteCount());
            frame.copyPixelsToBuffer(buffer);
            // The bitmap passed in is recycled unless it was converted, in which case only the
            // copy is recycled.
            frame.recycle();
            TraceLogger.logDebug("Starting bitmap processing, bitmap size: " +
                    params.width + "*" + params.height);
            startTime = System.currentTimeMillis();
            // Uses command code 12104, the code recognizeRichFrame uses; recognizeFrame and
            // recognizeImageFrame use 12101.
            imageTask = new RecognitionTask(buffer.array(), params,
                    12104, completionWhat).execute();
        } catch (OutOfMemoryError e) {
            TraceLogger.logDebug(e.getMessage());
            completionWhat.onResult(3, null, "Image too big, causing OutOfMemory error");
        } catch (Exception e) {
            TraceLogger.logError(e);
            completionWhat.onResult(3, null, e.getMessage());
        }
    }

    public void readRfid(IUniversalNfcTag tag, ResultCompletion completion,
            StringResolver getter) {
        if (completion == null) {
            TraceLogger.logDebug("Completion is null, ignoring");
            return;
        }
        if (!initialized) {
            TraceLogger.logDebug("Read RFID failed: DocumentReader not init");
            completion.onResult(3, null, "DocumentReader not init");
            return;
        }

        if (!rfidReady) {
            TraceLogger.logDebug("RFID not init");
            completion.onResult(3,
                null, "This RFID capability is false");
            return;
        }

        if (tag == null) {
            TraceLogger.logDebug("Tag passed is null");
            completion.onResult(3,
                null, "Tag passed is null");
            return;
        }

        // A call made while an NFC task is running is ignored without calling completion.
        if (nfcTask == null || nfcTask.getStatus() == AsyncTask.Status.FINISHED)
            nfcTask = new NfcReadTask(tag, completion, getter).execute();
    }

    /**
     * Enables logging of CORE and Wrapper
     *
     * @param enabled True - enable logging, false - disable logging
     */
    public void setLogsEnabled(boolean enabled) {
        // Before the wrapper exists only TraceLogger is switched; initNativeWrapper later applies
        // the process params' log flag, not this value.
        if (getInstance().coreWrapper != null)
            getInstance().coreWrapper.setEnableLogs(enabled);

        TraceLogger.enabled = enabled;
    }

    /**
     * Method shall be called from custom camera implementation on every frame
     * @param frame        Frame bytes from camera
     * @param delayBetweenFrames parameters for processing
     * @param completion  completion that receives the result
     */
    public void recognizeFrame(byte[] frame,
                               CameraParams delayBetweenFrames,
                               ResultCompletion completion) {
        if (completion == null) {
            TraceLogger.logDebug("Completion is null, ignore");
            return;
        }

        if (!initialized) {
            TraceLogger.logDebug("Recognize frame failed: DocumentReader not init");
            completion.onResult(3, null, "DocumentReader not init");
            return;
        }

        if (!getProcessParams().scenario.isEmpty()) {
            if (findContainer(getProcessParams().scenario) == null) {
                TraceLogger.logDebug("Not supported scenario!");
                completion.onResult(3,
                        currentResults, "This scenario is not supported");
                return;
            }
        }

        // Frames that arrive while the previous task runs are dropped instead of queued; this
        // check uses RecognitionTask.isFinished, while the other methods test the AsyncTask
        // status. No new session is started, so the cached state carries across frames.
        if (imageTask != null && !((RecognitionTask) imageTask).isFinished())
            TraceLogger.logDebug("Skip video frame");
        else
            imageTask = new RecognitionTask(frame, delayBetweenFrames,
                    12101, completion).execute();
    }
    /**
     * Method shall be called from custom camera implementation on every frame
     */
    protected void recognizeRichFrame(final ImageResultHolder[] images,
                               CameraParams delayBetweenFrames,
                               ResultCompletion completion) {
        if (completion == null) {
            TraceLogger.logDebug("Completion is null, ignore");
            return;
        }

        if (!initialized) {
            TraceLogger.logDebug("Recognize frame failed: DocumentReader not init");
            completion.onResult(3, null, "DocumentReader not init");
            return;
        }

        if (!getProcessParams().scenario.isEmpty()) {
            if (findContainer(getProcessParams().scenario) == null) {
                TraceLogger.logDebug("Not supported scenario!");
                completion.onResult(3,
                        currentResults, "This scenario is not supported");
                return;
            }
        }

        // Same drop rule as recognizeFrame, but with command 12104 and image holders instead of
        // bytes.
        if (imageTask != null && imageTask.getStatus() != AsyncTask.Status.FINISHED)
            TraceLogger.logDebug("Skip video frame");
        else
            imageTask = new RecognitionTask(images, delayBetweenFrames,
                    12104, completion).execute();
    }

    /**
     * Singleton-style getter,
     * Provides {@link com.ralnevio.documentreader.api.params.BleSettings}
     *
     * @return {@link com.ralnevio.documentreader.api.params.BleSettings}
     */
    public BleSettings getConfig() {
        return BleSettings.getInstance();
    }

    /**
     * Parses values returned from CORE
     *
     * @param results string json
     * @return Map containing CORE action and DocumentReaderResults object
     */
    Map<String, Object> parseResults(String results) {
        // The returned map always holds an action key; on success it also holds docReaderResults,
        // and on failure an error text. ProcessingFinished is required: JSON without it throws and
        // yields action 3.
        Map<String, Object> retval = new HashMap<>();

        // Null or empty input, which processBytes returns on failure, becomes action 3 with the
        // error No result.
        if (results == null || results.isEmpty()) {
            retval.put("error", "No result");
            retval.put("action", 3);
            return retval;
        }

        DocumentResult value = new DocumentResult();
        int currentAction;
        JSONObject mainObject;

        try {
            mainObject = new JSONObject(results);
            currentAction = mainObject.getInt("ProcessingFinished");

            TraceLogger.logDebug("Process: Completed from JSON = " + currentAction);
            int currentPage = mainObject.optInt("ChipPage", 0);
            // morePagesAvailable and resultRfid are copied into requestedPage and startPage as
            // given.
            if (mainObject.has("morePagesAvailable"))
                value.requestedPage = mainObject.getInt("morePagesAvailable");
            if (mainObject.has("resultRfid"))
                value.startPage = mainObject.getInt("resultRfid");
            boolean hasVisible = false, hasUV = false;
            // A lightType entry of 128 sets hasVisible and an entry of 6 sets hasUV; optInt turns
            // a non-numeric entry into 0, which sets neither.
            if (mainObject.has("lightType")) {
                JSONArray lightNode = mainObject.getJSONArray("lightType");
                int[] lightArray = new int[lightNode.length()];
                for (int i = 0; i < lightNode.length(); i++) {
                    lightArray[i] = lightNode.optInt(i);
                    if (lightArray[i] == 128)
                        hasVisible = true;
                    else if (lightArray[i] == 6)
                        hasUV = true;
                }
            }
            // completed is true only when resolutionType is exactly 1.
            if (mainObject.has("resolutionType"))
                value.completed = mainObject.getInt("resolutionType") == 1;

            // When both flags are set, parsing stops here and returns action 6, with no
            // docReaderResults and no cropped images. Example: lightType [128, 6] gives action 6.
            if (hasUV && hasVisible) {
                retval.put("action", 6);
                return retval;
            }

            if (mainObject.has("ContainerList")) {
                value.itemList = new ItemList();

                // Order matters below: type 15 must come before 3, 17 and 18, or their extended
                // info goes into a list that type 15 later replaces.
                JSONArray reorderResults =
                        ResultParser.reorderResults(
                                mainObject.getJSONObject("ContainerList").getJSONArray("List"));

                TraceLogger.logDebug("Process: Iterating Container List");

                JSONArray fullList = new JSONArray();

                for (int i = 0; i < reorderResults.length(); i++) {
                    JSONObject object = reorderResults.getJSONObject(i);

                    // Null or empty entries, and items the parser rejects, are skipped before
                    // anything is added to itemList.
                    if (object == null || object.length() == 0)
                        continue;

                    Item item = ResultParser.parseResultItem(object);

                    if (item == null)
                        continue;

                    value.itemList.items.add(item);

                    // Every accepted item is already in itemList; the switch only copies
                    // type-specific data into DocumentResult fields.
                    switch (item.value) {
                        case 6:
                        case 19:
                        case 103:
                            List<FieldImage> toAdd = ResultParser.getGraphicsInfo(object);

                            // continue moves to the next container; the item itself stays in
                            // itemList.
                            if (toAdd == null)
                                continue;

                            if (value.images == null)
                                value.images = new ImageList();

                            value.images.images.addAll(toAdd);
                            break;
                        case 30:
                            value.features = ResultParser.getImageQualityChecks(object);
                            break;
                        // Types 61, 62 and 85 all write geometry, so the last such container wins.
                        case 61:
                        case 62:
                            value.geometry = ResultParser.getPositionInfo(object, item.value);
                            break;
                        case 20:
                            if (value.coreSettings == null)
                                value.coreSettings = new ElementLists();
                            value.coreSettings.elementLists.addAll(
                                    ResultParser.getAuthenticityChecks(object));
                            break;
                        case 85:
                            value.geometry = ResultParser.getPositionInfo(object, item.value);
                            break;
                        case 5:
                            // The first non-null barcode list becomes value.barcodes; later lists
                            // append their entries to it.
                            BarcodeList toAddB = ResultParser.getBarcodeInfo(object);
                            if (value.barcodes == null)
                                value.barcodes = toAddB;
                            else if (toAddB != null && toAddB.barcodes != null)
                                value.barcodes.barcodes.addAll(toAddB.barcodes);
                            break;
                        case 15:
                            // fullList is replaced, not merged, so only the last type 15
                            // container's fields are kept.
                            fullList = ResultParser.buildVerifiedFields(object);
                            break;
                        case 9:
                            if (value.fdsInfos == null)
                                value.fdsInfos = new ArrayList<>();
                            value.fdsInfos.add(ResultParser.getOneCandidate(object));
                            break;
                        case 3:
                        case 17:
                        case 18:
                            // Types 3, 17 and 18 update fullList in place.
                            ResultParser
                                    .applyExtendedInfo(fullList, item.value, object);
                            break;
                        case 104:
                            value.extendedResults = ResultParser.getRfidSessionData(object);
                            break;
                    }
                }

                // Built from fullList even when no type 15 container appeared, in which case the
                // list is empty.
                TextResult textResult = TextResult
                        .fromJson(ResultParser.buildResultObject(fullList));
                value.textResults = textResult;
                if (textResult != null) {
                    int status = textResult.status;
                }
                TraceLogger.logDebug("Process: Container List iteration finished");
            }

            TraceLogger.logDebug("Process: Getting cropped images");
            // Cropped images are fetched from the wrapper after the JSON is parsed, whether or not
            // a ContainerList was present.
            ImageResultHolder[] croppedImages = coreWrapper.GetRichDocumentImages(context);

            if (croppedImages != null) {
                TraceLogger.logDebug("Process: Cropped images got: " + croppedImages.length);
                if (croppedImages.length > 0) {
                    if (value.images == null)
                        value.images = new ImageList();

                    for (ImageResultHolder raw : croppedImages) {
                        if (raw == null)
                            continue;

                        FieldImage image = new FieldImage();

                        // Each cropped image becomes a FieldImage of field type 207, with light,
                        // size, source type and page copied from the holder.
                        image.fieldType = 207;
                        image.lightType = raw.light;
                        image.setData(raw.imgBytes, raw.width, raw.height);
                        image.sourceType = raw.type;
                        image.page = raw.pageIndex;
                        new Margins(0, 0,
                                raw.width, raw.height);
                        value.images.images.add(image);
                    }
                }
            }

        } catch (Exception e) {
            // Any JSON or wrapper exception discards the partial result and yields action 3 with
            // the exception message.
            TraceLogger.logError(e);
            retval.put("action", 3);
            retval.put("error", e.getMessage());
            return retval;
        }

        if (currentAction == 1)
            TraceLogger.logDebug("Process: PROCESSING_FINISHED in: " +
                    (System.currentTimeMillis() - startTime) + " ms");

        retval.put("action", currentAction);
        retval.put("docReaderResults", value);

        return retval;
    }

    /**
     * this method does same job as recognizeFrame() but accepts input as bitmap
     * @param frame Bitmap photo from camera
     * @param delayBetweenFrames parameters for processing
     * @param completionWhat completion that receives the result
     * @return false if new image cannot be processed (detection is busy processing previous frame),
     *         true if new image is processed
     */
    public boolean recognizeImageFrame(Bitmap frame, CameraParams delayBetweenFrames,
                                       ResultCompletion completionWhat) {
        // Unlike recognizeImage, a busy task makes this return false instead of waiting, no new
        // session is started, and command 12101 is used, as in recognizeFrame.
        if (completionWhat == null) {
            TraceLogger.logDebug("Completion is null, ignore");
            return false;
        }

        if (!initialized) {
            TraceLogger.logDebug("Recognize image failed: DocumentReader not init");
            completionWhat.onResult(3, null, "DocumentReader not init");
            return false;
        }

        if(frame == null) {
            completionWhat.onResult(3, null, "Frame passed in is null");
            return false;
        }

        if (!getProcessParams().scenario.isEmpty()) {
            if (findContainer(getProcessParams().scenario) == null) {
                TraceLogger.logDebug("Not supported scenario!");
                completionWhat.onResult(3,
                        currentResults, "This scenario is not supported");
                return false;
            }
        }

        try {
            if (imageTask != null && imageTask.getStatus() != AsyncTask.Status.FINISHED) {
                TraceLogger.logDebug("Skip recognizeImageFrame");
                return false;
            } else {
                if (frame.getConfig() != Bitmap.Config.ARGB_8888)
                    frame = frame.copy(Bitmap.Config.ARGB_8888, false);

                ByteBuffer buffer = ByteBuffer.allocate(frame.getByteCount());
                frame.copyPixelsToBuffer(buffer);
                frame.recycle();
                TraceLogger.logDebug("Starting bitmap processing, bitmap size: " +
                        delayBetweenFrames.width + "*" + delayBetweenFrames.height);
                imageTask = new RecognitionTask(buffer.array(), delayBetweenFrames,
                        12101, completionWhat).execute();
                return true;
            }
        } catch (OutOfMemoryError e) {
            TraceLogger.logDebug(e.getMessage());

            completionWhat.onResult(3, null,"Image too big, causing OutOfMemory error");
        }
        return false;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Singleton-style getter,
     * Provides {@link com.ralnevio.documentreader.api.ConfigManager}
     * @return it returns object
     * @see ConfigManager
     */
    public ConfigManager getLicenseInfo() {
        return ConfigManager.getInstance();
    }

    /**
     * Singleton-style getter,
     * Provides {@link ScenarioConfig}
     *
     * @return {@link ScenarioConfig}
     */
    public ScenarioConfig getProcessParams() {
        return ScenarioConfig.getInstance();
    }

    /**
     * Singleton-style getter,
     * Provides {@link ReaderSettings}
     *
     * @return {@link ReaderSettings}
     */
    public ReaderSettings getReaderSettings () {
        return ReaderSettings.getInstance();
    }
    /**
     * Notifies CORE library that another page of multipage document is going to be photographed.
     * Passes the current process params
     */
    public void startNewPage() {
        // Sends command 12106 with only the process params and no image or context; a wrapper
        // exception is logged and otherwise ignored.
        if (!initialized) {
            TraceLogger.logDebug("Start new page failed: DocumentReader not init");
            return;
        }

        JSONObject inputParams = new JSONObject();
        putJsonValue(inputParams, "processParam", getProcessParams().toJsonString());

        try {
            coreWrapper.Process(null,
                    12106, null, inputParams.toString());
        } catch (InvocationTargetException | IllegalAccessException e) {
            TraceLogger.logError(e);
        }
    }

    /**
     * Start new session - just flushes cached values
     */
    public void startNewSession() {
        if (!initialized) {
            TraceLogger.logDebug("Start new session failed: DocumentReader not init");
            return;
        }

        // Resets currentAction, which lets recognizeImage run again, and drops the cached results
        // under the lock; currentResults stays null until it is assigned again.
        synchronized (lock) {
            currentAction = 0;
            if (currentResults != null)
                currentResults.clear();
            currentResults = null;
            TraceLogger.logDebug("Start new session, results cleared");
        }

        JSONObject inputParams = new JSONObject();
        putJsonValue(inputParams, "processParam", getProcessParams().toJsonString());

        String ret = null;
        try {
            // Command 12105 carries the current process params. A non-empty JSON reply supplies
            // sessionLogFolder, which optString sets to an empty string when the key is missing.
            ret = coreWrapper.Process(null,
                    12105, null, inputParams.toString());
        } catch (InvocationTargetException | IllegalAccessException e) {
            TraceLogger.logError(e);
        }

        if (ret != null && !ret.isEmpty()) {
            try {
                JSONObject object = new JSONObject(ret);
                getProcessParams().sessionLogFolder = object.optString("sessionLogFolder");
            } catch (Exception e) {
                TraceLogger.logError(e);
            }
        }
    }

    public void closeScanner() {
        // Ends the session without calling completion; the completion is only cleared.
        finishActivity();
    }

    /**
     * Passed through to NfcReadTask; maps one string to another.
     */
    public interface StringResolver {
        String resolve(String in);
    }
}
