/*
 * Builds a SecurityCertificates from one JSON object by passing its Certificate_Data value to
 * CertificateData.fromJson. That call gives null when the key is missing or is not an object. A
 * null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import org.json.JSONObject;

/**
 * SecurityCertificates field
 * 
 */
@SuppressWarnings("unused")
public class SecurityCertificates
{
    public static SecurityCertificates fromJson(JSONObject json)
    {
        if(json != null)
        {
            SecurityCertificates data = new SecurityCertificates();
            CertificateData _certificateData = CertificateData.fromJson(json.optJSONObject("Certificate_Data"));
            return data;
        }
        else
        {
            return null;
        }
    }
}
