/*
 * Maps a document-location JSON object onto a DocumentGeometry, keeping width, height, object
 * area, the integer angle deviation and the centre point. Missing numeric keys become 0 through
 * optInt, and null input gives null.
 */
package com.ralnevio.documentreader.api.parsed;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class DocumentGeometry {
    public int width, height;
    public int objArea;
    public int angleDeviation;

    // Null when the JSON has no Center object, because Point.fromJson returns null for null input.
    public Point center;

    public DocumentGeometry(){
        new Point();
        new Point();
        new Point();
        new Point();
    }

    public static DocumentGeometry fromJson(JSONObject param){
        if(param != null){
            DocumentGeometry result = new DocumentGeometry();
            param.optInt("docFormat");
            result.width = param.optInt("Width");
            result.height = param.optInt("Height");
            param.optDouble("Angle");
            param.optInt("Inverse");
            param.optInt("PerspectiveTr");
            result.objArea = param.optInt("ObjArea");
            // ObjIntAngleDev is read as an int, separate from the floating-point Angle key.
            result.angleDeviation = param.optInt("ObjIntAngleDev");
            param.optInt("ResultStatus");
            result.center = Point.fromJson(param.optJSONObject("Center"));
            Point.fromJson(param.optJSONObject("LeftTop"));
            Point.fromJson(param.optJSONObject("LeftBottom"));
            Point.fromJson(param.optJSONObject("RightTop"));
            Point.fromJson(param.optJSONObject("RightBottom"));
            param.optInt("page_idx");
            return result;
        }
        else return null;
    }
}
