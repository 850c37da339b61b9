/*
 * Maps one JSON feature check onto its type, featureType and result integers, each 0 when missing.
 * DocumentResult.getFeatureResult compares these values.
 */
package com.ralnevio.documentreader.api.parsed;

import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class Feature {
    public int featureType;
    public int result;
    public int type;

    public static Feature fromJson(JSONObject param){
        if(param != null) {
            Feature ret = new Feature();

            ret.featureType = param.optInt("featureType");
            ret.result = param.optInt("result");
            ret.type = param.optInt("type");

            return ret;
        }
        else return null;
    }
}
