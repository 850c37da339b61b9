package app.verification;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.data.Gender;

import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.Image;

/**
 * Several utilities for the document classes.
 */
public final class DocumentUtils {

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    /**
     * Makes a name ready for printing on a document.
     *
     * @param mrzName name
     * @return name ready for printing
     */
    public static String mrzToName(String mrzName) {
        // A null name gives null, unlike getCountryName, which gives an empty string for null.
        if (mrzName == null) {
            return null;
        }
        // Example: "SMITH<<JOHN<PAUL<<<" becomes "SMITH, JOHN PAUL". The trim comes before the
        // comma step, so trailing filler cannot turn into a comma.
        String spaceName = mrzName.replace("<", " ");
        String trimmedName = spaceName.trim();
        // Only the double space left by a "<<" separator becomes ", ". Single spaces between given
        // names stay as they are.
        String commaName = trimmedName.replace("  ", ", ");
        return commaName.trim();
    }

    /**
     * Joins two names.
     *
     * @param primaryIdentifier surname
     * @param secondaryIdentifier given names
     * @return joint name
     */
    public static String joinName(
            String primaryIdentifier, String secondaryIdentifier) {
        // String concatenation writes a null part as the text "null".
        return primaryIdentifier + ", " + secondaryIdentifier;
    }

    /**
     * Converts a date from MRZ format to a human-readable format, rolling back
     * the year to within a normal human lifetime.
     *
     * @param mrzDate MRZ date
     * @param recentDate recent date
     * @param format optional Java date format to use in output
     * @return date in human-readable format
     */
    public static String convertMrzDate(String mrzDate, Date recentDate,
            String format) {
        try {
            // Two-digit years land in the 100 years that start at recentDate, so the parsed date
            // is usually after it, and rollBackCentury then moves it back. Example: with
            // recentDate in 2024, "850312" first parses to 2085 and comes out as 1985.
            SimpleDateFormat yyMMdd = new SimpleDateFormat("yyMMdd");
            yyMMdd.set2DigitYearStart(recentDate);

            // A null or invalid output pattern throws here and ends in the outer catch, which
            // returns mrzDate unchanged.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);

            Date date;
            try {
                date = yyMMdd.parse(mrzDate);
            } catch (ParseException ex) {
                LOGGER.log(Level.WARNING, "Parse exception in date", ex);
                // Probably parsing the date failed because of missing month or
                // missing day or missing month and day.
                // We continue by handling parse errors.
                return formatPartialDate(mrzDate, recentDate, yyMMdd, dateFormat);
            }
            return dateFormat.format(rollBackCentury(date, recentDate));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception", ex);
            LOGGER.warning("Returning input date, probably wrong format");
            return mrzDate;
        }
    }

