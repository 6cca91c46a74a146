package appfor.city.classes.api;

import android.content.Context;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;

import java.util.UUID;

/**
 * A code that names this install to the API: made on the first call and kept in the preferences.
 */
public class DeviceCode {
    public static synchronized String getCode(Context context) {
        if (context == null) return "";
        String code = SharedData.getFromPrefString(context, "device_code", "");
        if (Helper.isStringEmpty(code)) {
            code = UUID.randomUUID().toString();
            SharedData.setPrefString(context, "device_code", code);
        }
        return code;
    }
}
