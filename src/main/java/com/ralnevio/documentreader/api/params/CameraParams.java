/*
 * Carries camera frame settings and serializes part of them to JSON. The constructor fills
 * exposureTime, frameDuration and sensorSensitivity with -1, which toJsonString treats as unset
 * and leaves out.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONObject;

public class CameraParams {
    public int width, height;
    public int type;
    public int rotation;
    public int frameLeft, frameBottom, frameRight, frameTop;
    public int focusMode;
    public boolean torchEnabled;
    public double exposureTime;
    public double frameDuration;
    public int sensorSensitivity;
    public String cameraSide;
    public int resolutionType;

    public CameraParams(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
        // -1 marks a value as unset. toJsonString writes these three only when they are greater
        // than -1, so 0 is sent but -1 or -5 is not.
        exposureTime = -1;
        frameDuration = -1;
        sensorSensitivity = -1;
        cameraSide = "back";
        resolutionType = 0;
    }

    /**
     * Builds a new object on each call. If building the JSON fails, it returns an empty string
     * rather than null.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("rotation", rotation);
            object.put("frameLeft", frameLeft);
            object.put("frameBottom", frameBottom);
            object.put("frameRight", frameRight);
            object.put("frameTop", frameTop);
            object.put("type", type);
            object.put("height", height);
            object.put("width", width);
            if (exposureTime > -1) object.put("exposureTime", exposureTime);
            if (frameDuration > -1) object.put("frameDuration", frameDuration);
            if (sensorSensitivity > -1) object.put("sensorSensitivity", sensorSensitivity);
            object.put("resolutionType", resolutionType);
            return object.toString();
        } catch (Exception e) {
            TraceLogger.logError(e);
        }
        return "";
    }
}
