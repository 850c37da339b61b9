/*
 * Holds processing options in one lazily created shared instance and turns them into JSON. The
 * constructor derives a date format and a measure system from the default locale and switches
 * logging off through setLogEnabled. That setter also updates TraceLogger and DocumentReader, so
 * the first getInstance call changes logging outside this class. toJsonObject writes only values
 * that are set, and toJsonString gives the same output without captureButtonScenario.
 */
package com.ralnevio.documentreader.api.params;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.DocumentReader;

public class ScenarioConfig {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static ScenarioConfig instance;

    public String scenario;
    public int measureSystem;
    public boolean uvTorchPresent;
    public boolean debugSaveImages;
    public boolean debugSaveLogs;
    public boolean multipageProcessing;
    public String dateFormat;
    public String sessionLogFolder;
    public String captureButtonScenario;
    public boolean debugSaveCroppedImages;
    public boolean disableFocusingCheck;
    public boolean returnUncroppedImage;
    /**
     * Sent in its string form, not as a nested object.
     */
    public JSONObject customParams;
    public int[] documentIdList;
    public int[] fieldTypesFilter;
    public String[] doBarcodes;
    /**
     * Private, so every change goes through setLogEnabled, which keeps TraceLogger and
     * DocumentReader in step.
     */
    private boolean logEnabled;

    private ScenarioConfig() {
        scenario = "";
        // Calls the setter rather than assigning the field, so constructing this object also
        // switches logging off in TraceLogger and DocumentReader.
        setLogEnabled(false);
        debugSaveImages = false;
        debugSaveLogs = false;
        multipageProcessing = false;
        // Takes the locale's short date pattern and upper-cases it, so a pattern such as
        // "dd.MM.yy" becomes "DD.MM.YY". The cast requires the default locale to return a
        // SimpleDateFormat.
        SimpleDateFormat fmt = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String pattern = fmt.toLocalizedPattern();
        dateFormat = pattern.toUpperCase();
        String countryCode = Locale.getDefault().getCountry();
        // 1 for the countries that use imperial units, 0 otherwise
        if (Arrays.asList("US", "LR", "MM").contains(countryCode))
            measureSystem = 1;
        else
            measureSystem = 0;
        disableFocusingCheck = false;
    }

    /**
     * The first call runs the constructor, with its locale reads and its logging side effects.
     */
    public static ScenarioConfig getInstance() {
        if (ScenarioConfig.instance == null) {
            ScenarioConfig.instance = new ScenarioConfig();
        }
        return ScenarioConfig.instance;
    }

    /**
     * toJsonObject builds a fresh object, so removing the key here leaves toJsonObject's own
     * output unaffected.
     */
    public String toJsonString() {
        JSONObject object = toJsonObject();
        if (object.has("captureButtonScenario"))
            object.remove("captureButtonScenario");
        return object.toString();
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        // Sets the static TraceLogger switch and forwards the same flag to the DocumentReader
        // singleton.
        TraceLogger.enabled = logEnabled;
        DocumentReader.getInstance().setLogsEnabled(logEnabled);
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * scenario and measureSystem are always written. Other booleans are written only when true,
     * strings only when non-null, and arrays only when non-null and non-empty. On an exception the
     * error is logged and the object built so far is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("scenario", scenario);
            object.put("measureSystem", measureSystem);
            if (uvTorchPresent)
                object.put("uvTorchPresent", true);
            // The log flag goes out under the key "log", not "logEnabled".
            if (logEnabled)
                object.put("log", true);
            if (debugSaveImages)
                object.put("debugSaveImages", true);
            if (debugSaveLogs)
                object.put("debugSaveLogs", true);
            if (multipageProcessing)
                object.put("multipageProcessing", true);
            if (dateFormat != null)
                object.put("dateFormat", dateFormat);
            if (debugSaveCroppedImages)
                object.put("debugSaveCroppedImages", true);
            if (sessionLogFolder != null)
                object.put("sessionLogFolder", sessionLogFolder);
            // Each int is copied into a JSONArray. An empty array is left out rather than sent as
            // [].
            if (documentIdList != null && documentIdList.length > 0) {
                JSONArray array = new JSONArray();
                for (int content : documentIdList)
                    array.put(content);
                object.put("documentIdList", array);
            }
            if (doBarcodes != null && doBarcodes.length > 0) {
                JSONArray array = new JSONArray();
                for (String content : doBarcodes)
                    array.put(content);
                object.put("doBarcodes", array);
            }
            if (fieldTypesFilter != null && fieldTypesFilter.length > 0) {
                JSONArray array = new JSONArray();
                for (int content : fieldTypesFilter)
                    array.put(content);
                object.put("fieldTypesFilter", array);
            }
            if (disableFocusingCheck)
                object.put("disableFocusingCheck", true);
            if (captureButtonScenario != null)
                object.put("captureButtonScenario", captureButtonScenario);
            if (returnUncroppedImage)
                object.put("returnUncroppedImage", true);
            if (customParams != null)
                object.put("customParams", customParams.toString());
        } catch (Exception e) {
            TraceLogger.logError(e);
        }
        return object;
    }
}
