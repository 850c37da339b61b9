/*
 * Shared helpers, reached through one lazily created instance, that cover strict UTC date parsing,
 * joining values into text while dropping nulls and empty strings, collecting longs and integers,
 * building exception log records, a weighted modulus-11 check-digit test and profiling a string's
 * character content. Most of them return OptionalValue, OptionalBool or IntOptional and come back
 * empty, not throwing, when input is null, empty or unparsable. Profiling hands the per-code-point
 * tests to the TextChecker given at construction and fills a StringCharacteristics record with the
 * answers. Every text-joining overload ends in joinArray, which filters through nonEmptyStrings.
 * The static initializer builds the unmodifiable lookup sets from their arrays.
 */
package app.convert;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import net.sf.scuba.data.Gender;

import nl.galtatia.logging.data.ExceptionLogItem2;
import nl.galtatia.logging.data.StringCharacteristics;
import nl.galtatia.mrtd.model.ExceptionLogItem;
import nl.galtatia.mrtd.util.LogTextUtil;

public class FieldUtil {
   /**
    * Dates here are read, built and formatted in UTC, so results do not depend on the host's
    * default zone.
    */
   static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
   /**
    * Holds a single null; toLongArray passes it to removeAll to strip nulls before unboxing.
    */
   static final Collection<Long> NULL_LIST;
   private static final org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor[] EYE_COLORS;
   private static final Gender[] GENDERS;
   private static final int[] CODES;
   /**
    * Unmodifiable sets filled from CODES, EYE_COLORS and GENDERS by the static initializer, for
    * membership tests.
    */
   static final Set<Integer> CODE_SET;
   static final Set<org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor> EYE_COLOR_SET;
   static final Set<Gender> GENDER_SET;
   /**
    * Supplies the per-code-point tests that fillCharacteristics records.
    */
   private final TextChecker textChecker;

   /**
    * Calendar field 1 is Calendar.YEAR; the millisecond time is read in UTC, so an instant near
    * midnight gets its UTC year.
    */
   private int yearOf(long time) {
      Calendar c = this.newCalendar();
      c.setTimeInMillis(time);
      return c.get(1);
   }

   FieldUtil(TextChecker textChecker) {
      this.textChecker = textChecker;
   }

   public static FieldUtil getInstance() {
      return FieldUtil.InstanceHolder.INSTANCE;
   }

   /**
    * Both the calendar and the format are non-lenient, so a day such as 31 in a month of 30 days
    * makes parse throw and yields empty instead of rolling into the next month. A new
    * SimpleDateFormat is built per call because instances are mutable and not thread-safe.
    */
   OptionalValue<Calendar> parseDate(String dateString, String pattern) {
      if (dateString == null) {
         return OptionalValue.empty();
      } else {
         Calendar c = this.newCalendar();
         c.setLenient(false);
         SimpleDateFormat dateFmt = new SimpleDateFormat(pattern);
         dateFmt.setTimeZone(UTC_ZONE);
         dateFmt.setLenient(false);

         try {
            c.setTime(dateFmt.parse(dateString));
            return OptionalValue.of(c);
         } catch (ParseException e) {
            return OptionalValue.empty();
         }
      }
   }

   <T> OptionalValue<String> join(String separator, Collection<T> values) {
      // A null separator throws, while null or empty values yield empty; otherwise the array goes
      // through the Object varargs overload to joinArray.
      if (separator == null) {
         throw new NullPointerException("Separator should not be null");
      } else if (values == null) {
         return OptionalValue.empty();
      } else {
         return values.isEmpty() ? OptionalValue.empty() : this.join(separator, values.toArray());
      }
   }

   /**
    * Each int becomes its decimal text and the list is joined via the Collection overload; for
    * example separator "-" with 1, 2, 3 gives "1-2-3".
    */
   OptionalValue<String> join(String separator, int... values) {
      if (values == null) {
         return OptionalValue.empty();
      } else if (values.length == 0) {
         return OptionalValue.empty();
      } else {
         List<String> result = new ArrayList(values.length);
         int[] valueArray = values;
         int count = values.length;

         for(int index = 0; index < count; ++index) {
            int i = valueArray[index];
            result.add(Integer.toString(i));
         }

         return this.join(separator, result);
      }
   }

