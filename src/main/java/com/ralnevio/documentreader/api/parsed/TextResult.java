/*
 * Parses the text section into a status and a list of TextField objects, which
 * DocumentResult.getText searches in order.
 */
package com.ralnevio.documentreader.api.parsed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class TextResult {
    public int status = 0;
    public ArrayList<TextField> fields = new ArrayList<>();

    public static TextResult fromJson(JSONObject param){
        if(param != null){
            TextResult result = new TextResult();
            result.status = param.optInt("status", 0);
            JSONArray arrFields = param.optJSONArray("fields");
            if(arrFields != null){
                for(int i = 0; i < arrFields.length(); i++){
                    // A non-object entry gives null from optJSONObject, TextField.fromJson then
                    // returns null, and the entry is skipped.
                    TextField field = TextField.fromJson(arrFields.optJSONObject(i));
                    if(field != null){
                        result.fields.add(field);
                    }
                }
            }

            return result;
        }
        else return null;
    }


}
