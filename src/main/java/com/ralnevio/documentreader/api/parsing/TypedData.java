/*
 * Builds a TypedData from one JSON object by reading its Data and Type strings. Certificate and
 * SignerInfo use it for extensions and signed attributes. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import org.json.JSONObject;

/**
 * TypedData field
 * 
 */
@SuppressWarnings("unused")
public class TypedData
{
    public static TypedData fromJson(JSONObject json)
    {
        if(json != null)
        {
            TypedData data = new TypedData();
            String _data = json.optString("Data");
            String _type = json.optString("Type");
            return data;
        }
        else
        {
            return null;
        }
    }
}
