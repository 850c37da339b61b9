package nl.galtatia.nfcjmrtd.NFCLocation;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import nl.galtatia.nfcjmrtd.NFCLocation.NFCLocationManager.DocumentLocation;

import org.jmrtd.lds.icao.ICAOCountry;

// Helper class to handle document information
class DocumentLocationHelper {
    // Function that returns the NFC location of the provided document code, issuing country, expiry date and birth date
    static NFCLocationManager.DocumentLocation lookupDocumentLocation( Context context, String documentCode, String issuingCountry, String expiryDate, String birthDate) {
        // Validate input data
        documentCode = normalizeDocumentCode(documentCode);
        issuingCountry = normalizeIssuingCountry(issuingCountry);

        // Lookup depending on document code (first letter is enough)
        if (documentCode != null) {
            // normalizeDocumentCode guarantees exactly two characters, so the pattern tests the
            // first letter and "." takes the second.
            if (documentCode.matches("^[ACIV].")) {
                // Known NFC Location for ID cards
                return NFCLocationManager.DocumentLocation.ID_CARD;
            }
            if (documentCode.matches("^[D].")) {
                // Known NFC Location for EDL
                return NFCLocationManager.DocumentLocation.EDL;
            }
            // Only passports read the encrypted asset; a missing asset or unknown country gives
            // the default.
            if (documentCode.matches("^[P].")) {
                byte[] data = readDataJson(context);
                if (issuingCountry != null && data != null) {
                    // Known NFC Location for passports, if valid details are provided or available
                    return lookupEncryptedLocation(data, issuingCountry, expiryDate, birthDate);
                }
            }
        }

        // Otherwise use the most common location
        return NFCLocationManager.DocumentLocation.PASSPORT_FRONT_MIDDLE;
    }
    // Function that parses a date (YYMMDD or YYYYMMDD) to Calendar data
    static Calendar parseDate(String date) {
        // Two-digit years use SimpleDateFormat's century rule (within 80 years before and 20 after
        // now). Parsing is lenient, so an out-of-range month or day rolls over. Other lengths
        // return null.
        if (date != null) {
            try {
                Calendar value = Calendar.getInstance();
                if (date.length() == 6) {
                    SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
                    value.setTime(format.parse(date));
                    return value;

                } else if (date.length() == 8) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    value.setTime(format.parse(date));
                    return value;
                }
            }
            catch(ParseException e) {
                Log.d("DocumentNFCLocationHelp","Unable to parse string to date: " + date);
            }
        }
        return null;
    }
    // Calculates the 'difference' between two dates in years
    private static int yearsBetween(Calendar val1, Calendar val2) {
        // Counts whole years from val1 to val2; starting at -1 makes equal dates give 0 and val1
        // after val2 give -1. Example: 2000-05-10 to 2018-05-09 gives 17, to 2018-05-10 gives 18.
        int i = -1;
        Calendar c = (Calendar) val1.clone();
        while (!c.after(val2)) {
            i++;
            c.add(Calendar.YEAR, 1);
        }
        return i;
    }
    // Function to find the issue date from the validity rules, matching the validity period and the age on issuance
    static Calendar findValidityDate(Calendar birthDate, Calendar expiryDate, ValidityRule[] validData) {
        if (expiryDate == null || birthDate == null || validData == null) {
            return null;
        }
        for(ValidityRule value : validData) {
            // The issue date is estimated as the day after expiry, minus maxValidity years.
            // Example: expiry 2030-03-15 with maxValidity 10 gives 2020-03-16.
            Calendar issueDate = Calendar.getInstance();

            issueDate.set(Calendar.YEAR, expiryDate.get(Calendar.YEAR) - value.maxValidity);
            issueDate.set(Calendar.MONTH, expiryDate.get(Calendar.MONTH));
            issueDate.set(Calendar.DAY_OF_MONTH, expiryDate.get(Calendar.DAY_OF_MONTH));
            issueDate.add(Calendar.DATE, 1);
            issueDate.set(Calendar.HOUR_OF_DAY, expiryDate.get(Calendar.HOUR_OF_DAY));
            issueDate.set(Calendar.MINUTE, expiryDate.get(Calendar.MINUTE));
            issueDate.set(Calendar.SECOND, expiryDate.get(Calendar.SECOND));
            issueDate.set(Calendar.MILLISECOND, expiryDate.get(Calendar.MILLISECOND));

            int age = yearsBetween(birthDate, issueDate);

            // Rules are tried in array order and the first whose inclusive age range holds the age
            // wins; an issue date before birth skips the rule.
            if (age < 0) {
                continue;
            }

            if (age >= value.minAge && age <= value.maxAge) {
                return issueDate;
            }
        }
        return null;
    }
    // Function to decrypt the byte array data in the data.json file
    static NFCLocationManager.DocumentLocation lookupEncryptedLocation(byte[] encryptedData, String fixedClientIdCountry, String expiryDate, String birthDate) {
        // Parse the expiry and birth date
        expiryDate = normalizeDate(expiryDate);
        birthDate = normalizeDate(birthDate);
        // Parse the query key into a hash
        byte[] hashedQueryKey = LocationUtils.sha256Hash(LocationUtils.queryKey);
        if(hashedQueryKey != null) {
            // Decrypt the stored data
            byte[] data = LocationUtils.decryptAes(encryptedData, hashedQueryKey);
            if(data != null) {
                // Parse the data into config objects
                IssuingCountry[] countries = IssuingCountry.parseCountryConfigs(data);
                // Find the location ID that the data bundle contains for this issuing country, birthday and expiry date
                DocumentLocation location = resolveDocumentLocation( countries, fixedClientIdCountry, expiryDate, birthDate);
                if (location != null) {
                    return location;
                }
            }
        }
        return NFCLocationManager.DocumentLocation.PASSPORT_FRONT_MIDDLE;
    }
    // Function that retrieves document location info from the data object, parses dates and returns the most likely location
    static DocumentLocation resolveDocumentLocation(IssuingCountry[] countries, String fixedClientIdCountry, String expiryDate, String birthDate) {
        IssuingCountry country = findCountryConfig(countries, fixedClientIdCountry);
        if (country != null) {
            // A single version is returned without checking dates. Otherwise versions are tried in
            // order, and an empty list returns null, so the caller falls back.
            if (country.versions.length != 1) {
                Calendar expiry = parseDate(expiryDate);
                Calendar birth = parseDate(birthDate);
                for (VersionRule version : country.versions) {
                    if (version.firstIssuedDate != null || version.invalidDate != null) {
                        Calendar issueDate = findValidityDate(birth, expiry, version.validityRules);
                        if (issueDate == null) {
                            continue;
                        }
                        if (version.invalidDate != null) {
                            Calendar invalidDate = parseDate(version.invalidDate);
                            // Both bounds are inclusive: an issue date equal to invalidDate or to
                            // firstIssuedDate still matches.
                            if (issueDate.after(invalidDate)) {
                                continue;
                            }
                        }
                        if (version.firstIssuedDate != null) {
                            Calendar earliestIssueDate = parseDate(version.firstIssuedDate);
                            if (!issueDate.after(earliestIssueDate) && !issueDate.equals(earliestIssueDate)) {
                                continue;
                            }
                        }
                    }
                    // valueOf throws IllegalArgumentException if the string names no
                    // DocumentLocation constant; nothing here catches it.
                    return DocumentLocation.valueOf(version.location);
                }
            } else {
                return DocumentLocation.valueOf(country.versions[0].location);
            }
        }
        return null;
    }
    // Function that finds the configuration of the given issuing country
    static IssuingCountry findCountryConfig(IssuingCountry[] countries, String fixedClientIdCountry) {
        // This is an exact, case-sensitive match on the normalized code, and the first match wins.
        for (IssuingCountry country : countries) {
            if (country.issuingCountry.equals(fixedClientIdCountry)) {
                return country;
            }
        }
        return null;
    }
    // Function that validates and cleans the document code for processing
    private static String normalizeDocumentCode(String documentCode) {
        if (documentCode != null) {
            String upperCode = documentCode.toUpperCase();
            // Accepts a known type letter followed by a digit, a letter or the filler "<".
            // Example: "p<" becomes "P<".
            if (upperCode.length() == 2 && upperCode.matches("^[ACDIPV][0-9A-Z<]")) {
                return upperCode;
            } else {
                Log.d("DocumentNFCLocationHelp","Invalid document code: " + documentCode);
                return null;
            }
        }
        return documentCode;
    }
    // Function that validates and cleans the issuing country for processing
    private static String normalizeIssuingCountry(String issuingCountry) {
        if (issuingCountry != null) {
            String upperCountry = issuingCountry.toUpperCase();
            // A length other than three, or a code rejected by ICAOCountry.getInstance, gives null. An
            // accepted code is replaced by what toAlpha3Code returns.
            if (upperCountry.length() == 3) {
                try {
                    net.sf.scuba.data.Country issuingCountryCaps = ICAOCountry.getInstance(upperCountry);
                    issuingCountry = issuingCountryCaps.toAlpha3Code();
                } catch (IllegalArgumentException e) {
                    Log.d("DocumentNFCLocationHelp","Unknown issuing country alpha 3 code: " + issuingCountry);
                    issuingCountry = null;
                }
            } else {
                Log.d("DocumentNFCLocationHelp","Invalid issuing country alpha 3 code length: " + issuingCountry);
                issuingCountry = null;
            }
        }
        return issuingCountry;
    }
    // Function that validates and cleans the document date for processing
    private static String normalizeDate(String date) {
        if (date != null) {
            String upperDate = date.toUpperCase();
            // Only all-digit strings of length 6 or 8 that parseDate accepts pass. The input is
            // returned unchanged.
            if ((upperDate.length() == 6 && upperDate.matches("^[0-9]{6}$")) || (upperDate.length() == 8 && upperDate.matches("^[0-9]{8}$"))) {
                if ( parseDate(date) != null ){
                    return date;
                }
            }
        }
        Log.d("DocumentNFCLocationHelp","Invalid date: " + date);
        return null;
    }
    // Reader that returns the byte array from a file
    static byte[] readDataJson(Context context) {
        InputStream is = null;
        try
        {
            is = context.getAssets().open("data.json");
            // Returns null when the asset cannot be opened or read; the stream is closed in every
            // case.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return buffer;
        }
        catch (IOException e)
        {
            Log.d("DocumentNFCLocationHelp","Error reading file: " + e);
            return null;
        }
        finally {
            if(is != null) {
                try {
                    is.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                    Log.d("DocumentNFCLocationHelp", "Error closing stream: " + e);
                }
            }
        }
    }
}
