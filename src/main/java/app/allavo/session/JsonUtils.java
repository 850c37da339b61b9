package app.allavo.session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {
    /**
     * Returns null when the key is absent or JSON null. The date must contain a zone, either "Z"
     * or an offset such as "+0000"; without one the parse fails with JSONException.
     */
    static Date parseDate(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            String date = json.optString(key);
            if (date != null) {
                // Every "Z" becomes "+0000", because SimpleDateFormat's Z pattern takes a numeric
                // offset, not the letter.
                date = date.replace("Z", "+0000");
                if (!date.contains(".")) {
                    // Add missing ms
                    try {
                        // Inserts ".000" after the 19 characters of date and seconds so the ".SSS"
                        // pattern matches. Input shorter than 19 characters is rejected as a
                        // JSONException.
                        date = date.substring(0, 19) + ".000" + date.substring(19);
                    } catch (IndexOutOfBoundsException e) {
                        throw new JSONException("Unable to parse date " + date);
                    }
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

                Date result;
                try {
                    result = format.parse(date);
                } catch (ParseException e) {
                    throw new JSONException("Unable to parse date " + date);
                }

                return result;
            }
        }
        return null;
    }

    /**
     * A null collection gives null. Null elements are skipped, so the array can be shorter than
     * the collection.
     */
    static <T> JSONArray toJsonArray(Collection<T> t) {
        if (t == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (T obj : t) {
            if (obj != null) {
                array.put(obj);
            }
        }
        return array;
    }

    /**
     * Convenience method to put a potentially null Boolean or boolean to a JSONObject.
     * @param jsonObject The JSONObject to put to. If null, null is returned.
     * @param label The label to store the value under.
     * @param value The value to store. If null, the value won't be added.
     * @return jsonObject.
     * @throws JSONException when value cannot be successfully stored to jsonObject.
     */
    public static JSONObject putOptionalBoolean(JSONObject jsonObject, String label, Boolean value) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        // An empty label is rejected before anything is stored. A null label throws
        // NullPointerException here.
        if (label.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            // Unboxed so the object stores a primitive boolean.
            jsonObject.put(label, (boolean) value);
        }
        return jsonObject;
    }

    /**
     * Convenience method to put a potentially null Long or long to a JSONObject.
     * @param jsonObject The JSONObject to put to. If null, null is returned.
     * @param label The label to store the value under.
     * @param value The value to store. If null, the value won't be added.
     * @return jsonObject.
     * @throws JSONException when value cannot be successfully stored to jsonObject.
     */
    public static JSONObject putOptionalLong(JSONObject jsonObject, String label, Long value) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        if (label.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            // Unboxed so the object stores a primitive long.
            jsonObject.put(label, (long) value);
        }
        return jsonObject;
    }

    /**
     * Convenience method to put a potentially null string to a JSONObject.
     * @param jsonObject The JSONObject to put to. If null, null is returned.
     * @param label The label to store the value under.
     * @param value The value to store. If null, the value won't be added.
     * @return jsonObject.
     * @throws JSONException when value cannot be successfully stored to jsonObject.
     */
    public static JSONObject putOptionalString(JSONObject jsonObject, String label, String value) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        if (label.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            jsonObject.put(label, value);
        }
        return jsonObject;
    }

    /**
     * Convenience method to put a potentially null JSONArray to a JSONObject.
     * @param jsonObject The JSONObject to put to. If null, null is returned.
     * @param label The label to store the value under.
     * @param value The value to store. If null, the value won't be added.
     * @return jsonObject.
     * @throws JSONException when value cannot be successfully stored to jsonObject.
     */
    public static JSONObject putOptionalArray(JSONObject jsonObject, String label, JSONArray value) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        if (label.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            jsonObject.put(label, value);
        }
        return jsonObject;
    }

    /**
     * Convenience method to put a potentially null JSONObject to a JSONObject.
     * @param jsonObject The JSONObject to put to. If null, null is returned.
     * @param label The label to store the value under.
     * @param value The value to store. If null, the value won't be added.
     * @return jsonObject.
     * @throws JSONException when value cannot be successfully stored to jsonObject.
     */
    public static JSONObject putOptionalObject(JSONObject jsonObject, String label, JSONObject value) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        if (label.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            jsonObject.put(label, value);
        }
        return jsonObject;
    }
}
