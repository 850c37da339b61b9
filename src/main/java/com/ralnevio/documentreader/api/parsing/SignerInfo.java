/*
 * Builds a SignerInfo from one JSON object. The issuer name goes through
 * DistinguishedName.fromJson, and the serial number, signature and key identifier go through
 * EncodedValue.fromJson. The lists of notification codes, chain certificates and signed attributes
 * are then filled from their arrays, in that order. Each list drops entries that do not parse, so
 * it can be shorter than the source array. SecurityObject calls it for each SignerInfos entry. A
 * null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SignerInfo field
 * 
 */

@SuppressWarnings("unused")
public class SignerInfo
{
    public DistinguishedName issuer;
    public ArrayList<TypedData> signedAttributes;
    /**
     * Null when CertificateChain is missing or is not an array. Each entry is parsed by
     * Certificate.fromJson, which in turn fills that certificate's issuer, subject and lists.
     */
    public ArrayList<Certificate> certificateChain;
    public ArrayList<Long> notifications;


    public static SignerInfo fromJson(JSONObject json)
    {
        if(json != null)
        {
            SignerInfo data = new SignerInfo();

            String _dataToHash = json.optString("DataToHash");
            String _digestAlgorithm = json.optString("DigestAlgorithm");
            data.issuer = DistinguishedName.fromJson(json.optJSONObject("Issuer"));
            long _paStatus = json.optLong("PA_Status");
            EncodedValue _serialNumber = EncodedValue.fromJson(json.optJSONObject("SerialNumber"));
            EncodedValue _signature = EncodedValue.fromJson(json.optJSONObject("Signature"));
            String _signatureAlgorithm = json.optString("SignatureAlgorithm");
            EncodedValue _subjectKeyIdentifier = EncodedValue.fromJson(json.optJSONObject("SubjectKeyIdentifier"));
            int _version = json.optInt("Version");

            JSONArray _Notifications = json.optJSONArray("Notifications");
            if (_Notifications != null)
            {
                data.notifications = new ArrayList<>();
                for (int i = 0; i < _Notifications.length(); i++)
                {
                    // The Long is unboxed for the comparison with the -100500 fallback. An entry
                    // optLong cannot convert is skipped, and so is an entry holding exactly that
                    // value.
                    Long notification = _Notifications.optLong(i, -100500);
                    if (notification != -100500)
                    {
                        data.notifications.add(notification);
                    }
                }
            }

            JSONArray _CertificateChain = json.optJSONArray("CertificateChain");
            if (_CertificateChain != null)
            {
                data.certificateChain = new ArrayList<>();
                for (int i = 0; i < _CertificateChain.length(); i++)
                {
                    Certificate obj = Certificate.fromJson(_CertificateChain.optJSONObject(i));
                    if (obj != null)
                    {
                        data.certificateChain.add(obj);
                    }
                }
            }

            JSONArray _SignedAttributes = json.optJSONArray("SignedAttributes");
            if (_SignedAttributes != null)
            {
                data.signedAttributes = new ArrayList<>();
                for (int i = 0; i < _SignedAttributes.length(); i++)
                {
                    TypedData attribute = TypedData.fromJson(_SignedAttributes.optJSONObject(i));
                    if (attribute != null)
                    {
                        data.signedAttributes.add(attribute);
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
