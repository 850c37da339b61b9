/*
 * Maps a screen index to a readable screen name, matching the indexes other fragments pass to
 * navigateTo, such as 18 for NFC explanation and 22 for Selfie explanation. Known indexes run from
 * 0 to 27, and any other value gives an empty string.
 */
package com.fenrotec.VerifyID;

/**
 * Purpose: Provides individual screen name according to given screen indexes.
 */

public class ScreenTitles {
    /**
     * A stateless static lookup; adding a screen means adding a case here with the same index the
     * navigation uses.
     */
    public static String getScreenName(int screen) {
        switch (screen) {
            case 0:
                return "Terms of service";

            case 1:
                return "Document selection";

            case 2:
                return "EEA Document selection";

            case 3:
                return "Passport MRZ scan explanation";

            case 4:
                return "EEA MRZ instruction";

            case 5:
                return "EEA No MRZ";

            case 6:
                return "EEA Chip instruction";

            case 7:
                return "EEA post you card";

            case 8:
                return "NoEEA document selection";

            case 9:
                return "Residence selection";

            case 10:
                return "Residence not eligible";

            case 11:
                return "ID card instruction";

            case 12:
                return "ID card mrz side explanation";

            case 13:
                return "ID card non mrz side explanation";

            case 14:
                return "Confirm information";

            case 15:
                return "Contact email";

            case 16:
                return "Contact phone";

            case 17:
                return "Pin";

            case 18:
                return "NFC explanation";

            case 19:
                return "NFC error";

            case 20:
                return "Liveness explanation";

            case 21:
                return "Liveness retry";

            case 22:
                return "Selfie explanation";

            case 23:
                return "Selfie retry";

            case 24:
                return "Selfie review";

            case 25:
                return "Summary";

            case 26:
                return "Finish";

            case 27:
                return "Throttling";

            // Negative indexes and those of 28 and above return an empty string rather than
            // throwing, so callers must handle a blank name.
            default:
                return "";
        }
    }
}
