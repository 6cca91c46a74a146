package appfor.city.classes;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * API client settings that ServiceGenerator reads when it builds a client.
 */
public class Consts {
    /**
     * Base URL of the portal's backend API. It is a setting: a test or a local start points it
     * at another server before the first screen opens.
     */
    public static String API_URL = "https://backend.example/api/";

    public static final boolean API_FOLLOW_REDIRECTS = true;
    public static final boolean API_CACHE = false;
    public static final boolean API_PERSISTENT_COOKIE = true;
    public static final boolean API_FORCE_HTTP_1_PROTOCOL = true;
    public static final boolean API_LOG_CUSTOM_HEADERS = false;
    public static final HttpLoggingInterceptor.Level API_LOG_LEVEL = HttpLoggingInterceptor.Level.NONE;
}
