/*
 * Builds an ImageElement from one JSON object and returns null for a null object or on any
 * JSONException, which is logged first. The etalon image, image and area are copied only when
 * their keys exist, yet all three fields are set to fresh objects, so a returned element never
 * holds null there.
 */
package com.ralnevio.documentreader.api.elements;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.parsed.Region;
import com.ralnevio.documentreader.api.parsed.StringPair;

import org.json.JSONException;
import org.json.JSONObject;

/*!
    \brief Image element parsed from JSON: etalon image, image and area.
*/
public class ImageElement extends Element {

    public StringPair EtalonImage;

    public StringPair Image;

    public Region Area;

    public static ImageElement fromJson(JSONObject object) {
        if (object == null)
            return null;

        try {
            ImageElement element = new ImageElement();
            // Required fields; their values are not stored
            object.getInt("ElementType");
            object.getInt("ElementResult");
            object.getInt("PercentValue");

            // Each StringPair keeps the format in first and the image text in second; without the
            // key the pair stays empty rather than null.
            element.EtalonImage = new StringPair();
            if (object.has("EtalonImage")) {
                element.EtalonImage.second = object.getJSONObject("EtalonImage").getString("image");
                element.EtalonImage.first = object.getJSONObject("EtalonImage").getString("format");
            }
            element.Image = new StringPair();
            if (object.has("Image")) {
                element.Image.second = object.getJSONObject("Image").getString("image");
                element.Image.first = object.getJSONObject("Image").getString("format");
            }

            // LightIndex is read after the images, so if it is absent the images already parsed
            // are thrown away and null is returned.
            object.getInt("LightIndex");

            element.Area = new Region();
            // Area is optional, but once present all four of left, top, right and bottom must be
            // integers.
            if (object.has("Area")) {
                element.Area.left = object.getJSONObject("Area").getInt("left");
                element.Area.top = object.getJSONObject("Area").getInt("top");
                element.Area.right = object.getJSONObject("Area").getInt("right");
                element.Area.bottom = object.getJSONObject("Area").getInt("bottom");
            }
            return element;
        } catch (JSONException e) {
            TraceLogger.logError(e);
            return null;
        }
    }
}
