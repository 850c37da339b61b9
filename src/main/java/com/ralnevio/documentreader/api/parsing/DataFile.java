/*
 * Builds a DataFile from one JSON object. It fills three lists of document field codes and a list
 * of notification codes, and passes the nested FileData and SecurityObject_Certificates objects to
 * FileContent.fromJson and SecurityCertificates.fromJson. Every number list is filled the same way
 * and drops entries that do not convert. ApplicationInfo calls it for each Files entry. A null
 * object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DataFile field
 * 
 */
@SuppressWarnings("unused")
public class DataFile
{
    /**
     * Each list stays null when its key is missing or is not an array. So null means the key was
     * absent, and an empty list means the array had no usable entries.
     */
    public ArrayList<Long> notifications = null;
    public ArrayList<Integer> docFieldsText = null;
    public ArrayList<Integer> docFieldsGraphics = null;
    public ArrayList<Integer> docFieldsOriginals = null;

    public static DataFile fromJson(JSONObject json)
    {
        if(json != null)
        {
            DataFile data = new DataFile();
            // FileContent.fromJson returns null when FileData is missing or is not an object,
            // without failing the rest of the parse.
            FileContent _fileData = FileContent.fromJson(json.optJSONObject("FileData"));
            String _fileId = json.optString("FileID");
            int _paStatus = json.optInt("PA_Status");
            long _readingStatus = json.optLong("ReadingStatus");
            int _readingTime = json.optInt("ReadingTime");
            int _type = json.optInt("Type");

            JSONArray _DocFields_Originals = json.optJSONArray("DocFields_Originals");
            if (_DocFields_Originals != null)
            {
                data.docFieldsOriginals = new ArrayList<>();
                for (int i = 0; i < _DocFields_Originals.length(); i++)
                {
                    // optInt returns -100500 for an entry it cannot convert, and the != test
                    // (after unboxing) skips it. An entry of exactly -100500 is skipped the same
                    // way. For [3, "x", 7] the list becomes [3, 7].
                    Integer docField = _DocFields_Originals.optInt(i, -100500);
                    if (docField != -100500)
                    {
                        data.docFieldsOriginals.add(docField);
                    }
                }
            }

            JSONArray _DocFields_Graphics = json.optJSONArray("DocFields_Graphics");
            if (_DocFields_Graphics != null)
            {
                data.docFieldsGraphics = new ArrayList<>();
                for (int i = 0; i < _DocFields_Graphics.length(); i++)
                {
                    Integer docField = _DocFields_Graphics.optInt(i, -100500);
                    if (docField != -100500)
                    {
                        data.docFieldsGraphics.add(docField);
                    }
                }
            }

            JSONArray _DocFields_Text = json.optJSONArray("DocFields_Text");
            if (_DocFields_Text != null)
            {
                data.docFieldsText = new ArrayList<>();
                for (int i = 0; i < _DocFields_Text.length(); i++)
                {
                    Integer docField = _DocFields_Text.optInt(i, -100500);
                    if (docField != -100500)
                    {
                        data.docFieldsText.add(docField);
                    }
                }
            }

            JSONArray _Notifications = json.optJSONArray("Notifications");
            if (_Notifications != null)
            {
                data.notifications = new ArrayList<>();
                for (int i = 0; i < _Notifications.length(); i++)
                {
                    // Uses the same filter as the field lists, but with optLong, so codes beyond
                    // the int range are kept.
                    long notification = _Notifications.optLong(i, -100500);
                    if (notification != -100500)
                    {
                        data.notifications.add(notification);
                    }
                }
            }

            JSONObject _SecurityObject_Certificates = json.optJSONObject("SecurityObject_Certificates");
            if (_SecurityObject_Certificates != null)
            {
                SecurityCertificates certificates = SecurityCertificates.fromJson(_SecurityObject_Certificates);
            }

            return data;
        }
        else
        {
            return null;
        }
    }
}
