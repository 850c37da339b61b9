/*
 * Offers two entry points: the String overload parses text into a JSONObject and delegates to the
 * JSONObject overload. Null, empty or malformed text gives null, and malformed text is also
 * logged.
 */
package com.ralnevio.documentreader.api.parsed;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class DatabaseInfo {
    public static DatabaseInfo fromJson(String param){
        // The empty check covers optString's default for a missing DocList key.
        if(param != null && !param.isEmpty()){
            try{
                JSONObject jsonData = new JSONObject(param);
                return DatabaseInfo.fromJson(jsonData);
            }
            catch (Exception e){
                TraceLogger.logError(e);
                return null;
            }
        }
        else return null;
    }

    /**
     * Any non-null object, even an empty one, yields a new instance.
     */
    public static DatabaseInfo fromJson(JSONObject param){
        if(param != null) {
            DatabaseInfo result = new DatabaseInfo();
            param.optInt("countriesNumber");
            param.optInt("documentsNumber");
            param.optString("description");
            param.optString("export_date");
            param.optString("version");
            param.optString("id");

            return result;
        }
        else return null;
    }
}
