package app.capture.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's stored settings (device token, skipped instructions, tuning values), kept as strings in
 * the app's private preferences.
 */
public class CameraConfig {
    private final SharedPreferences preferences;

    public CameraConfig(Context context) {
        this.preferences = context.getSharedPreferences("jallelor__preferences", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    /** True only when the stored value is "true". */
    public boolean getFlag(String key) {
        return Boolean.parseBoolean(get(key));
    }

    /** The stored number, or the default when the key is unset or not a number. */
    public double getDouble(String key, double defaultValue) {
        try {
            String value = get(key);
            return value == null ? defaultValue : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Every setting as "key=value" lines, sorted by key. */
    public String getDump() {
        StringBuilder dump = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<>(preferences.getAll()).entrySet()) {
            dump.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return dump.toString();
    }
}
