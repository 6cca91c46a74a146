package appfor.city.classes;

import android.content.Context;

/**
 * String values kept in the app's preferences.
 */
public class SharedData {
    private static final String PREFS = "appfor.city";

    /**
     * Returns def when nothing is stored or when there is no context.
     */
    public static String getFromPrefString(Context context, String key, String def) {
        if (context == null) return def;
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setPrefString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
