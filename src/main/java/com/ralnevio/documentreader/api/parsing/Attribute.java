/*
 * Builds an Attribute from one JSON object for DistinguishedName: it reads Type and passes Value
 * to EncodedValue.fromJson. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import org.json.JSONObject;

/**
 * Attribute field
 * 
 */
@SuppressWarnings("unused")
public class Attribute
{
    public static Attribute fromJson(JSONObject json)
    {
        if(json != null)
        {
            Attribute data = new Attribute();
            String _type = json.optString("Type");
            EncodedValue _value = EncodedValue.fromJson(json.optJSONObject("Value"));
            return data;
        }
        else
        {
            return null;
        }
    }
}