   /**
    * A String[] argument binds to the String overload below, any other array to this one; both end
    * in joinArray.
    */
   OptionalValue<String> join(String separator, Object... strings) {
      return this.joinArray(separator, strings);
   }

   OptionalValue<String> join(String separator, String... strings) {
      return this.joinArray(separator, strings);
   }

   /**
    * Returns empty for a null exception. Source and message pass through LogTextUtil.sanitize,
    * while the level is stored as given, even when null.
    */
   OptionalValue<ExceptionLogItem2> createLogEntry(Throwable exception, String source, Level level) {
      if (exception == null) {
         return OptionalValue.empty();
      } else {
         ExceptionLogItem2 logItem = new ExceptionLogItem2();
         logItem.setTimestamp(System.currentTimeMillis());
         logItem.setCategory(LogTextUtil.getInstance().sanitize(source));
         logItem.setMessage(LogTextUtil.getInstance().sanitize(exception.getMessage()));
         logItem.setLevel(level);
         logItem.setStackTrace(LogTextUtil.getInstance().stackTrace(exception, 8192));
         return OptionalValue.of(logItem);
      }
   }

   <T> OptionalValue<String> join(Collection<T> values) {
      // Joins with the default separator ", "; an empty collection still ends as empty through
      // joinArray.
      return values == null ? OptionalValue.empty() : this.join(", ", values.toArray());
   }

   /**
    * Appends the non-null elements of toCheck to the caller's result list, sorts the whole list
    * including anything it already held, and returns that same list. Example: toCheck [3, null, 1]
    * into an empty list gives [1, 3]. Empty comes back for null or empty toCheck, a null result,
    * or a result still empty afterwards, as when toCheck holds only nulls.
    */
   OptionalValue<List<Integer>> sortedNonNull(Collection<Integer> toCheck, List<Integer> result) {
      if (toCheck == null) {
         return OptionalValue.empty();
      } else if (toCheck.isEmpty()) {
         return OptionalValue.empty();
      } else if (result == null) {
         return OptionalValue.empty();
      } else {
         Iterator iterator = toCheck.iterator();

         while(iterator.hasNext()) {
            Integer i = (Integer)iterator.next();
            if (i != null) {
               result.add(i);
            }
         }

         if (result.isEmpty()) {
            return OptionalValue.empty();
         } else {
            Collections.sort(result);
            return OptionalValue.of(result);
         }
      }
   }

   OptionalValue<String> join(int... values) {
      return this.join(", ", values);
   }

   /**
    * Keeps the toString of each non-null element unless it is an empty string; whitespace-only
    * text is kept. Example: "a", null, "", 7 gives ["a", "7"]. Empty comes back when nothing
    * survives.
    */
   OptionalValue<List<String>> nonEmptyStrings(Object... values) {
      if (values == null) {
         return OptionalValue.empty();
      } else if (values.length == 0) {
         return OptionalValue.empty();
      } else {
         List<String> nonEmpty = new ArrayList();
         Object[] valueArray = values;
         int count = values.length;

         for(int index = 0; index < count; ++index) {
            Object o = valueArray[index];
            if (o != null) {
               String s = o.toString();
               if (s != null && !s.isEmpty()) {
                  nonEmpty.add(s);
               }
            }
         }

         if (nonEmpty.isEmpty()) {
            return OptionalValue.empty();
         } else {
            return OptionalValue.of(nonEmpty);
         }
      }
   }

   OptionalBool checkFields(org.jmrtd.lds.icao.MRZInfo storedDg11) {
      // Compares getNationality with getIssuingState of the given MRZInfo; empty for a null
      // argument or when either value is null.
      return storedDg11 == null ? OptionalBool.empty() : this.matches(storedDg11.getNationality(), storedDg11.getIssuingState());
   }

   IntOptional toYear(Date date) {
      return date == null ? IntOptional.empty() : IntOptional.of(this.yearOf(date.getTime()));
   }

   <T> String toDisplayString(T x) {
      // Null becomes the marker <<NULL>>; any other value uses its toString.
      return Objects.toString(x, "<<NULL>>");
   }

   Calendar newCalendar() {
      return Calendar.getInstance(UTC_ZONE);
   }

   /**
    * Overload resolution sends a String argument here rather than to characteristicsOf(Object), so
    * callers get the full profile.
    */
   StringCharacteristics characteristicsOf(String text) {
      StringCharacteristics result = new StringCharacteristics();
      return this.fillCharacteristics(text, result);
   }

