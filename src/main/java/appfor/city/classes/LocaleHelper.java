package appfor.city.classes;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app asks the API for.
 */
public class LocaleHelper {
    /**
     * The language stored under "language", else the device's language.
     */
    public static String getLanguage(Context context) {
        return SharedData.getFromPrefString(context, "language", Locale.getDefault().getLanguage());
    }
}
