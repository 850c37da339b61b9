/*
 * Builds a CardProperties from the card's JSON object for ChipData. Its flags and identifiers are
 * read with opt getters, so absent keys give zero, false or empty defaults instead of exceptions.
 * A null object gives null.
 */
package com.ralnevio.documentreader.api.parsing;

import org.json.JSONObject;

/**
 * CardProperties field
 * 
 */
@SuppressWarnings("unused")
public class CardProperties
{
    public static CardProperties fromJson(JSONObject json)
    {
        if(json != null)
        {
            CardProperties data = new CardProperties();
            // optInt also converts numeric strings. A value it cannot convert falls back to 0
            // instead of failing the whole parse.
            int _atqA = json.optInt("ATQ_A");
            String _atqB = json.optString("ATQ_B");
            String _atr = json.optString("ATR");
            String _baudrate1 = json.optString("Baudrate1");
            String _baudrate2 = json.optString("Baudrate2");
            int _bitRateR = json.optInt("BitRateR");
            int _bitRateS = json.optInt("BitRateS");
            int _chipType_A = json.optInt("ChipType_A");
            int _mifareMemory = json.optInt("MifareMemory");
            int _rfidType = json.optInt("RFID_Type");
            int _sak = json.optInt("SAK");
            boolean _support4 = json.optBoolean("Support_4");
            boolean _supportMifare = json.optBoolean("Support_Mifare");
            String _uid = json.optString("UID");
            return data;
        }
        else
        {
            return null;
        }
    }
}