   /**
    * The present flag means non-null and non-empty, so whitespace-only text counts as present. If
    * TextChecker cannot turn the text into code points, only that flag is set and the rest keep
    * their defaults. Count is text.length(), counting UTF-16 units, so one character outside the
    * Basic Multilingual Plane counts 2.
    */
   StringCharacteristics fillCharacteristics(String text, StringCharacteristics result) {
      if (result == null) {
         throw new NullPointerException("Provided StringCharacteristics should not be null");
      } else {
         boolean nonEmpty = !this.isBlank(text);
         result.setPresent(nonEmpty);
         if (text != null) {
            OptionalValue<int[]> oCodepoints = this.textChecker.toCodePointArray(text);
            if (!oCodepoints.isPresent()) {
               return result;
            }

            int[] codepoints = (int[])oCodepoints.get();
            result.setAllUpperLowerCaseAZ(this.textChecker.isValidLetters(codepoints, true).getValue());
            result.setAllMRZ(this.textChecker.isMrzDigits(codepoints).getValue());
            result.setContainsWhitespace(this.textChecker.containsWhitespace(codepoints).getValue());
            result.setAllAlphaNummeric(this.textChecker.isAlphanumeric(codepoints, true).getValue());
            result.setAllLetterCharactersAreUpperCase(allLettersUpper(codepoints));
            result.setAllDefinedCodePoints(this.textChecker.allDefined(codepoints).getValue());
            result.setContainsMRZFiller(this.textChecker.hasFiller(codepoints).getValue());
            result.setCount(text.length());
            // Block and script names are joined with commas; an absent array maps to null through
            // joinArray's empty result.
            result.setUnicodeBlocks((String)this.join(",", (String[])this.textChecker.unicodeBlocks(codepoints).orElseNull()).orElseNull());
            result.setUnicodeScripts((String)this.join(",", (String[])this.textChecker.unicodeScripts(codepoints).orElseNull()).orElseNull());
            result.setContainsAllASCII(this.canEncodeAscii(text).getValue());
            result.setContainsDiacritics(this.textChecker.hasDiacritics(text).getValue());
         }

      return result;
      }
   }

   /**
    * Text without letters gives false.
    */
   private static boolean allLettersUpper(int[] codepoints) {
      boolean hasLetter = false;
      for (int cp : codepoints) {
         // A letter that is not upper case, including lower-case letters and uncased ones such as
         // CJK ideographs, ends the scan with false.
         if (Character.isLetter(cp) && !Character.isUpperCase(cp)) {
            return false;
         }
         hasLetter |= Character.isLetter(cp);
      }
      return hasLetter;
   }

   /**
    * The text of a status or number for the log; null stays null.
    */
   String characteristicsOf(Object value) {
      return value == null ? null : value.toString();
   }

   /**
    * Whether a date is given.
    */
   OptionalBool characteristicsOf(Date date) {
      return OptionalBool.of(date != null);
   }

   /**
    * A null format falls back to "%s", so the message is just the number, for example "-3".
    */
   void checkNonNegative(int i, String messageFmt) {
      if (i < 0) {
         String message = messageFmt == null ? "%s" : messageFmt;
         throw new IllegalArgumentException(String.format(message, i));
      }
   }

   /**
    * Does nothing for a null target or for null or empty input; otherwise each value is boxed and
    * appended in order.
    */
   void addLongs(Collection<Long> result, long... longs) {
      if (result == null) {
         return;
      }

      if (longs != null) {
         if (longs.length == 0) {
            return;
         }

         long[] longArray = longs;
         int count = longs.length;

         for(int index = 0; index < count; ++index) {
            long i = longArray[index];
            result.add(i);
         }

      }
   }

   boolean isNullOrEmpty(List<String> list) {
      return list == null || list.isEmpty();
   }

   boolean isNullOrEmpty(byte[] array) {
      return array == null || array.length == 0;
   }

   /**
    * Collects next first and initial last, then converts via toLongArray; for example concat(5, 1,
    * 2) returns [1, 2, 5].
    */
   long[] concat(long initial, long... next) {
      List<Long> result;
      if (next == null) {
         result = new ArrayList(1);
      } else {
         result = new ArrayList(1 + next.length);
      }

      if (next != null) {
         this.addLongs(result, next);
      }

      result.add(initial);
      return this.toLongArray(result);
   }

