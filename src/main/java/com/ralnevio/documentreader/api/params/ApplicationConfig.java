/*
 * Holds one application path and serializes it as a single-key JSON object.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONObject;

public class ApplicationConfig {

    public String applicationPath;

    public ApplicationConfig(String path) {
        applicationPath = path;
    }

    /**
     * Returns null if building the JSON fails. A null path leaves the key out, because
     * JSONObject.put drops null values.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("applicationPath", applicationPath);
            return object.toString();
        } catch (Exception e) {
            TraceLogger.logError(e);
        }
        return null;
    }
}
