/*
 * Builds ScanOptions from a JSON object, keeping only the rfid flag, which is false when absent.
 * Null input gives null.
 */
package com.ralnevio.documentreader.api.parsed;

import org.json.JSONObject;

public class ScanOptions {
    @SuppressWarnings({"unused", "WeakerAccess"})
    public boolean rfid;

    public static ScanOptions fromJson(JSONObject param){
        if(param != null){
            ScanOptions result = new ScanOptions();
            param.optBoolean("ocr");
            param.optBoolean("authenticity");
            param.optBoolean("barcode");
            param.optBoolean("doctype");

            param.optBoolean("imageQA");
            param.optBoolean("locate");
            param.optBoolean("mrz");
            result.rfid =  param.optBoolean("rfid");

            return result;
        }
        else return null;
    }
}