   OptionalValue<Calendar> parseDateYmd(String dateString) {
      return this.parseDate(dateString, "yyyyMMdd");
   }

   <T> OptionalValue<String> joinArray(String separator, T[] values) {
      // Null or empty arrays, or arrays with no non-empty text, give empty. A single surviving
      // string is returned with no separator.
      if (separator == null) {
         throw new NullPointerException("Separator should not be null");
      } else if (values == null) {
         return OptionalValue.empty();
      } else if (values.length == 0) {
         return OptionalValue.empty();
      } else {
         OptionalValue<List<String>> oList = this.nonEmptyStrings(values);
         if (!oList.isPresent()) {
            return OptionalValue.empty();
         } else {
            List<String> list = (List)oList.get();
            int listSize = list.size();
            if (listSize == 1) {
               return OptionalValue.ofNullable((String)list.get(0));
            } else {
               StringBuilder result = new StringBuilder();
               result.append((String)list.get(0));

               for(int i = 1; i < list.size(); ++i) {
                  result.append(separator);
                  result.append((String)list.get(i));
               }

               return OptionalValue.of(result.toString());
            }
         }
      }
   }

   /**
    * Unlike createLogEntry, the level is stored as sanitized text and only when non-null, leaving
    * the item's level unset otherwise.
    */
   OptionalValue<ExceptionLogItem> createExceptionLogItem(Throwable exception, String source, Level level) {
      if (exception == null) {
         return OptionalValue.empty();
      } else {
         ExceptionLogItem logItem = new ExceptionLogItem();
         logItem.setTimestamp(System.currentTimeMillis());
         logItem.setCategory(LogTextUtil.getInstance().sanitize(source));
         logItem.setMessage(LogTextUtil.getInstance().sanitize(exception.getMessage()));
         if (level != null) {
            logItem.setLevel(LogTextUtil.getInstance().sanitize(level.toString()));
         }

         logItem.setStackTrace(LogTextUtil.getInstance().stackTrace(exception, 8192));
         return OptionalValue.of(logItem);
      }
   }

   /**
    * Exact, case-sensitive comparison; empty when either side is null, so a missing value is not
    * reported as a mismatch.
    */
   OptionalBool matches(String expected, String actual) {
      if (expected == null) {
         return OptionalBool.empty();
      } else if (actual == null) {
         return OptionalBool.empty();
      } else {
         return OptionalBool.of(expected.equals(actual));
      }
   }

   /**
    * With the zone fixed to UTC, the zzz part renders the UTC zone name whatever the host zone is.
    */
   SimpleDateFormat newDateTimeFormat() {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz");
      format.setTimeZone(UTC_ZONE);
      return format;
   }

   /**
    * removeAll strips every null from the caller's collection itself, so the unboxing loop cannot
    * hit a null, and the caller sees that change. A null or all-null input gives an empty array.
    */
   long[] toLongArray(Collection<Long> input) {
      if (input == null) {
         return new long[0];
      } else {
         input.removeAll(NULL_LIST);
         if (input.isEmpty()) {
            return new long[0];
         } else {
            long[] output = new long[input.size()];
            int i = -1;

            long l;
            // The index starts at -1 and is bumped before each store, so elements land at 0, 1, 2
            // in iteration order.
            for(Iterator iterator = input.iterator(); iterator.hasNext(); output[i] = l) {
               l = (Long)iterator.next();
               ++i;
            }

            return output;
         }
      }
   }

   /**
    * Expects year, month, day, hour, minute and second as yyyyMMddHHmmss, with the same
    * non-lenient UTC rules as parseDate.
    */
   OptionalValue<Calendar> parseDateTime(String dateTimeString) {
      return this.parseDate(dateTimeString, "yyyyMMddHHmmss");
   }

   /**
    * A fresh US-ASCII encoder is made per call since CharsetEncoder keeps state. Empty text yields
    * empty rather than true.
    */
   OptionalBool canEncodeAscii(String text) {
      if (text == null) {
         return OptionalBool.empty();
      } else if (text.isEmpty()) {
         return OptionalBool.empty();
      } else {
         return OptionalBool.of(StandardCharsets.US_ASCII.newEncoder().canEncode(text));
      }
   }

