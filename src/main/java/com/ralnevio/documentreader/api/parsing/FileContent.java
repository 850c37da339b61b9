/*
 * Builds a FileContent from one JSON object, the FileData of a DataFile. Data, Length, Status and
 * Type are read with opt getters that give defaults for absent keys. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import org.json.JSONObject;

/**
 * FileContent field
 * 
 */
@SuppressWarnings("unused")
public class FileContent
{
    public static FileContent fromJson(JSONObject json)
    {
        if(json != null)
        {
            FileContent data = new FileContent();
            String _data = json.optString("Data");
            int _length = json.optInt("Length");
            long _status = json.optLong("Status");
            int _type = json.optInt("Type");
            return data;
        }
        else
        {
            return null;
        }
    }
}
