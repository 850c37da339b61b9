/*
 * Builds a SecurityObject from one JSON object. Each SignerInfos entry goes through
 * SignerInfo.fromJson, and each Notifications entry is read as a long; unusable entries are left
 * out of both lists. ChipData calls it for each SecurityObjects entry. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SecurityObject field
 * 
 */
@SuppressWarnings("unused")
public class SecurityObject
{
    /**
     * Null when SignerInfos is missing or is not an array. Only non-null SignerInfo results are
     * added.
     */
    public ArrayList<SignerInfo> signerInfos;
    public ArrayList<Long> notifications;

    public static SecurityObject fromJson(JSONObject json)
    {
        if(json != null)
        {
            SecurityObject data = new SecurityObject();
            int _fileReference = json.optInt("FileReference");
            String _objectType = json.optString("ObjectType");
            int _version = json.optInt("Version");

            JSONArray _SignerInfos = json.optJSONArray("SignerInfos");
            if (_SignerInfos != null)
            {
                data.signerInfos = new ArrayList<>();
                for (int i = 0; i < _SignerInfos.length(); i++)
                {
                    SignerInfo signerInfo = SignerInfo.fromJson(_SignerInfos.optJSONObject(i));
                    if (signerInfo != null)
                    {
                        data.signerInfos.add(signerInfo);
                    }
                }
            }

            JSONArray _Notifications = json.optJSONArray("Notifications");
            if (_Notifications != null)
            {
                data.notifications = new ArrayList<>();
                for (int i = 0; i < _Notifications.length(); i++)
                {
                    // -100500 is the optLong fallback. Entries that cannot be read as a long are
                    // skipped, and so is an entry equal to that value, so [5, "x", 9] gives [5,
                    // 9].
                    long notification = _Notifications.optLong(i, -100500);
                    if (notification != -100500)
                    {
                        data.notifications.add(notification);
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
