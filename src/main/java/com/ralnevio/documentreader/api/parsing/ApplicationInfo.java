/*
 * Builds an ApplicationInfo from one JSON object and turns each Files entry into a DataFile
 * through DataFile.fromJson. ChipData calls it for each Applications entry. A null object gives
 * null.
 */
package com.ralnevio.documentreader.api.parsing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Application info field
 * 
 */
@SuppressWarnings("unused")
public class ApplicationInfo
{
    /**
     * Null when Files is missing or is not an array. Entries are added without a null check, so an
     * entry that is not a JSON object leaves a null element at the same index.
     */
    public ArrayList<DataFile> files;

    public static ApplicationInfo fromJson(JSONObject json)
    {
        if(json != null)
        {
            ApplicationInfo data = new ApplicationInfo();
            String _applicationID = json.optString("ApplicationID");
            String _dataHashAlgorithm = json.optString("DataHashAlgorithm");
            int _status = json.optInt("Status");
            int _type = json.optInt("Type");
            String _unicodeVersion = json.optString("UnicodeVersion");
            String _version = json.optString("Version");

            JSONArray _files = json.optJSONArray("Files");
            if (_files != null)
            {
                data.files = new ArrayList<>();
                for (int i = 0; i < _files.length(); i++)
                {
                    data.files.add(DataFile.fromJson(_files.optJSONObject(i)));
                }
            }

            return data;
        }
        else
        {
            return null;
        }
    }
}
