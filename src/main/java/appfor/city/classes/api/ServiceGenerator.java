/*
 * Builds the Retrofit instance used for the service API. generate reads the saved bearer token and
 * partner from shared preferences into static fields, then createClient assembles an OkHttpClient
 * whose network interceptor stamps each request with those values plus device, language and
 * partner-check headers. Because the interceptor reads the statics when a request is sent, a later
 * generate call also changes the headers of clients built earlier. When caching is on, one
 * response cache is shared by every client, and cookies persist through a CookieManager when that
 * option is enabled.
 */
package appfor.city.classes.api;

import android.content.Context;
import android.util.Log;

import appfor.city.classes.Consts;
import appfor.city.classes.Helper;
import appfor.city.classes.LocaleHelper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Partner;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator
{
    /**
     * Starts as an empty Partner so partner.partner_id can be read before any partner is saved.
     * When the preference is empty, the value from an earlier generate call is kept.
     */
    private static Partner partner = new Partner();
    private static String authorizationString;
    /**
     * Sent as the check-partner header, 1 for true and 0 for false.
     */
    private static Boolean checkPartner = true;
    private static Cache cache;

    /**
     * With a saved token "abc", Authorization becomes "Bearer abc". With clearAuthorization true,
     * or with no context, an empty Authorization header is sent instead.
     */
    public static Retrofit generate(String baseUrl, Context context, Boolean clearAuthorization, Boolean sendPartnerKey)
    {
        checkPartner = sendPartnerKey;
        if (context != null) {
            authorizationString = Helper.isStringEmpty(SharedData.getFromPrefString(context, "token", "")) ? "" : "Bearer " + SharedData.getFromPrefString(context, "token", "");
        }else{
            authorizationString = "";
        }

        if (!Helper.isStringEmpty(SharedData.getFromPrefString(context, "partner", "")))
        {
            Log.i("APC", SharedData.getFromPrefString(context, "partner", ""));
            // The partner preference holds JSON, which Gson maps onto Partner.
            partner = new Gson().fromJson(SharedData.getFromPrefString(context, "partner", ""), Partner.class);
        }

        authorizationString = (clearAuthorization ? "" : authorizationString);

        // Every call builds a new OkHttpClient and Retrofit, and only the static cache is reused.
        return new Retrofit.Builder().baseUrl(baseUrl).client(createClient(context)).addConverterFactory(GsonConverterFactory.create()).build();
    }


    private static OkHttpClient createClient(Context context)
    {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // One flag controls both plain redirects and redirects between HTTP and HTTPS.
        httpClient.followRedirects(Consts.API_FOLLOW_REDIRECTS);
        httpClient.followSslRedirects(Consts.API_FOLLOW_REDIRECTS);


        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        // The 150 s write timeout is five times the 30 s connect and read timeouts and bounds the
        // sending of request bodies such as multipart file parts.
        httpClient.writeTimeout(150, TimeUnit.SECONDS);


        if (context != null && Consts.API_CACHE)
        {
            // 10 * 1024 * 1024 = 10,485,760 bytes of response cache, one for all clients on the
            // directory.
            if (cache == null) cache = new Cache(context.getCacheDir(), 10 * 1024 * 1024); // 10 MB
            // Created only on first use, so later clients share the same cache on the same
            // directory.
            httpClient.cache(cache);
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(Consts.API_LOG_LEVEL);
        // As an application interceptor, it runs before the network interceptor below and so logs
        // requests without the custom headers; those are logged separately when
        // API_LOG_CUSTOM_HEADERS is set.
        httpClient.addInterceptor(loggingInterceptor);


        if (context != null && Consts.API_PERSISTENT_COOKIE)
        {
            // ACCEPT_ALL stores cookies from any host, and the cookie store keeps them across
            // runs.
            CookieManager cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
            httpClient.cookieJar(new JavaNetCookieJar(cookieManager));
        }


        if (Consts.API_FORCE_HTTP_1_PROTOCOL)
        {
            // Limits the client to HTTP/1.1.
            httpClient.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }


        // Network interceptors run on each network hop, including each followed redirect, and not
        // for responses served from the cache.
        httpClient.addNetworkInterceptor(new Interceptor()
        {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                Request original = chain.request();
                // header() replaces any value already set under the same name. Connection: close
                // keeps each connection from being reused, and an empty token is still sent as an
                // empty Authorization header.
                Request request = original.newBuilder().header("User-Agent", "App.for.city Android App").header("Device", DeviceCode.getCode(context)).header("Accept-Encoding", "identity").header("Connection", "close").header("partner", Integer.toString(partner.partner_id)).header("language", LocaleHelper.getLanguage(context)).header("Authorization", authorizationString).header("check-partner", (checkPartner ? "1" : "0")).method(original.method(), original.body()).build();
                // A redirect to another host than the call's own gets no bearer token.
                if (!original.url().host().equals(chain.call().request().url().host()))
                {
                    request = request.newBuilder().removeHeader("Authorization").build();
                }
                if (Consts.API_LOG_CUSTOM_HEADERS)
                {
                    Headers headers = request.headers();
                    int headersSize = headers.size();
                    for (int i = 0; i < headersSize; i++)
                    {
                        String name = headers.name(i);
                        // Content-Type and Content-Length are skipped, since they come from the
                        // body rather than from this interceptor.
                        if (!("Content-Type".equalsIgnoreCase(name) || "Content-Length".equalsIgnoreCase(name)))
                        {
                            // the bearer token is never written to the log
                            String value = "Authorization".equalsIgnoreCase(name) ? "***" : headers.value(i);
                            Log.i("APC", name + ": " + value);
                        }
                    }
                }
                // Sends the rewritten request in place of the original, keeping its method and
                // body.
                return chain.proceed(request);
            }
        });

        return httpClient.build();
    }


    private static SSLSocketFactory createSslSocketFactory()
    {
        try
        {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the platform defaults. If either
            // exception occurs, the stack trace is printed and null is returned.
            sslContext.init(null, null, new java.security.SecureRandom());
            return sslContext.getSocketFactory();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (KeyManagementException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
