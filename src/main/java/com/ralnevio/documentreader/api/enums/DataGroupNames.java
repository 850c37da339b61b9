/*
 * Turns a numeric data group id into a display name by picking a string resource id from
 * ResourceIds and resolving it through the given Android Context. Ids with no mapping and a null
 * Context both give an empty string rather than an error, so callers can show the result directly.
 */
package com.ralnevio.documentreader.api.enums;

import android.content.Context;

import com.ralnevio.documentreader.api.ResourceIds;

public class DataGroupNames {
    // Data group ids from the ranges 1.., 101.. and 151.. share the same names
    public static String getDataGroupName(Context context, int dataGroup) {
        // Checked first because the final getString call needs a Context.
        if (context == null)
            return "";
        // Assigned only on a matched branch; the final else returns early, so strId is always set
        // before getString.
        int strId;
        // Every id matches at most one branch, so the branch order does not change the result.
        // Example: 103 and 153 both give strDG3, but 15 to 20 match only in their 1.. and 101..
        // forms, so 165 is not strDG15 and instead gives strEFSOD. Likewise 21 gives strEFSOD and
        // only 121 gives strDG21, 23 and 150 give strEFCOM, and 200 to 202, 300, 301, 600 and 700
        // each map to a single resource of their own.
        if (dataGroup == 1 ||
                dataGroup == 101 ||
                dataGroup == 151)
            strId = ResourceIds.strDG1;
        else if (dataGroup == 2 ||
                dataGroup == 102 ||
                dataGroup == 152)
            strId = ResourceIds.strDG2;
        else if (dataGroup == 3 ||
                dataGroup == 103 ||
                dataGroup == 153)
            strId = ResourceIds.strDG3;
        else if (dataGroup == 4 ||
                dataGroup == 104 ||
                dataGroup == 154)
            strId = ResourceIds.strDG4;
        else if (dataGroup == 5 ||
                dataGroup == 105 ||
                dataGroup == 155)
            strId = ResourceIds.strDG5;
        else if (dataGroup == 6 ||
                dataGroup == 106 ||
                dataGroup == 156)
            strId = ResourceIds.strDG6;
        else if (dataGroup == 7 ||
                dataGroup == 107 ||
                dataGroup == 157)
            strId = ResourceIds.strDG7;
        else if (dataGroup == 8 ||
                dataGroup == 108 ||
                dataGroup == 158)
            strId = ResourceIds.strDG8;
        else if (dataGroup == 9 ||
                dataGroup == 109 ||
                dataGroup == 159)
            strId = ResourceIds.strDG9;
        else if (dataGroup == 10 ||
                dataGroup == 110 ||
                dataGroup == 160)
            strId = ResourceIds.strDG10;
        else if (dataGroup == 11 ||
                dataGroup == 111 ||
                dataGroup == 161)
            strId = ResourceIds.strDG11;
        else if (dataGroup == 12 ||
                dataGroup == 112 ||
                dataGroup == 162)
            strId = ResourceIds.strDG12;
        else if (dataGroup == 13 ||
                dataGroup == 113 ||
                dataGroup == 163)
            strId = ResourceIds.strDG13;
        else if (dataGroup == 14 ||
                dataGroup == 114 ||
                dataGroup == 164)
            strId = ResourceIds.strDG14;
        else if (dataGroup == 15 ||
                dataGroup == 115)
            strId = ResourceIds.strDG15;
        else if (dataGroup == 16 ||
                dataGroup == 116)
            strId = ResourceIds.strDG16;
        else if (dataGroup == 17 ||
                dataGroup == 117)
            strId = ResourceIds.strDG17;
        else if (dataGroup == 18 ||
                dataGroup == 118)
            strId = ResourceIds.strDG18;
        else if (dataGroup == 19 ||
                dataGroup == 119)
            strId = ResourceIds.strDG19;
        else if (dataGroup == 20 ||
                dataGroup == 120)
            strId = ResourceIds.strDG20;
        else if (dataGroup == 121)
            strId = ResourceIds.strDG21;
        else if (dataGroup == 200)
            strId = ResourceIds.strEFCardAccess;
        else if (dataGroup == 201)
            strId = ResourceIds.strEFCardSecurity;
        else if (dataGroup == 202)
            strId = ResourceIds.strEFChipSecurity;
        else if (dataGroup == 21 ||
                dataGroup == 165)
            strId = ResourceIds.strEFSOD;
        else if (dataGroup == 22)
            strId = ResourceIds.strEFCVCA;
        else if (dataGroup == 23 ||
                dataGroup == 150)
            strId = ResourceIds.strEFCOM;
        else if (dataGroup == 300)
            strId = ResourceIds.strMifareData;
        else if (dataGroup == 301)
            strId = ResourceIds.strMifareValidity;
        else if (dataGroup == 700)
            strId = ResourceIds.strDFTAppDirectory;
        else if (dataGroup == 600)
            strId = ResourceIds.strDFTCertificate;
        else
            return "";
        // The resource is looked up through the Context, so the text comes from whatever strings
        // the app provides for its current configuration.
        return context.getString(strId);
    }

}