    /**
     * Formats an ICAO date of birth, advancing the century so that it stays
     * after a lower bound date.
     *
     * @param mrzDate date of birth
     * @param recentDate today
     * @param secondaryIdentifier lower bound date, in the output format
     * @param format output format
     * @return date in output format
     */
    public static String formatBirthDate(String mrzDate, Date recentDate,
            String secondaryIdentifier, String format) {
        try {
            Calendar cal = Calendar.getInstance();

            // No two-digit year start is set here, so yy uses the SimpleDateFormat default window
            // of 80 years before to 20 years after now.
            SimpleDateFormat yyMMdd = new SimpleDateFormat("yyMMdd");
            Date parsedDate = yyMMdd.parse(mrzDate);

            SimpleDateFormat formatter = new SimpleDateFormat(format);

            cal.setTime(recentDate);
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 100);

            formatter.set2DigitYearStart(recentDate);

            // Formatting and then parsing with the output format drops any field that format
            // lacks, so the comparison below works at the output's precision.
            Date recentBirthDate = formatter.parse(formatter.format(parsedDate));

            // format must be able to parse "01.01.2000", as dd.MM.yyyy does. Otherwise this throws
            // and the method returns mrzDate.
            Date lowerBound = formatter.parse("01.01.2000");
            try {
                // If secondaryIdentifier is not a date in the output format, the default bound is
                // kept and the failure is logged only at FINEST.
                lowerBound = formatter.parse(secondaryIdentifier);
            } catch (ParseException ex) {
                LOGGER.log(Level.FINEST,
                        "Failed to parse date of birth, falling back to lower bound date "
                        + lowerBound, ex);
            }
            // Example: a birth date parsed as 1905 with a lower bound of 01.01.2000 moves forward
            // to 2005.
            Date bestDate = advanceCentury(recentBirthDate, lowerBound);
            return formatter.format(bestDate);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception", ex);
            LOGGER.warning("Returning input date, probably wrong format");
            return mrzDate;
        }
    }

    /**
     * Formats a potentially partial date.
     *
     * @param mrzDate the date
     * @param recentDate the date
     * @param yyMMdd date format
     * @param dateFormat date format
     * @return formatted date
     */
    public static String formatPartialDate(String mrzDate, Date recentDate,
            SimpleDateFormat yyMMdd, SimpleDateFormat dateFormat) {
        try {
            // Only YY<<<< and YYMM<< are handled. Null or any other form throws
            // IllegalArgumentException, which this method does not catch.
            if (mrzDate == null
                    || (!mrzDate.matches("[0-9]{2}<<<<")
                    && !mrzDate.matches("[0-9]{4}<<"))) {
                throw new IllegalArgumentException(
                        "Unsupported incomplete date format");
            }

            String year00 = mrzDate.substring(0, 2);
            Calendar cal = Calendar.getInstance();

            // Format of mrzDate = YY<<<<
            if (mrzDate.matches("[0-9]{2}<<<<")) {
                // The month and day 01 are there only so that yyMMdd can parse. Example: "85<<<<"
                // with recentDate in 2024 gives "00.00.1985".
                Date parsedDate = yyMMdd.parse(year00 + "0101");
                cal.setTime(rollBackCentury(parsedDate, recentDate));
                return "00.00." + String.format("%04d", cal.get(Calendar.YEAR));
            }

            // Format of mrzDate = YYMM<<
            if (mrzDate.matches("[0-9]{4}<<")) {
                String month = mrzDate.substring(2, 4);
                // Example: "8503<<" gives "00.03.1985". With the lenient yyMMdd from
                // convertMrzDate, a month of 13 rolls into January of the next year instead of
                // failing.
                Date parsedDate = yyMMdd.parse(year00 + month + "01");
                cal.setTime(rollBackCentury(parsedDate, recentDate));
                // Calendar months count from 0, hence the + 1.
                return "00." + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "."
                        + String.format("%04d", cal.get(Calendar.YEAR));
            }
            throw new IllegalArgumentException(
                    "Unsupported incomplete date format");
        } catch (ParseException ex) {
            LOGGER.log(Level.WARNING, "Returning input date, probably wrong format", ex);
            return mrzDate;
        }
    }

    /**
     * Just yet another date formatting util. Unfortunately you can't do
     * something like format(date, DateFormat.LONG).
     *
     * @param date date
     * @param formatter date formatter
     * @param orDefault text to return in case of an exception
     * @return date as string, or the default in case of an exception
     */
    public static String formatDate(Date date, DateFormat formatter, String orDefault) {
        // Any exception from the formatter is logged and gives orDefault; nothing is rethrown.
        try {
            return formatter.format(date);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception", ex);
            LOGGER.warning("Returning input date, probably wrong format");
            return orDefault;
        }
    }

    /**
     * Wind the century back until the date is not after recentDate.
     *
     * @param date a date
     * @param recentDate the date to go back from
     * @return updated date
     */
    private static Date rollBackCentury(Date date, Date recentDate) {
        // Each step subtracts 100 years, so the loop ends. A date that is not after recentDate
        // comes back unchanged.
        Date bestDate = date;
        Calendar cal = Calendar.getInstance();
        while (bestDate.after(recentDate)) {
            cal.setTime(bestDate);
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 100);
            bestDate = cal.getTime();
        }
        return bestDate;
    }

    /**
     * Advances the century so that it remains after a lower bound date.
     *
     * @param date the date
     * @param lowerBound lower bound date
     * @return advance date
     */
    private static Date advanceCentury(Date date, Date lowerBound) {
        // This mirrors rollBackCentury: the result is never before lowerBound, and a date already
        // at or after it is returned as is.
        Date bestDate = date;
        Calendar cal = Calendar.getInstance();
        while (bestDate.before(lowerBound)) {
            cal.setTime(bestDate);
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 100);
            bestDate = cal.getTime();
        }
        return bestDate;
    }

    /**
     * Extracts the face images from a face info.
     *
     * There should be only one image, but there can be more.
     *
     * @param faceInfo the face info holding the face image infos
     * @param withSignature passed on to each face image
     * @return the face images
     */
    public static List<FaceImage> extractFaceImages(org.jmrtd.lds.iso19794.FaceInfo faceInfo, boolean withSignature) {
        @SuppressWarnings("unchecked")
        List<org.jmrtd.lds.iso19794.FaceImageInfo> faceImageInfos = faceInfo.getFaceImageInfos();
        // The result is never null: a null or empty info list gives an empty list.
        List<FaceImage> faceImages = new ArrayList<>(faceImageInfos == null ? 0 : faceImageInfos.size());
        if (faceImageInfos == null || faceImageInfos.isEmpty()) {
            LOGGER.info("No face image infos in face info");
        } else {
            if (faceImageInfos.size() != 1) {
                LOGGER.info("Found " + faceImageInfos.size() + " face image infos in face info");
            }
            for (org.jmrtd.lds.iso19794.FaceImageInfo faceImageInfo : faceImageInfos) {
                // An entry that fails with IOException is logged and left out, so the result can
                // be shorter than the info list. Other exceptions propagate.
                try {
                    faceImages.add(toFaceImage(faceImageInfo, withSignature));
                } catch (IOException ex) {
                    LOGGER.log(Level.WARNING, "Error interpreting face image info", ex);
                }
            }
        }
        return faceImages;
    }

    /**
     * Extracts the values from the data group value holders.
     *
     * @param dataGroups A map from data group numbers to data group bytes.
     * @return A map from data group numbers to bytes.
     */
    public static Map<Integer, byte[]> extractDataGroupValues(Map<Integer, ValueHolder<Object>> dataGroups) {
        if (dataGroups == null) {
            return null;
        }

        // TreeMap keeps data groups in ascending number order. Entries with a null holder are left
        // out.
        Map<Integer, byte[]> result = new TreeMap<>();
        for (Map.Entry<Integer, ValueHolder<Object>> entry : dataGroups.entrySet()) {
            int dataGroup = entry.getKey();
            ValueHolder<Object> valueHolder = entry.getValue();
            if (valueHolder != null) {
                result.put(dataGroup, valueHolder.getBytes());
            }
        }

        return result;
    }

    /**
     * Interprets some of the bytes as a face image.
     *
     * @param faceImageInfo The bytes of the face image with some metadata.
     * @param withSignature passed on to the face image
     *
     * @return the face image
     * @throws java.io.IOException On stream errors.
     */
    public static FaceImage toFaceImage(org.jmrtd.lds.iso19794.FaceImageInfo faceImageInfo, boolean withSignature) throws IOException {
        DataInputStream in = null;
        try {
            // readFully reads exactly this many bytes and throws EOFException, an IOException, if
            // the stream ends first.
            byte[] imageBytes = new byte[faceImageInfo.getImageLength()];
            in = new DataInputStream(faceImageInfo.getImageInputStream());
            in.readFully(imageBytes);
            // The codes are used as enum ordinals, so these enums must keep their declaration
            // order. A code outside the range throws ArrayIndexOutOfBoundsException, which is not
            // an IOException.
            Image.ImageDataType imageDataType = Image.ImageDataType.values()[faceImageInfo.getImageDataType()];
            Image.ImageColorSpace imageColorSpace = Image.ImageColorSpace.values()[faceImageInfo.getColorSpace()];
            FaceImage.SourceType sourceType = FaceImage.SourceType.values()[faceImageInfo.getSourceType()];
            // The image is handed over as an in-memory copy, so it stays readable after the source
            // stream is closed below.
            return new FaceImage(faceImageInfo.getWidth(), faceImageInfo.getHeight(),
                    imageDataType, imageColorSpace, sourceType, new ByteArrayInputStream(imageBytes), withSignature);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Converts a Gender to an simpler ICAO gender value.
     *
     * @param g gender
     * @return simpler gender
     */
    public static ICAODocumentContent.Gender toIcaoGender(Gender g) {
        // Switching on a null Gender throws NullPointerException. Any constant other than the
        // three listed maps to UNKNOWN.
        switch (g) {
            case FEMALE:
                return ICAODocumentContent.Gender.FEMALE;
            case MALE:
                return ICAODocumentContent.Gender.MALE;
            case UNSPECIFIED:
                return ICAODocumentContent.Gender.UNSPECIFIED;
            default:
                return ICAODocumentContent.Gender.UNKNOWN;
        }
    }

    /**
     * Looks up the name for the given code.
     *
     * @param mrz the code to look up
     * @return the name, or the input if none is found
     */
    public static String getCountryName(String mrz) {
        // Null gives an empty string. A parse exception, a null result or a missing name all
        // return the input as is.
        if (mrz == null) {
            return "";
        }
        net.sf.scuba.data.Country country;
        try {
            country = org.jmrtd.lds.icao.ICAOCountry.getInstance(mrz);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unexpected exception", ex);
            return mrz;
        }

        if (country == null) {
            return mrz;
        } else {
            String countryName = country.getName();
            if (countryName != null) {
                return countryName;
            } else {
                return mrz;
            }
        }
    }

    /**
     * Formats a full name from its components.
     *
     * @param primaryIdentifier primary identifier
     * @param secondaryIdentifier secondary identifier
     * @return full name
     */
    public static String formatFullName(String primaryIdentifier, String secondaryIdentifier) {
        // Each part goes through mrzToName first, so a null part ends up as the text "null".
        return mrzToName(primaryIdentifier) + ", " + mrzToName(secondaryIdentifier);
    }

    /**
     * Looks up the nationality for the given code, falling back to the name.
     *
     * @param mrz the code to look up
     * @return The nationality, or the name, or the input if neither is found.
     */
    public static String getNationalityOrName(String mrz) {
        // Tries the nationality first, then the country name, then returns the input.
        if (mrz == null) {
            return "";
        }
        net.sf.scuba.data.Country country;
        try {
            country = org.jmrtd.lds.icao.ICAOCountry.getInstance(mrz);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unexpected exception", ex);
            return mrz;
        }

        if (country == null) {
            return mrz;
        } else {
            String nationality = country.getNationality();
            if (nationality != null) {
                return nationality;
            }
        }
        String countryName = country.getName();
        if (countryName != null) {
            return countryName;
        } else {
            return mrz;
        }
    }

    /**
     * Reorders the DDMMYYYY fields to YYYYMMDD.
     *
     * @param expirationDate expiration date
     * @return reordered date
     */
    public static String reorderDateFields(String expirationDate) {
        // Only the length is checked, not the digits. Example: "01022030" becomes "20300201". Null
        // or any other length is returned unchanged.
        if (expirationDate != null && expirationDate.length() == 8) {
            String dayString = expirationDate.substring(0, 2);
            String monthString = expirationDate.substring(2, 4);
            String yearString = expirationDate.substring(4, 8);
            return yearString + monthString + dayString;
        }
        LOGGER.warning("Unexpected date format");
        return expirationDate;
    }

    /**
     * Converts a name to MRZ format.
     *
     * @param inputString string to convert
     * @return string in MRZ format
     */
    public static String toMrzFormat(String inputString) {
        if (inputString == null) {
            return null;
        }
        // The trim comes before spaces become "<", so no filler is added at the ends. Example:
        // "Smith, John Paul" gives "SMITH<<JOHN<PAUL".
        String s = inputString.toUpperCase();
        s = s.replace(", ", "  ").trim();
        s = s.replace(" ", "<");
        return s;
    }
}
