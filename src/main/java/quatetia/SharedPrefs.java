/*
 * Static access to one SharedPreferences file named after the app's package, opened in private
 * mode. If the needed object is null, each getter initialises from the application context held by
 * ApplicationHolder, and each setter does the same when the editor is null. All writes go through
 * a single shared editor and use apply. getUrlConfig reads a JSON object stored under a fixed key
 * and returns one field of it.
 */
package quatetia;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class SharedPrefs {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static String getString(String key) {
        if (prefs == null) {
            init(ApplicationHolder.getApplication().getApplicationContext());
        }
        // The one-argument form defaults to null.
        return getString(key, null);
    }

    /**
     * May be called explicitly at startup; calling it again replaces both the prefs and the shared
     * editor.
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    public static boolean getBoolean(String key) {
        if (prefs == null) {
            init(ApplicationHolder.getApplication().getApplicationContext());
        }
        return getBoolean(key, false);
    }

    public static String getString(String key, String defaultValue) {
        if (prefs == null) {
            init(ApplicationHolder.getApplication().getApplicationContext());
        }
        return prefs.getString(key, defaultValue);
    }

    /**
     * Returns "" when nothing is stored, when parsing fails (the error is logged), or when the key
     * is absent. Example: stored {"a":"x"} gives "x" for "a" and "" for "b".
     */
    public static String getUrlConfig(String key) {
        String json = getString("agqrasldfserwe", null);
        if (json == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optString(key, "");
        } catch (Exception e) {
            SdkLog.log("error on getUrlJsonConfig " + e.getLocalizedMessage());
        }
        return "";
    }

    public static float getFloat(String key, float defaultValue) {
        if (prefs == null) {
            init(ApplicationHolder.getApplication().getApplicationContext());
        }
        return prefs.getFloat(key, defaultValue);
    }

    public static void putString(String key, String value) {
        if (editor == null) {
            init(ApplicationHolder.getApplication().getApplicationContext());
        }
        // apply updates the in-memory values at once and writes to disk asynchronously, without
        // reporting failure.
        editor.putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (prefs == null) {
            init(ApplicationHolder.getApplication().getApplicationContext());
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        if (editor == null) {
            init(ApplicationHolder.getApplication().getApplicationContext());
        }
        editor.putBoolean(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        if (editor == null) {
            init(ApplicationHolder.getApplication().getApplicationContext());
        }
        editor.putFloat(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        if (prefs == null) {
            init(ApplicationHolder.getApplication().getApplicationContext());
        }
        return prefs.getLong(key, defaultValue);
    }
}
