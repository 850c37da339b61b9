/*
 * Builds a DistinguishedName from one JSON object. It reads Data and FriendlyName and turns each
 * Attributes entry into an Attribute. Certificate and SignerInfo use it for issuer and subject
 * names. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DistinguishedName field
 * 
 */

@SuppressWarnings("unused")
public class DistinguishedName
{
    /**
     * Null when Attributes is missing or is not an array. Entries that are not objects parse to
     * null and are left out, so the list can be shorter than the array.
     */
    public ArrayList<Attribute> attributes;

    public static DistinguishedName fromJson(JSONObject json)
    {
        if(json != null)
        {
            DistinguishedName data = new DistinguishedName();
            String _data = json.optString("Data");
            EncodedValue _friendlyName = EncodedValue.fromJson(json.optJSONObject("FriendlyName"));

            JSONArray _Attributes = json.optJSONArray("Attributes");
            if (_Attributes != null)
            {
                data.attributes = new ArrayList<>();
                for (int i = 0; i < _Attributes.length(); i++)
                {
                    Attribute attribute = Attribute.fromJson(_Attributes.optJSONObject(i));
                    if (attribute != null)
                    {
                        data.attributes.add(attribute);
                    }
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
