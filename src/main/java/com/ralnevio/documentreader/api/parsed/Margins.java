package com.ralnevio.documentreader.api.parsed;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class Margins {
    /**
     * Carries no state, so both constructors yield identical empty instances.
     */
    @SuppressWarnings({"unused"})
    public Margins(){}

    public Margins(int left, int top, int right, int bottom){
    }

    /**
     * Creates an instance of Margins from a JSON object; the margin values are read but not kept
     * @param param - JSON object which contains fields corresponding to Margins
     * @return new instance of Margins, or null for null input
     */
    public static Margins fromJson(JSONObject param){
        // The reads inside default instead of throwing, so null input is the only path to null.
        if(param != null){
            try {
                Margins result = new Margins();
                param.optInt("bottom");
                param.optInt("top");
                param.optInt("left");
                param.optInt("right");
                return result;
            }
            catch (Exception ex){
                TraceLogger.logError(ex);
            }
        }

        return null;
    }
}
