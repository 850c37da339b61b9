/*
 * Builds a ChipData from one JSON object. Each entry of AccessControls, Applications and
 * SecurityObjects goes to the matching fromJson, and only the non-null results are kept. Card
 * properties go through CardProperties.fromJson, and the counters and status values are read with
 * opt getters. Every nested parser returns null for a missing or non-object entry, which is why
 * each loop checks before adding. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chip data field
 * 
 */
@SuppressWarnings("unused")
public class ChipData
{
    /**
     * Never null on a returned ChipData. It is created before the key is looked up, so a missing
     * AccessControls key leaves an empty list.
     */
    public ArrayList<AccessControl> accessControls;
    /**
     * Null when Applications is missing or is not an array; securityObjects behaves the same way
     * for SecurityObjects. Callers must tell null apart from an empty list here, unlike
     * accessControls.
     */
    public ArrayList<ApplicationInfo> applications;
    public ArrayList<SecurityObject> securityObjects;

    public static ChipData fromJson(JSONObject json)
    {
        if(json != null)
        {
            ChipData data = new ChipData();

            CardProperties _cardProperties = CardProperties.fromJson(json.optJSONObject("CardProperties"));
            long _extLeSupport = json.optLong("ExtLeSupport");
            int _processTime = json.optInt("ProcessTime");
            long _status = json.optLong("Status");
            int _totalBytesReceived = json.optInt("TotalBytesReceived");
            int _totalBytesSent = json.optInt("TotalBytesSent");

            data.accessControls = new ArrayList<>();
            JSONArray _access_controls = json.optJSONArray("AccessControls");
            if (_access_controls != null)
            {
                for (int i = 0; i < _access_controls.length(); i++)
                {
                    AccessControl obj = AccessControl.fromJson(_access_controls.optJSONObject(i));
                    if (obj != null)
                    {
                        data.accessControls.add(obj);
                    }
                }
            }

            JSONArray _Applications = json.optJSONArray("Applications");
            if (_Applications != null)
            {
                data.applications = new ArrayList<>();
                for (int i = 0; i < _Applications.length(); i++)
                {
                    ApplicationInfo application = ApplicationInfo.fromJson(_Applications.optJSONObject(i));

                    if (application != null)
                    {
                        data.applications.add(application);
                    }
                }
            }

            JSONArray _SecurityObjects = json.optJSONArray("SecurityObjects");
            if (_SecurityObjects != null)
            {
                data.securityObjects = new ArrayList<>();
                for (int i = 0; i < _SecurityObjects.length(); i++)
                {
                    SecurityObject securityObject = SecurityObject.fromJson(_SecurityObjects.optJSONObject(i));
                    if (securityObject != null)
                    {
                        data.securityObjects.add(securityObject);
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
