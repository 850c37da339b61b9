/*
 * Builds a Certificate from one JSON object. Issuer and subject are filled through
 * DistinguishedName.fromJson, and the notification codes and extension entries are collected into
 * lists. SignerInfo calls it for each CertificateChain entry. Each nested parser returns null for
 * a missing or non-object value. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Certificate field
 * 
 */
@SuppressWarnings("unused")
public class Certificate
{
    /**
     * Null when Extensions is missing or is not an array. Otherwise it holds only the entries that
     * parsed to a TypedData.
     */
    public ArrayList<TypedData> extensions;
    /**
     * Issuer and subject are null when their keys are missing or are not JSON objects.
     */
    public DistinguishedName issuer;
    public ArrayList<Long> notifications;
    public DistinguishedName subject;

    public static Certificate fromJson(JSONObject json)
    {
        if(json != null)
        {
            Certificate data = new Certificate();
            EncodedValue _fileName = EncodedValue.fromJson(json.optJSONObject("FileName"));
            data.issuer = DistinguishedName.fromJson(json.optJSONObject("Issuer"));
            data.subject = DistinguishedName.fromJson(json.optJSONObject("Subject"));
            Validity _validity = Validity.fromJson(json.optJSONObject("Validity"));
            int _origin = json.optInt("Origin");
            long _paStatus = json.optLong("PA_Status");
            String _serialNumber = json.optString("SerialNumber");
            String _signatureAlgorithm = json.optString("SignatureAlgorithm");
            String _subjectPKAlgorithm = json.optString("SubjectPKAlgorithm");
            int _type = json.optInt("Type");
            int _version = json.optInt("Version");

            JSONArray _Notifications = json.optJSONArray("Notifications");
            if (_Notifications != null)
            {
                data.notifications = new ArrayList<>();
                for (int i = 0; i < _Notifications.length(); i++)
                {
                    // -100500 is the fallback for an entry optLong cannot convert. The Long is
                    // unboxed for the != test, so such entries are left out, and so is any entry
                    // whose value is exactly -100500.
                    Long notification = _Notifications.optLong(i, -100500);
                    if (notification != -100500)
                    {
                        data.notifications.add(notification);
                    }
                }
            }

            JSONArray _Extensions = json.optJSONArray("Extensions");
            if (_Extensions != null)
            {
                data.extensions = new ArrayList<>();
                for (int i = 0; i < _Extensions.length(); i++)
                {
                    TypedData extension = TypedData.fromJson(_Extensions.optJSONObject(i));
                    // optJSONObject gives null for an entry that is not an object, and
                    // TypedData.fromJson returns null for it. This check keeps such entries out of
                    // the list.
                    if (extension != null)
                    {
                        data.extensions.add(extension);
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
