/*
 * Reads core mode, core version and the DocList string, and passes them with a fixed reader
 * version to the private constructor; DocList is itself parsed as JSON by DatabaseInfo.
 */
package com.ralnevio.documentreader.api.parsed;

import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class CoreInfo {
    private CoreInfo(String readerVersion, String coreVersion, String coreMode, DatabaseInfo databaseInfo){
    }

    public static CoreInfo fromJson(JSONObject param){
        if(param == null) return null;
        String mode = param.optString("CoreMode");
        String coreVersion = param.optString("CoreVersion");
        // optString returns an empty string for a missing key, which DatabaseInfo.fromJson(String)
        // turns into null.
        String dbInfoJson = param.optString("DocList");
        DatabaseInfo dbInfo = DatabaseInfo.fromJson(dbInfoJson);

        return new CoreInfo("5.0.812", coreVersion, mode, dbInfo);
    }
}
