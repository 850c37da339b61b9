/*
 * Builds a RectElement from one JSON object, returning null for a null object and logging then
 * returning null on any JSONException, so one bad key loses the whole element.
 */
package com.ralnevio.documentreader.api.elements;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.parsed.Region;

import org.json.JSONException;
import org.json.JSONObject;

/*!
    \brief Element with a rectangle read from "ElementRect".
*/
public class RectElement extends Element {

    public Region rect;

    public static RectElement fromJson(JSONObject object) {
        if (object == null)
            return null;

        try {
            RectElement element = new RectElement();
            // Required fields; their values are not stored
            object.getInt("ElementResult");
            object.getInt("ElementType");

            // rect is always non-null; without ElementRect it keeps Region's initial values, and
            // with it all four edges are required.
            element.rect = new Region();
            if (object.has("ElementRect")) {
                JSONObject rectObject = object.getJSONObject("ElementRect");
                element.rect.left = rectObject.getInt("left");
                element.rect.top = rectObject.getInt("top");
                element.rect.right = rectObject.getInt("right");
                element.rect.bottom = rectObject.getInt("bottom");
            }
            return element;
        } catch (JSONException e) {
            TraceLogger.logError(e);
            return null;
        }
    }
}
