/*
 * Checks the app's Retrofit layer against the BackendServer that AppTestBase starts before each
 * test. It covers the headers ServiceGenerator attaches for each flag combination, the
 * Authorization header dropped on a redirect to another host, cookies kept through
 * PersistentCookieStore, and the messages that CustomCallback and Helper.retroResponseError
 * produce. The server's lastHeaders and requests record what each call delivered, and answers are
 * fed to callbacks directly where no network is needed.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.DetailActivity;
import appfor.city.classes.Consts;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.api.DeviceCode;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.PersistentCookieStore;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.TextResponse;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class ApiClientTest extends AppTestBase {

    /**
     * The application context shared by client builds, preferences and every cookie store.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * As the tests show, clearAuthorization true sends an empty Authorization even with a token
     * stored, and sendPartnerKey false sends check-partner 0.
     */
    private IApiMethods client(boolean clearAuthorization, boolean sendPartnerKey) {
        return ServiceGenerator.generate(Consts.API_URL, app, clearAuthorization, sendPartnerKey).create(IApiMethods.class);
    }

    /** The headers of one request, made through client. */
    private Headers headersOf(IApiMethods client) throws IOException {
        // contact() serves only to make one request; lastHeaders then describes that request
        // alone.
        client.contact().execute();
        return backend.lastHeaders;
    }

    /** What a CustomCallback reports for an answer: "code message". */
    private static String reported(Response<TextResponse> response, Throwable failure) {
        // A one-element array lets the anonymous callback write the result; it stays null if
        // neither hook is called.
        String[] got = {null};
        CustomCallback<TextResponse> callback = new CustomCallback<TextResponse>() {
            @Override
            public void onSuccess(TextResponse body) {
                got[0] = "ok " + body.data;
            }

            @Override
            public void onFailure(int code, String message) {
                got[0] = code + " " + message;
            }
        };
        // The hooks get a null Call, so no request is made and only the mapping is exercised.
        if (failure != null) callback.onFailure(null, failure);
        else callback.onResponse(null, response);
        return got[0];
    }

    @Test
    public void everyRequestCarriesTheAppsHeaders() throws IOException {
        startMain();
        Headers headers = headersOf(client(false, true));
        assertEquals("App.for.city Android App", headers.getFirst("User-Agent"));
        assertEquals(DeviceCode.getCode(app), headers.getFirst("Device"));
        // Guards against the previous equality passing with two empty strings.
        assertFalse(DeviceCode.getCode(app).isEmpty());
        assertEquals("42", headers.getFirst("partner"));
        assertEquals(Locale.getDefault().getLanguage(), headers.getFirst("language"));
        // Without a stored token the header is present but empty, not absent.
        assertEquals("", headers.getFirst("Authorization"));
        assertEquals("1", headers.getFirst("check-partner"));

        SharedData.setPrefString(app, "token", "abc");
        // A stored token abc becomes "Bearer abc".
        assertEquals("Bearer abc", headersOf(client(false, true)).getFirst("Authorization"));
        // clearAuthorization wins over the stored token, while Device is still sent.
        headers = headersOf(client(true, false));
        assertEquals("", headers.getFirst("Authorization"));
        assertEquals("0", headers.getFirst("check-partner"));
        assertEquals(DeviceCode.getCode(app), headers.getFirst("Device"));
    }

    @Test
    public void aRedirectToAnotherHostCarriesNoBearerToken() throws IOException {
        SharedData.setPrefString(app, "token", "abc");
        // Port 0 lets the system choose a free port.
        HttpServer redirect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        redirect.createContext("/", exchange -> {
            // localhost names the same backend under a different host, so the redirect crosses
            // hosts yet still lands where requests are recorded.
            exchange.getResponseHeaders().set("Location", backend.url().replace("127.0.0.1", "localhost") + "contact/detail");
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirect.start();
        try {
            ServiceGenerator.generate("http://127.0.0.1:" + redirect.getAddress().getPort() + "/api/", app, false, true).create(IApiMethods.class).contact().execute();
        } finally {
            redirect.stop(0);
        }
        assertEquals("GET /contact/detail", backend.requests.get(backend.requests.size() - 1));
        // null, not empty: the header is absent from the redirected request.
        assertNull(backend.lastHeaders.getFirst("Authorization"));
    }

    @Test
    public void anErrorAnswerLeavesTheHeadersOfLaterRequests() throws IOException {
        SharedData.setPrefString(app, "token", "abc");
        IApiMethods client = client(false, true);
        // An error answer goes through a callback first; the client built earlier must still send
        // the token and partner check afterwards.
        reported(Response.error(404, ResponseBody.create(MediaType.parse("application/json"), "{\"error\":\"x\"}")), null);
        Headers headers = headersOf(client);
        assertEquals("Bearer abc", headers.getFirst("Authorization"));
        assertEquals("1", headers.getFirst("check-partner"));
    }

    @Test
    public void serverCookiesAreSentBackAndOutliveARestart() throws IOException {
        startMain();
        // Waits for the main screen request, by which point the backend's session cookie is
        // expected to be stored.
        await(() -> backend.requests.contains("GET /general/main_screen"));
        // A new store reads back what was persisted, standing for the app after a restart.
        String cookie = new PersistentCookieStore(app).get(URI.create(Consts.API_URL)).get(0).toString();
        assertTrue(cookie.startsWith("session="));
        // The Cookie header equals this single cookie's text, so exactly it is sent back.
        assertEquals(cookie, headersOf(client(false, true)).getFirst("Cookie"));
    }

    @Test
    public void expiredCookiesAreDropped() throws InterruptedException {
        URI uri = URI.create("http://127.0.0.1/");
        HttpCookie lasting = new HttpCookie("lasting", "1");
        HttpCookie brief = new HttpCookie("brief", "2");
        brief.setMaxAge(1);
        new PersistentCookieStore(app).add(uri, lasting);
        // Each add goes through a fresh store, so every count below reflects what was persisted.
        new PersistentCookieStore(app).add(uri, brief);
        assertEquals(2, new PersistentCookieStore(app).get(uri).size());
        // 1100 ms passes the one-second max age with a margin.
        Thread.sleep(1100);
        PersistentCookieStore restarted = new PersistentCookieStore(app);
        assertEquals(1, restarted.get(uri).size());
        assertEquals("lasting", restarted.getCookies().get(0).getName());
        HttpCookie gone = new HttpCookie("lasting", "");
        gone.setMaxAge(0);
        // Adding the same name with max age 0 deletes the stored cookie, and a fresh store
        // confirms that the deletion persisted.
        restarted.add(uri, gone);
        assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
    }

    @Test
    public void failuresAreMappedToTheirMessages() {
        // Success gives "ok" plus data; an error with a JSON error field gives the code and that
        // text; an empty body and a non-JSON body give the codes X11 and X12; an IOException gives
        // code 0 and its message after "X01 - ".
        assertEquals("ok hi", reported(Response.success(textResponse("hi")), null));
        assertEquals("403 Nesprávne heslo", reported(Response.error(403, ResponseBody.create(MediaType.parse("application/json"), "{\"result\":false,\"error\":\"Nesprávne heslo\"}")), null));
        assertTrue(reported(Response.error(500, ResponseBody.create(null, "")), null).startsWith("500 Všeobecná chyba API spojenia (KÓD X11)"));
        assertTrue(reported(Response.error(502, ResponseBody.create(null, "<html>")), null).startsWith("502 Všeobecná chyba API spojenia (KÓD X12)"));
        assertEquals("0 X01 - connection refused", reported(null, new IOException("connection refused")));
    }

    @Test
    public void responseErrorShowsTheServersText() {
        // A real activity is needed because retroResponseError shows its alert on it.
        BaseActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        Response<ItemResponse> refused = Response.error(404, ResponseBody.create(MediaType.parse("application/json"), "{\"result\":false,\"error\":\"Galéria neexistuje\"}"));
        // alertAfter skips progress dialogs, so the message checked is the alert's, equal to the
        // body's error field.
        assertEquals("Galéria neexistuje", alertAfter(() -> Helper.retroResponseError(activity, refused)).getMessage().toString());
    }

    /**
     * Builds the body directly, without Gson.
     */
    private static TextResponse textResponse(String data) {
        TextResponse response = new TextResponse();
        response.data = data;
        return response;
    }
}
