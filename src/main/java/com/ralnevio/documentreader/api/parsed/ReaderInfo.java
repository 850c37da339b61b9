/*
 * Parses reader settings from a JSON string into name, caption, description, two frame values,
 * orientation, a multiPageOff int and a UV torch flag. Text that cannot be parsed is logged and
 * gives null instead of an exception.
 */
package com.ralnevio.documentreader.api.parsed;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONObject;

public class ReaderInfo {
    public String name, caption, description;
    public double frameKwhLandscape, frameKwhPortrait;
    public boolean uvTorch;
    public int frameOrientation, multiPageOff;

    public static ReaderInfo fromJson(String param){
        try {
            JSONObject jsonData = new JSONObject(param);
            ReaderInfo result = new ReaderInfo();
            result.description = jsonData.optString("desc");
            result.multiPageOff = jsonData.optInt("multiPageOff");
            result.name = jsonData.optString("name");
            result.caption = jsonData.optString("caption");
            result.frameOrientation = jsonData.optInt("frameOrientation");
            // optDouble returns NaN, not 0, when the key is missing or not numeric, so callers
            // must check with Double.isNaN.
            result.frameKwhLandscape = jsonData.optDouble("frameKWHLandscape");
            result.frameKwhPortrait = jsonData.optDouble("frameKWHPortrait");
            // Missing UVTorch gives false; missing int keys give 0 and missing strings give empty
            // strings.
            result.uvTorch = jsonData.optBoolean("UVTorch");
            return result;
        }
        catch (Exception ex){
            TraceLogger.logError(ex);
            return null;
        }
    }
}
