/*
 * Builds an AccessControl from one JSON object and keeps only its notification codes, as a list of
 * longs. ChipData calls it for each AccessControls entry. The other keys are read with opt
 * getters, which give defaults instead of throwing when a key is absent. A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralnevio.common.logging.TraceLogger;

/**
 * AccessControl field
 * 
 */
@SuppressWarnings("unused")
public class AccessControl
{
    /**
     * Null when the Notifications key is missing or is not an array. Otherwise it holds one
     * element for each entry that converts to a long.
     */
    public List<Long> notifications;

    public static AccessControl fromJson(JSONObject json)
    {
        if(json != null)
        {
            AccessControl data = new AccessControl();
            int _activeOptionIdx = json.optInt("ActiveOptionIdx");
            long _status = json.optLong("Status");
            int _type = json.optInt("Type");

            JSONArray _notifications = json.optJSONArray("Notifications");
            if (_notifications != null)
            {
                data.notifications = new ArrayList<>();
                for (int i = 0; i < _notifications.length(); i++)
                {
                    // getLong throws for an entry it cannot convert to a long. The catch logs the
                    // error and the loop goes on, so that entry is left out of the list.
                    try
                    {
                        data.notifications.add(_notifications.getLong(i));
                    }
                    catch (Exception e)
                    {
                        TraceLogger.logError(e);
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
