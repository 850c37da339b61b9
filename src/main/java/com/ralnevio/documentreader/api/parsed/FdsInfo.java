/*
 * Parses a document-type candidate from JSON, keeping only the field ids under FDSIDList.List.
 * fieldIds stays null when FDSIDList or its List is absent or empty. Any exception is logged and
 * gives null.
 */
package com.ralnevio.documentreader.api.parsed;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FdsInfo {
    /**
     * Either null or a non-empty array; a zero-length array is never stored.
     */
    public int[] fieldIds;

    public static FdsInfo fromJson(JSONObject param){
        if(param == null) return null;
        try {
            FdsInfo info = new FdsInfo();
            param.optInt("ID");
            param.optString("DocumentName");

            JSONObject fndIdObj = param.optJSONObject("FDSIDList");
            if(fndIdObj != null){
                fndIdObj.optInt("dType");
                fndIdObj.optBoolean("dMRZ");
                fndIdObj.optString("dCountryName");
                fndIdObj.optString("dYear");
                fndIdObj.optInt("dFormat");
                fndIdObj.optString("ICAOCode");
                fndIdObj.optString("dDescription", null);
                param.optInt("page_idx");

                JSONArray list = fndIdObj.optJSONArray("List");
                if (list != null && list.length() > 0) {
                    info.fieldIds = new int[list.length()];
                    for (int i = 0; i < list.length(); i++) {
                        // optInt coerces numeric strings and gives 0 for anything else. Example:
                        // [3, "7", "x"] becomes {3, 7, 0}.
                        info.fieldIds[i] = list.optInt(i);
                    }
                }
            }

            return info;
        }
        catch (Exception ex){
            TraceLogger.logError(ex);
            return null;
        }
    }
}
