/*
 * Builds a Validity from one JSON object by passing its NotAfter and NotBefore values to
 * EncodedValue.fromJson. Certificate uses it for its Validity key. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import org.json.JSONObject;

/**
 * Validity field
 * 
 */
@SuppressWarnings("unused")
public class Validity
{
    public static Validity fromJson(JSONObject json)
    {
        if(json != null)
        {
            Validity data = new Validity();
            EncodedValue _notAfter = EncodedValue.fromJson(json.optJSONObject("NotAfter"));
            EncodedValue _notBefore = EncodedValue.fromJson(json.optJSONObject("NotBefore"));
            return data;
        }
        else
        {
            return null;
        }
    }
}
