/*
 * Parses one page's barcode list: each object in pArrayFields goes through Barcode.fromJson and is
 * given the list's page_idx. Any exception, such as a missing pArrayFields array, is logged and
 * yields null instead of a partial list.
 */
package com.ralnevio.documentreader.api.parsed;

import java.util.ArrayList;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class BarcodeList {
    public ArrayList<Barcode> barcodes = new ArrayList<>();

    public static BarcodeList fromJson(JSONObject param){
        if(param == null) return null;
        try{
            BarcodeList result = new BarcodeList();

            ArrayList<Barcode> barcodes = new ArrayList<>();
            JSONArray list = param.getJSONArray("pArrayFields");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if(item != null){
                    Barcode barcode = Barcode.fromJson(item);
                    if(barcode != null){
                        // The page comes from the outer object, so every barcode in one list
                        // shares it; a missing page_idx gives 0.
                        barcode.page = param.optInt("page_idx");
                        barcodes.add(barcode);
                    }
                }
            }
            // The default list is replaced only after the loop has finished.
            result.barcodes = barcodes;
            return result;
        }
        catch (Exception e){
            TraceLogger.logError(e);
            return null;
        }
    }
}
