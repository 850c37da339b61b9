/*
 * Parses one reading of a text field: source type, validity, the processed and original strings,
 * an optional bounding rectangle, and a comparison map from integer keys to integer results. Null
 * input gives null.
 */
package com.ralnevio.documentreader.api.parsed;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class TextValue {
    // -1 stays only for instances built directly; fromJson stores 0 when sourceType is missing.
    public int sourceType = -1;
    public String value;
    public int validity = 0;
    public String originalValue;

    public HashMap<Integer, Integer> comparison = new HashMap<>();
    public Rect boundRect;

    public static TextValue fromJson(JSONObject param){
        if(param != null) {
            TextValue result = new TextValue();
            result.originalValue = param.optString("originalValue");

            result.sourceType = param.optInt("sourceType");
            result.validity = param.optInt("validity");
            // Carets become newlines only in value; originalValue keeps them. Example: "A^B" gives
            // "A\nB".
            result.value = param.optString("value").replace("^", "\n");
            param.optInt("page_idx");

            // boundRect stays null when the JSON has no boundRect object.
            JSONObject rect = param.optJSONObject("boundRect");
            if(rect != null){
                result.boundRect = new Rect();
                result.boundRect.bottom = rect.optInt("bottom");
                result.boundRect.left = rect.optInt("left");
                result.boundRect.right = rect.optInt("right");
                result.boundRect.top = rect.optInt("top");
            }

            // Keys must be decimal integer strings, and empty keys are skipped. Example: {"3": 1}
            // maps 3 to 1.
            JSONObject comparison = param.optJSONObject("comparison");
            if(comparison != null){
                Iterator<String> names = comparison.keys();
                while(names.hasNext()){
                    String keyStr = names.next();
                    if(keyStr != null && !keyStr.isEmpty()){
                        Integer key = Integer.parseInt(keyStr);
                        // optInt gives 0 for a value that is not numeric.
                        Integer val = comparison.optInt(keyStr);
                        result.comparison.put(key, val);
                    }
                }
            }

            return result;
        }
        return null;
    }
}
