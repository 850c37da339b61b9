/*
 * Builds a FeatureList from the List array, skipping entries that are not JSON objects, because
 * optJSONObject gives null for them and Feature.fromJson returns null.
 */
package com.ralnevio.documentreader.api.parsed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class FeatureList {
    public ArrayList<Feature> features = new ArrayList<>();


    public static FeatureList fromJson(JSONObject param){
        if(param != null){
            FeatureList featureList = new FeatureList();
            param.optInt("Count");
            param.optInt("result");
            // A missing List leaves the default empty list, so features is never null after
            // parsing.
            JSONArray featuresArray = param.optJSONArray("List");
            if(featuresArray != null){
                featureList.features = new ArrayList<>();
                for(int i = 0; i < featuresArray.length(); i++){
                    JSONObject featureJson = featuresArray.optJSONObject(i);
                    Feature feature = Feature.fromJson(featureJson);
                    if(feature != null){
                        featureList.features.add(feature);
                    }
                }
            }

            return featureList;
        }
        else return null;
    }
}
