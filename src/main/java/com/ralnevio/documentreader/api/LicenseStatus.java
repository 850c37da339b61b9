/*
 * Holds the shared outcome of a license check, parsed from JSON into a single instance and read
 * through its getters; before parseResponse runs the message is "Not checked" and both flags are
 * false.
 */
package com.ralnevio.documentreader.api;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import com.ralnevio.common.logging.TraceLogger;

public class LicenseStatus {
    private static LicenseStatus instance;

    private String message = "Not checked";
    private boolean status = false;
    private boolean showLogo = false;
    private Date expiryDate;
    private ArrayList<String> countryFilter;
    public EnabledFeatures info;

    private LicenseStatus() {
    }

    /**
     * Get a singleton instance.
     *
     * @return Singleton instance
     */
    public static LicenseStatus getInstance() {
        if (instance == null) {
            instance = new LicenseStatus();
        }

        return instance;
    }

    /**
     * Fields are set one at a time, so an exception partway, for example a non-numeric expiryDate,
     * is logged and leaves the later fields at their earlier values.
     */
    LicenseStatus parseResponse(JSONObject response) {
        try {
            // expiryDate is read as seconds and multiplied by 1000 because Date takes
            // milliseconds.
            getInstance().expiryDate = response.has("expiryDate") ? new Date(response.getLong("expiryDate") * 1000) : null;
            getInstance().message = response.optString("message", "Not checked");
            getInstance().showLogo = response.optBoolean("showLogo", false);
            getInstance().status = response.optBoolean("status", false);
            String countryString = response.optString("countryFilter");
            // A value such as "AB, CD" becomes [AB, CD] after splitting on commas and trimming; an
            // empty or absent value keeps the previous list.
            if (countryString != null && !countryString.isEmpty()) {
                String[] countryStringArray = countryString.split(",");
                countryFilter = new ArrayList<>();
                for (String country : countryStringArray)
                    countryFilter.add(country.trim());
            }

            JSONObject pNode = response.optJSONObject("info");
            // info is replaced only when an info object is present, and then points to the shared
            // EnabledFeatures instance.
            if(pNode != null) {
                getInstance().info = EnabledFeatures.parse(pNode.toString());
            }
        } catch (Exception e) {
            TraceLogger.logError(e);
        }
        return getInstance();
    }

    /**
     * Get status message.
     *
     * @return status message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get logo necessity. True is the logo is necessary.
     *
     * @return logo necessity
     */
    public boolean isShowLogo() {
        return showLogo;
    }

    /**
     * Get check result. True in the case of successful license check.
     *
     * @return check result
     */
    public boolean isStatus() {
        return status;
    }
}
