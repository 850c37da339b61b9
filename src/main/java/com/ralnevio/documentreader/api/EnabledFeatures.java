/*
 * Holds one shared set of seven feature flags filled from a JSON string; parse writes into the
 * single instance and returns it, so LicenseStatus.info and getInstance callers see the same
 * object.
 */
package com.ralnevio.documentreader.api;

import org.json.JSONObject;

import com.ralnevio.common.logging.TraceLogger;

public class EnabledFeatures {

    private static EnabledFeatures instance;

    private boolean barcode;
    private boolean mrz;
    private boolean doctype;
    private boolean ocr;
    private boolean imageQA;
    private boolean locate;
    private boolean authenticity;

    private EnabledFeatures() {
    }

    /**
     * Get a singleton instance.
     *
     * @return Singleton instance
     */
    public static EnabledFeatures getInstance() {
        if (instance == null) {
            instance = new EnabledFeatures();
        }

        return instance;
    }

    /**
     * A null or empty response leaves earlier flags untouched, and so does invalid JSON, which
     * fails before any field is set. optBoolean gives false for a missing key, so {"mrz":true}
     * sets mrz and clears the other six.
     */
    static EnabledFeatures parse(String response) {
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                getInstance().authenticity = jsonObject.optBoolean("authenticity");
                getInstance().barcode = jsonObject.optBoolean("barcode");
                getInstance().doctype = jsonObject.optBoolean("doctype");
                getInstance().imageQA = jsonObject.optBoolean("imageQA");
                getInstance().locate = jsonObject.optBoolean("locate");
                getInstance().mrz = jsonObject.optBoolean("mrz");
                getInstance().ocr = jsonObject.optBoolean("ocr");
            }
            catch (Exception e) {
                TraceLogger.logError(e);
            }
        }
        return getInstance();
    }

}
