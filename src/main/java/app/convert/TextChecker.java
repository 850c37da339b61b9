/*
 * Inspects and converts text as Unicode code points, for checking MRZ-style fields where '<' is
 * the filler. toCodePoints splits a string into a list, which toCodePointArray, toIntArray or
 * toCodePointSet reshape, and codePointsToString turns code points back into a string. The checks
 * on int arrays return OptionalBool: empty for null or empty arrays, otherwise a verdict. Several
 * checks take a fillerIsSpace flag that makes '<' count like a space and be skipped. The
 * constructor builds the two accepted-character sets and looks up Character.UnicodeScript.of once
 * by reflection; unicodeScripts returns empty whenever that lookup found nothing.
 */
package app.convert;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TextChecker {
    
    /**
     * The MRZ filler character '<' as a code point.
     */
    private static final int FILLER_CODE_POINT = "<".codePointAt(0);
    private static final String WHITESPACE = " ";
    private static final int WHITESPACE_CODE_POINT = WHITESPACE.codePointAt(0);
    
    /**
     * Both sets are unmodifiable and sorted; duplicate characters in their source strings collapse
     * into one entry.
     */
    private final Set<Integer> mrzDigitSet;
    private final Set<Integer> letterSet;
    /**
     * Null when the lookup fails; hasUnicodeScript records which case holds, so callers test the
     * flag rather than the field.
     */
    private final Method unicodeScriptOf;
    private final boolean hasUnicodeScript;
    
    TextChecker() {
        this.mrzDigitSet = toCodePointSet("01234567890<ABCDEFGHIJKLMNOPQRSTUVWXYZ").get();
        this.letterSet = toCodePointSet("ABCDEFGHIJKLMNOPQRSTUVWXYXZabcdefghijklmnopqrstuvwxyz").get();
        OptionalValue<Method> opt = findUnicodeScriptOf();
        hasUnicodeScript = opt.isPresent();
        this.unicodeScriptOf = opt.isPresent() ? opt.get() : null;
    }
    
    /**
     * Scans the public nested classes of Character for one named UnicodeScript and returns its
     * first public method named "of"; empty when no such class or method exists.
     */
    private OptionalValue<Method> findUnicodeScriptOf() {
        Class<?>[] classes = Character.class.getClasses();
        for (Class<?> cls : classes) {
            if (cls.getSimpleName().equals("UnicodeScript")) {
                Method[] methods = cls.getMethods();
                for (Method method : methods) {
                    if (method.getName().equals("of")) {
                        return OptionalValue.of(method);
                    }
                }
            }
        }
        return OptionalValue.empty();
    }
    
    public static TextChecker getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * Walks the list with an iterator, so a linked list is read in one pass; a null element throws
     * NullPointerException when unboxed. Empty input gives empty, not a zero-length array.
     */
    OptionalValue<int[]> toIntArray(List<Integer> values) {
        if (values == null) {
            return OptionalValue.empty();
        }
        if (values.isEmpty()) {
            return OptionalValue.empty();
        }
        int sz = values.size();
        int[] intValues = new int[sz];
        Iterator<Integer> iter = values.iterator();
        for (int i = 0; i < sz; ++i) {
            intValues[i] = iter.next();
        }
        return OptionalValue.of(intValues);
    }
    
    /**
     * Chains splitting, filtering and rebuilding; any stage that yields nothing gives empty. With
     * fillerIsSpace, "AB< C" becomes "ABC"; without it, the result is "AB<C".
     */
    OptionalValue<String> stripFillerText(boolean fillerIsSpace, String text) {
        OptionalValue<int[]> opt = toCodePointArray(text);
        if (!opt.isPresent()) {
            return OptionalValue.empty();
        }
        int[] codePoints = opt.get();
        opt = filterCodePoints(fillerIsSpace, codePoints);
        if (!opt.isPresent()) {
            return OptionalValue.empty();
        }
        codePoints = opt.get();
        return codePointsToString(codePoints);
    }
    
    /**
     * Whitespace is always dropped and '<' only when fillerIsSpace is set; if nothing remains,
     * toIntArray makes the result empty.
     */
    OptionalValue<int[]> filterCodePoints(boolean fillerIsSpace, int... codePoints) {
        if (codePoints == null) {
            return OptionalValue.empty();
        }
        if (codePoints.length == 0) {
            return OptionalValue.empty();
        }
        List<Integer> newCodePoints = new ArrayList<>();
        for (int codePoint : codePoints) {
            if (fillerIsSpace && (codePoint == FILLER_CODE_POINT)) {
                continue;
            }
            if (Character.isWhitespace(codePoint)) {
                continue;
            }
            newCodePoints.add(codePoint);
        }
        return toIntArray(newCodePoints);
    }
    
    OptionalBool hasDiacritics(String text) {
        if (text == null) {
            return OptionalBool.empty();
        }
        // NFD splits a precomposed letter such as 'é' into 'e' plus a combining accent, which the
        // Combining Diacritical Marks block then matches; (?s) lets the pattern span line breaks.
        // An empty string gives false, not empty.
        String d = Normalizer.normalize(text, Normalizer.Form.NFD);
        if (d.matches("(?s).*\\p{InCombiningDiacriticalMarks}.*")) {
            return OptionalBool.of(true);
        }
        return OptionalBool.of(false);
    }
    
    OptionalBool hasFiller(int[] codePoints) {
        if (codePoints == null) {
            return OptionalBool.empty();
        }
        if (codePoints.length == 0) {
            return OptionalBool.empty();
        }
        for (int codePoint : codePoints) {
            if (codePoint == FILLER_CODE_POINT) {
                return OptionalBool.of(true);
            }
        }
        return OptionalBool.of(false);
    }
    
    /**
     * Whitespace is always skipped and '<' is skipped when fillerIsSpace is set; any other code
     * point that is not a letter or digit gives false at once. Letters and digits are judged
     * Unicode-wide, not just ASCII. ok turns true only after one counted code point, so input of
     * only spaces gives false.
     */
    OptionalBool isAlphanumeric(int[] codePoints, boolean fillerIsSpace) {
        if (codePoints == null) {
            return OptionalBool.empty();
        }
        if (codePoints.length == 0) {
            return OptionalBool.empty();
        }
        boolean ok = false;
        for (int codePoint : codePoints) {
            if (Character.isWhitespace(codePoint)) {
                continue;
            }
            if (fillerIsSpace && (codePoint == FILLER_CODE_POINT)) {
                continue;
            }
            if (!Character.isLetterOrDigit(codePoint)) {
                return OptionalBool.of(false);
            }
            ok = true;
        }
        return OptionalBool.of(ok);
    }
    
    /**
     * Null or empty codePoints return empty before the set is checked, so a null or empty set
     * throws only when there is something to test. '<' is skipped only with fillerIsSpace;
     * whitespace is not skipped and must be in the set. Input made only of skipped fillers gives
     * false.
     */
    OptionalBool allInSet(int[] codePoints, boolean fillerIsSpace, Set<Integer> acceptedCodePoints) {
        if (codePoints == null) {
            return OptionalBool.empty();
        }
        if (codePoints.length == 0) {
            return OptionalBool.empty();
        }
        if (acceptedCodePoints == null) {
            throw new NullPointerException("AcceptedCodePoints should not be null");
        }
        if (acceptedCodePoints.isEmpty()) {
            throw new IllegalArgumentException("AcceptedCodePoints should not be empty");
        }
        boolean ok = false;
        for (int codePoint : codePoints) {
            if (fillerIsSpace && (codePoint == FILLER_CODE_POINT)) {
                continue;
            }
            if (acceptedCodePoints.contains(codePoint)) {
                ok = true;
                continue;
            }
            return OptionalBool.of(false);
        }
        return OptionalBool.of(ok);
    }
    
    /**
     * Empty for a null or empty string; otherwise one int per code point.
     */
    OptionalValue<int[]> toCodePointArray(String string) {
        if (!toCodePoints(string).isPresent()) {
            return OptionalValue.empty();
        }
        return toIntArray(toCodePoints(string).get());
    }

    OptionalBool containsWhitespace(int[] codePoints) {
        if (codePoints == null) {
            return OptionalBool.empty();
        }
        if (codePoints.length == 0) {
            return OptionalBool.empty();
        }
        boolean whitespace = false;
        for (int codePoint : codePoints) {
            if (Character.isWhitespace(codePoint)) {
                return OptionalBool.of(true);
            }
        }
        return OptionalBool.of(whitespace);
    }

    OptionalBool isValidLetters(int[] codePoints, boolean fillerIsSpace) {
        return allInSet(codePoints, fillerIsSpace, letterSet);
    }
    
    /**
     * Every '<' becomes a space before trimming, so inner fillers survive as spaces: "AB<<CD<<"
     * gives "AB  CD". A string of only fillers and spaces gives empty.
     */
    OptionalValue<String> trimFiller(String string) {
        if (string == null) {
            return OptionalValue.empty();
        }
        String result = string.replace('<', ' ').trim();
        if (result.isEmpty()) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(result);
    }
    
    OptionalBool allDefined(int[] codePoints) {
        if (codePoints == null) {
            return OptionalBool.empty();
        }
        if (codePoints.length == 0) {
            return OptionalBool.empty();
        }
        for (int codePoint : codePoints) {
            if (!Character.isDefined(codePoint)) {
                return OptionalBool.of(false);
            }
        }
        return OptionalBool.of(true);
    }
    
    OptionalValue<Set<Integer>> toCodePointSet(String string) {
        if (string == null) {
            return OptionalValue.empty();
        }
        if (string.isEmpty()) {
            return OptionalValue.empty();
        }
        Set<Integer> codePoints = new TreeSet<>();
        codePoints.addAll(toCodePoints(string).get());
        return OptionalValue.of(Collections.unmodifiableSet(codePoints));
    }

    /**
     * hasUpper is overwritten at each letter, so only the last letter decides: "aB1" gives true,
     * "Ab" gives false, and input with no letters gives false.
     */
    OptionalBool lastLetterIsUpper(int[] codePoints) {
        if (codePoints == null) {
            return OptionalBool.empty();
        }
        if (codePoints.length == 0) {
            return OptionalBool.empty();
        }
        boolean hasUpper = false;
        for (int codePoint : codePoints) {
            if (!Character.isLetter(codePoint)) {
                continue;
            }
            hasUpper = Character.isUpperCase(codePoint);
        }
        return OptionalBool.of(hasUpper);
    }

    OptionalValue<List<Integer>> toCodePoints(String string) {
        if (string == null) {
            return OptionalValue.empty();
        }
        if (string.isEmpty()) {
            return OptionalValue.empty();
        }
        List<Integer> values = new ArrayList<>();
        // Advancing by charCount keeps a surrogate pair as one code point; a lone surrogate is
        // kept as its own value and advances by one.
        for (int offset = 0; offset < string.length(); /* */) {
            int codePoint = string.codePointAt(offset);
            values.add(codePoint);
            offset += Character.charCount(codePoint);
        }
        return OptionalValue.of(values);
    }
    
    /**
     * '<' is in mrzDigitSet, so it passes here as an ordinary member rather than through
     * fillerIsSpace.
     */
    OptionalBool isMrzDigits(int[] codePoints) {
        return allInSet(codePoints, false, mrzDigitSet);
    }

    /**
     * Undefined code points are silently dropped; the result is empty when none are left.
     */
    OptionalValue<String> codePointsToString(int... codePoints) {
        if (codePoints == null) {
            return OptionalValue.empty();
        }
        if (codePoints.length == 0) {
            return OptionalValue.empty();
        }
        StringBuilder sb = new StringBuilder();
        for (int codePoint : codePoints) {
            if (Character.isDefined(codePoint)) {
                sb.append(Character.toChars(codePoint));
            }
        }
        String result = sb.toString();
        if (result.isEmpty()) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(result);
    }
    
    OptionalValue<String[]> unicodeBlocks(int[] codePoints) {
        if (codePoints == null) {
            return OptionalValue.empty();
        }
        if (codePoints.length == 0) {
            return OptionalValue.empty();
        }
        // The TreeSet gives sorted, distinct block names; undefined code points and those with no
        // block are skipped.
        Set<String> values = new TreeSet<>();
        for (int codePoint : codePoints) {
            if (!Character.isDefined(codePoint)) {
                continue;
            }
            Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
            if (block != null) {
                values.add(block.toString());
            }
        }
        if (values.isEmpty()) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(values.toArray(new String[values.size()]));
    }
    
    OptionalValue<String[]> unicodeScripts(int[] codePoints) {
        if (codePoints == null) {
            return OptionalValue.empty();
        }
        if (codePoints.length == 0) {
            return OptionalValue.empty();
        }
        if (!hasUnicodeScript) {
            return OptionalValue.empty();
        }
        Set<String> values = new TreeSet<>();
        for (int codePoint : codePoints) {
            if (!Character.isDefined(codePoint)) {
                continue;
            }
            try {
                // The method is static, so it is invoked on null with the code point boxed as its
                // only argument.
                Object object = unicodeScriptOf.invoke(null, codePoint);
                if (object != null) {
                    values.add(object.toString());
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // A reflection failure stops the scan but keeps the names already collected, which
                // are still returned.
                break;
            }
        }
        if (values.isEmpty()) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(values.toArray(new String[values.size()]));
    }
    
    private static class InstanceHolder {
        static final TextChecker instance = new TextChecker();
    }
    
}