   boolean isBirthYearPlausible(String birthDate) {
      // The string must fit the yyyyMMddHHmmss pattern of parseDateTime, so a date-only value
      // fails to parse and returns false; a parsed year must be above 1880.
      OptionalValue<Calendar> oCal = this.parseDateTime(birthDate);
      if (!oCal.isPresent()) {
         return false;
      } else {
         Calendar cal = (Calendar)oCal.get();
         int year = cal.get(1);
         return year > 1880;
      }
   }

   boolean isBlank(String str) {
      // Only null or zero length counts as blank; spaces do not.
      return str == null || str.length() == 0;
   }

   IntOptional parseInt(String s) {
      // A null string also makes Integer.parseInt throw NumberFormatException, so it gives empty
      // too.
      try {
         return IntOptional.of(Integer.parseInt(s));
      } catch (NumberFormatException e) {
         return IntOptional.empty();
      }
   }

   OptionalBool hasValidCheckDigit(String text) {
      if (text == null) {
         return OptionalBool.empty();
      } else {
         // Accepts 8 or 9 characters after trimming; an 8-character value gets a leading zero,
         // which adds nothing to the weighted sum. Text that does not parse as an int gives empty.
         String s = text.trim();
         if (s.length() >= 8 && s.length() <= 9) {
            if (s.length() == 8) {
               s = "0" + s;
            }

            if (!this.parseInt(s).isPresent()) {
               return OptionalBool.empty();
            } else {
               int sum = 0;
               int i = 0;

               // weighted modulus-11 check: weights 9..2 over the first eight digits
               while(true) {
                  // Valid when sum and check digit agree modulo 11. Example 123456782: 1*9 + 2*8 +
                  // 3*7 + 4*6 + 5*5 + 6*4 + 7*3 + 8*2 = 156, and (156 - 2) % 11 is 0, so true.
                  if (i >= 8) {
                     int checkDigit = Character.getNumericValue(s.charAt(8));
                     return OptionalBool.of((sum - checkDigit) % 11 == 0);
                  }

                  int digit = Character.getNumericValue(s.charAt(i));
                  sum += digit * (9 - i);
                  ++i;
               }
            }
         } else {
            return OptionalBool.empty();
         }
      }
   }

   static {
      // The single null element has to go into a mutable list before the list is wrapped
      // read-only.
      List<Long> nullList0 = new ArrayList(1);
      nullList0.add(null);
      NULL_LIST = Collections.unmodifiableList(nullList0);
      List<Long> nullList1 = new ArrayList(1);
      nullList1.add(null);
      Collections.unmodifiableList(nullList1);
      EYE_COLORS = new org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor[]{org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.BLACK, org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.BLUE, org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.BROWN, org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.GRAY, org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.GREEN, org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.MULTI_COLORED, org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.PINK};
      GENDERS = new Gender[]{Gender.MALE, Gender.FEMALE};
      // CODE_SET is a HashSet, so it keeps membership only, not this array order.
      CODES = new int[]{1, 2, 3, 9, 4, 5, 8, 7, 6};
      Set<Integer> codes = new HashSet();
      int[] codeArray = CODES;
      int count = codeArray.length;

      int index;
      for(index = 0; index < count; ++index) {
         int code = codeArray[index];
         codes.add(code);
      }

      CODE_SET = Collections.unmodifiableSet(codes);
      Set<org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor> eye_colors = new HashSet();
      org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor[] eyeColorArray = EYE_COLORS;
      count = eyeColorArray.length;

      for(index = 0; index < count; ++index) {
         org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor eyeColor = eyeColorArray[index];
         eye_colors.add(eyeColor);
      }

      EYE_COLOR_SET = Collections.unmodifiableSet(eye_colors);
      Set<Gender> genders = new HashSet();
      Gender[] genderArray = GENDERS;
      count = genderArray.length;

      for(index = 0; index < count; ++index) {
         Gender gender = genderArray[index];
         genders.add(gender);
      }

      GENDER_SET = Collections.unmodifiableSet(genders);
   }

   /**
    * INSTANCE is created once, on the first getInstance call, when the JVM initializes this holder
    * class.
    */
   private static class InstanceHolder {
      static final FieldUtil INSTANCE = new FieldUtil(TextChecker.getInstance());
   }
}
