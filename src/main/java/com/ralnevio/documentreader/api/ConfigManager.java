/*
 * Lazy singleton that passes a JSON object to the shared LicenseStatus and returns that status
 * through getSettings.
 */
package com.ralnevio.documentreader.api;

import org.json.JSONObject;

public class ConfigManager {
    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
    }

    /**
     * Null input is ignored, keeping the current settings; the singleton is returned either way.
     */
    ConfigManager applyConfig(JSONObject jSONObject) {
        if (jSONObject != null) {
            getInstance().getSettings().parseResponse(jSONObject);
        }
        return getInstance();
    }

    public LicenseStatus getSettings() {
        return LicenseStatus.getInstance();
    }
}
