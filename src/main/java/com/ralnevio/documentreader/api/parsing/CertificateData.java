/*
 * Builds a CertificateData from one JSON object by reading its Data string and Length number.
 * SecurityCertificates calls it for the Certificate_Data key. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import org.json.JSONObject;

/**
 * CertificateData field
 * 
 */
@SuppressWarnings("unused")
public class CertificateData
{
    public static CertificateData fromJson(JSONObject json)
    {
        if(json != null)
        {
            CertificateData data = new CertificateData();
            String _data = json.optString("Data");
            int _length = json.optInt("Length");
            return data;
        }
        else
        {
            return null;
        }
    }
}
