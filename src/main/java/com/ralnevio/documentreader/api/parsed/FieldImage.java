/*
 * Holds one field image as either encoded bytes or raw pixels, with the field, source, page and
 * light type that DocumentResult.getBitmap filters on. fromJson fills encoded bytes from base64
 * and leaves the size at 0. setData supplies bytes with dimensions, which toBitmap then treats as
 * raw ARGB_8888 pixels.
 */
package com.ralnevio.documentreader.api.parsed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.nio.ByteBuffer;

import com.ralnevio.common.logging.TraceLogger;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class FieldImage {
    public int sourceType;
    public int fieldType;
    public int page;
	private byte[] data;
	private int width,height;
    public int lightType = 0;

    public FieldImage(){
        new Margins();
    }

    public static FieldImage fromJson(JSONObject param){
        if(param != null){
            try {
                FieldImage result = new FieldImage();
                // Missing keys default to field type 201 and light type 6; a LightIndex inside the
                // image object overrides the light type.
                result.fieldType = param.optInt("FieldType", 201);
                result.lightType = param.optInt("LightType", 6);
                if(param.has("image")) {
                    JSONObject image = param.getJSONObject("image");
                    String base64Data = image.getString("image");
                    // width and height stay 0 here, so toBitmap decodes these bytes as a
                    // compressed image.
                    result.data = Base64.decode(base64Data, Base64.NO_WRAP | Base64.NO_PADDING);
                    result.lightType = image.optInt("LightIndex", result.lightType);
                }

                Margins.fromJson(param.optJSONObject("FieldRect"));

                result.page = param.optInt("page_idx");
                result.sourceType = param.optInt("sourceType", 0);
                return result;
            }
            catch (Exception e){
                TraceLogger.logError(e);
            }
        }

        return null;
    }

    // A positive width and height mean raw pixels: the data must hold at least width*height*4
    // bytes, for example 20000 for 100x50, or copyPixelsFromBuffer throws and the exception is
    // logged as null. Otherwise BitmapFactory decodes the bytes and returns null when it cannot.
    public Bitmap toBitmap(){
        Bitmap bmp = null;
        try {
            if(data != null && data.length > 0) {
                if(width > 0 && height > 0){
                    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    ByteBuffer buffer = ByteBuffer.wrap(data);
                    bmp.copyPixelsFromBuffer(buffer);
                }
                else bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
            TraceLogger.logError(e);
            bmp = null;
        }
        return bmp;
    }

    // Passing positive dimensions switches toBitmap to the raw-pixel path; zeros keep the
    // compressed path.
    public void setData(byte[] value, int width, int height){
        data = value;
        this.width = width;
        this.height = height;
    }
}
