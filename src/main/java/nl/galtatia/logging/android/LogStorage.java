package nl.galtatia.logging.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LogStorage.
 *
 */
class LogStorage {

    /**
     * Name of the shared preferences file.
     */
    private static final String LOG_STORAGE_PREFERENCES = "LOG_STORAGE_PREFERENCES";

    /**
     * Preferences key under which the logs are stored.
     */
    private static final String LOG_STORAGE_PREFERENCES_KEY = "LOG_STORAGE_PREFERENCES_KEY";

    /**
     * JSON field holding the log identifier.
     */
    private static final String LOG_STORAGE_PREFERENCES_IDENTIFIER = "IDENTIFIER_FIELD";

    /**
     * JSON field holding the log.
     */
    private static final String LOG_STORAGE_PREFERENCES_LOG = "LOG_FIELD";

    /**
     * Maximum number of stored logs.
     */
    private static final int LOG_STORAGE_STORED_MAX = 10;

    /**
     * Logger.
     */
    private final Logger logger = Logger.getLogger("nl.galtatia");

    /**
     * Preferences.
     */
    private SharedPreferences preferences;

    /**
     * LogStorage constructor.
     *
     * @param context The context used to open the preferences.
     */
    LogStorage(Context context) {
        // All logs live in one private preferences file, as a single JSON array string under one
        // key.
        preferences = context.getSharedPreferences(LOG_STORAGE_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Removes a log from a JSONArray.
     *
     * @param logs The JSONArray.
     * @param i The log position.
     * @return An updated JSONArray.
     */
    private JSONArray removeLog(JSONArray logs, int i) {

        JSONArray result;

        if (logs == null) {
            logger.warning("LogStorage.removeLog: logs is null!");
            result = new JSONArray();
        } else if (i < 0 || i >= logs.length()) {
            logger.warning("LogStorage.removeLog: invalid index!");
            result = logs;
        } else {

            // This builds a new array without index i. An entry that is not a JSON object fails
            // getJSONObject and is dropped as well.
            result = new JSONArray();

            for (int j = 0; j < logs.length(); j++) {
                if (j != i) {
                    try {
                        result.put(logs.getJSONObject(j));
                    } catch (JSONException e) {
                        logger.warning("LogStorage.removeLog(int): " + e.getMessage());
                    }
                }
            }

        }

        return result;
    }

    /**
     * Stores the logs in JSON in the preferences.
     *
     * @param logs The array.
     */
    private void storeLogs(JSONArray logs) {
        if (logs == null) {
            logger.warning("LogStorage.storeLogs: jsonLogs is null!");
            return;
        }

        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // the next getString sees the new array.
        preferences.edit().putString(LOG_STORAGE_PREFERENCES_KEY, logs.toString()).apply();
    }

    /**
     * Returns the logs as a JSONArray.
     *
     * @return The array.
     */
    private JSONArray getJSONLogs() {

        JSONArray logs = null;

        String logString = preferences.getString(LOG_STORAGE_PREFERENCES_KEY, null);
        // A missing or empty value gives an empty array. Text that does not parse is also replaced
        // by an empty array, and the stored content is lost.
        if (!TextUtils.isEmpty(logString)) {
            try {
                logs = new JSONArray(logString);
            } catch (JSONException e) {
                logger.warning("LogStorage.getJSONLogs: " + e.getMessage());
            }
        }

        if (logs == null) {
            logs = new JSONArray();
            // This overwrites the stored value, so unparsable content is discarded rather than
            // parsed again on every call.
            storeLogs(logs);
        }

        return logs;
    }

    /**
     * Returns a map with the stored logs.
     *
     * @return The map.
     */
    Map<String, String> getLogs() {
        JSONArray jsonLogs = getJSONLogs();
        // Entries missing either field are skipped with a warning. If two entries share an
        // identifier, the later one wins in the map.
        Map<String, String> logs = new HashMap<>(jsonLogs.length());

        for (int i = 0; i < jsonLogs.length(); i++) {
            try {
                JSONObject log = jsonLogs.getJSONObject(i);
                String identifier = log.getString(LOG_STORAGE_PREFERENCES_IDENTIFIER);
                String logData = log.getString(LOG_STORAGE_PREFERENCES_LOG);
                logs.put(identifier, logData);
            } catch (JSONException e) {
                logger.warning("LogStorage.getLogs: " + e.getMessage());
            }
        }

        return logs;
    }

    /**
     * Removes a log from the storage.
     *
     * @param identifier The identifier of the log.
     */
    synchronized void removeLog(String identifier) {
        if (identifier == null) {
            logger.warning("LogStorage.removeLog: identifier is null!");
            return;
        }

        JSONArray jsonLogs = getJSONLogs();
        for (int i = 0; i < jsonLogs.length(); i++) {
            try {
                JSONObject log = jsonLogs.getJSONObject(i);
                if (log == null) {
                    continue;
                }
                String logIdentifier = log.getString(LOG_STORAGE_PREFERENCES_IDENTIFIER);
                if (identifier.equals(logIdentifier)) {
                    // Only the first entry with a matching identifier is removed.
                    jsonLogs = removeLog(jsonLogs, i);
                    storeLogs(jsonLogs);
                    return;
                }
            } catch (JSONException e) {
                logger.warning("LogStorage.removeLog(String): " + e.getMessage());
            }
        }

    }

    /**
     * Stores a log in the stored logs.
     *
     * @param identifier The identifier of the log.
     * @param log        The log.
     */
    synchronized void putLog(String identifier, String log) {

        if (identifier == null || log == null) {
            logger.warning("LogStorage.putLog: identifier or log is null!");
            return;
        }

        JSONArray jsonLogs = getJSONLogs();
        // Try to replace any existing
        for (int i = 0; i < jsonLogs.length(); i++) {
            try {
                JSONObject logEntry = jsonLogs.getJSONObject(i);
                String logIdentifier = logEntry.getString(LOG_STORAGE_PREFERENCES_IDENTIFIER);
                if (identifier.equals(logIdentifier)) {
                    // Replacing keeps the entry's position, so an updated log is not treated as
                    // the newest when the list is trimmed.
                    logEntry.put(LOG_STORAGE_PREFERENCES_LOG, log);
                    storeLogs(jsonLogs);
                    return;
                }
            } catch (JSONException e) {
                logger.warning("LogStorage.putLog (replace): " + e.getMessage());
            }
        }

        // If that failed, add a new one.
        try {
            JSONObject logEntry = new JSONObject();
            logEntry.put(LOG_STORAGE_PREFERENCES_IDENTIFIER, identifier);
            logEntry.put(LOG_STORAGE_PREFERENCES_LOG, log);
            jsonLogs.put(logEntry);

            // At most 10 entries are kept, and the oldest entry at index 0 is dropped first. For
            // example, adding an 11th log removes the first one.
            while (jsonLogs.length() > LOG_STORAGE_STORED_MAX) {
                jsonLogs = removeLog(jsonLogs, 0);
            }

            storeLogs(jsonLogs);
        } catch (JSONException e) {
            logger.warning("LogStorage.putLog (add): " + e.getMessage());
        }
    }

}
