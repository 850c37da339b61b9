/*
 * Parses a JSON object into a MultiImageElement that holds an area and two lists of format and
 * image pairs. Six integer keys are checked for presence and type but not kept. Area is optional,
 * while the ResultImages and SourceImage objects, each with an Images array, are required. Any
 * JSONException is logged through TraceLogger and makes the result null, so a partly filled
 * element is never returned.
 */
package com.ralnevio.documentreader.api.elements;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.parsed.Region;
import com.ralnevio.documentreader.api.parsed.StringPair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*!
    \brief Element with result images, source images and area.
*/
public class MultiImageElement extends Element {

    public List<StringPair> resultImages;

    public List<StringPair> sourceImages;

    public Region area;

    // Reads the JSON fields and returns the element, or null when parsing fails
    public static MultiImageElement fromJson(JSONObject object) {
        if (object == null)
            return null;

        try {
            MultiImageElement element = new MultiImageElement();
            object.getInt("ElementResult");
            object.getInt("Reserved1");
            object.getInt("Reserved2");
            object.getInt("Reserved3");
            object.getInt("LightIndex");
            object.getInt("Result");

            // Created before the key check so area is non-null even when Area is absent.
            element.area = new Region();
            if (object.has("Area")) {
                element.area.left = object.getJSONObject("Area").getInt("left");
                element.area.top = object.getJSONObject("Area").getInt("top");
                element.area.right = object.getJSONObject("Area").getInt("right");
                element.area.bottom = object.getJSONObject("Area").getInt("bottom");
            }

            element.resultImages = new ArrayList<>();
            // Each array entry needs both image and format; an empty Images array yields an empty
            // list, not null.
            JSONArray resultArray = object.getJSONObject("ResultImages").getJSONArray("Images");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject o = resultArray.getJSONObject(i);
                StringPair stringPair = new StringPair();
                stringPair.second = o.getString("image");
                stringPair.first = o.getString("format");
                element.resultImages.add(stringPair);
            }

            element.sourceImages = new ArrayList<>();
            // The source key is the singular SourceImage, while the result key is ResultImages.
            JSONArray sourceArray = object.getJSONObject("SourceImage").getJSONArray("Images");
            for (int i = 0; i < sourceArray.length(); i++) {
                JSONObject o = sourceArray.getJSONObject(i);
                StringPair stringPair = new StringPair();
                stringPair.second = o.getString("image");
                stringPair.first = o.getString("format");
                element.sourceImages.add(stringPair);
            }

            return element;
        } catch (JSONException e) {
            // After logging, control falls through to the shared return null below.
            TraceLogger.logError(e);
        }
        return null;
    }
}
