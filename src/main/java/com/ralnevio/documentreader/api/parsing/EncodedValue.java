/*
 * Builds an EncodedValue from one JSON object by reading Data, Length, Status, Type and Format
 * with opt getters, so absent keys give defaults. Several sibling parsers use it for nested
 * values. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import org.json.JSONObject;

/**
 * EncodedValue field
 * 
 */
@SuppressWarnings("unused")
public class EncodedValue
{
    public static EncodedValue fromJson(JSONObject json)
    {
        if(json != null)
        {
            EncodedValue data = new EncodedValue();
            String _data = json.optString("Data");
            int _length = json.optInt("Length");
            long _status = json.optLong("Status");
            int _type = json.optInt("Type");
            String _format = json.optString("Format");
            return data;
        }
        else
        {
            return null;
        }
    }
}
