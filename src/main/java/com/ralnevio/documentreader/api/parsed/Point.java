/*
 * Reads integer x and y from a JSON object into a Point. Missing coordinates stay 0, and null
 * input gives null.
 */
package com.ralnevio.documentreader.api.parsed;

import org.json.JSONObject;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class Point {
    public int x = 0;
    public int y = 0;

    public static Point fromJson(JSONObject param){
        if(param != null){
            Point result = new Point();
            result.x = param.optInt("x");
            result.y = param.optInt("y");

            return result;
        }
        else return null;
    }
}
