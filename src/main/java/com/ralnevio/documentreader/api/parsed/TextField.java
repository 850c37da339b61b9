/*
 * Parses one text field: its field type, its lcid and the TextValue readings taken from different
 * sources. DocumentResult.findField matches on fieldType and lcid, and findSection then searches
 * values by sourceType in list order.
 */
package com.ralnevio.documentreader.api.parsed;

import java.util.ArrayList;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class TextField {
    public int fieldType = 0;
    public int lcid = 0;
    public ArrayList<TextValue> values = new ArrayList<>();

    public static TextField fromJson(JSONObject param){
        if(param != null) {
            TextField field = new TextField();
            param.optString("fieldName");
            field.fieldType = param.optInt("fieldType");
            // lcid defaults to 0, which is also the lcid that getText(fieldType) asks for.
            field.lcid = param.optInt("lcid", 0);
            param.optInt("status", 0);
            field.values = new ArrayList<>();
            JSONArray valuesArr = param.optJSONArray("values");
            if(valuesArr != null){
                for(int i = 0; i < valuesArr.length(); i++){
                    // The try covers a single entry, so a non-object entry is logged and skipped
                    // while the rest still parse. Example: values [obj, 5, obj] yields two
                    // TextValues.
                    try {
                        JSONObject valueObject = valuesArr.getJSONObject(i);
                        if (valueObject != null) {
                            TextValue value = TextValue.fromJson(valueObject);
                            if (value != null) {
                                field.values.add(value);
                            }
                        }
                    }
                    catch (JSONException ex){
                        TraceLogger.logError(ex);
                    }
                }
            }
            return field;
        }
        return null;
    }
}
