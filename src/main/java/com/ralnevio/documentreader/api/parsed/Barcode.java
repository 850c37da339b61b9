/*
 * Builds a Barcode from one JSON result entry, keeping the decoded type and, for type 5 only, the
 * PDF417 column and row counts in an IntPair. A missing section is logged and skipped, so a partly
 * filled Barcode is still returned. The page is not read here; BarcodeList sets it afterwards.
 */
package com.ralnevio.documentreader.api.parsed;

import android.util.Base64;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.enums.IntPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class Barcode {
    // first holds bcColumn and second holds bcRow; null unless type is 5 and bcPDF417INFO exists.
    public IntPair pdf417Info;

    /**
     * Decoded barcode type; for type 5 the PDF417 info is read
     */
    public int type;
    /**
     * Barcode page
     */
    public int page;

    public static Barcode fromJson(JSONObject param){
        if(param == null) return null;
        Barcode result = new Barcode();
        result.type = param.optInt("bcType_DECODE");
        param.optInt("bcCodeResult");

        if(result.type == 5) {
            try {
                JSONObject bcPDF417Info = param.getJSONObject("bcPDF417INFO");
                result.pdf417Info = new IntPair();
                bcPDF417Info.optInt("bcErrorLevel");
                result.pdf417Info.first = bcPDF417Info.optInt("bcColumn");
                result.pdf417Info.second = bcPDF417Info.optInt("bcRow");
            } catch (JSONException e) {
                TraceLogger.logError(e);
            }
        }

        // getJSONArray throws when bcDataModule is absent and getJSONObject(0) throws on an empty
        // array; both are logged and the Barcode is still returned.
        try {
            JSONArray bcDataModule = param.getJSONArray("bcDataModule");
            JSONObject dataModule = bcDataModule.getJSONObject(0);
            String mDataStr = dataModule.optString("mData");
            Base64.decode(mDataStr, Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (JSONException e) {
            TraceLogger.logError(e);
        }

        return result;
    }
}
