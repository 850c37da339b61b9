/*
 * Wraps the app's private shared preferences file to store the install's unique id and a
 * first-launch flag; AppInfo.getUniqueId reads and writes the id through the package-private
 * getter and setter.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public Logger logger;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PreferenceManager(final Context context) {
        logger = Logger.getInstance();
        this.context = context;
        this.preferences = context.getSharedPreferences("wr-verifyid-pref",
                Context.MODE_PRIVATE);
    }

    String getUniqueId() {
        // Returns an empty string when no id is stored, which AppInfo treats as blank and replaces
        // with a new UUID.
        return preferences.getString(PREF_UNIQUE_ID, "");
    }

    void setUniqueId(final String uniqueId) {
        editor = preferences.edit();
        editor.putString(PREF_UNIQUE_ID, uniqueId);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public void setFirstTimeLaunch(final boolean isFirstTime) {
        logger.logDebug("PreferenceMgr", "setFirstTimeLaunch: Setting first time launch to "
                + Boolean.toString(isFirstTime));
        editor = preferences.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.apply();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true until setFirstTimeLaunch stores a value.
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
