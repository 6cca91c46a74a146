package appfor.city;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.MainActivity;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.IApiMethods;

import backend.BackendServer;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appfor.city.demo.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each test gets a fresh backend stand-in, with the app's API URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    private final List<HttpServer> answers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = Host.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
        answers.forEach(server -> server.stop(0));
    }

    /**
     * Has the call named method of activity's API client answered with body, an answer that the
     * stand-in never gives, or refused if body is null; the other calls still reach the stand-in.
     * Returns the client that it replaced.
     */
    protected IApiMethods answer(BaseActivity activity, String method, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.start();
        if (body == null) server.stop(0);
        else answers.add(server);
        IApiMethods real = activity.methods;
        IApiMethods other = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build().create(IApiMethods.class);
        activity.methods = (IApiMethods) Proxy.newProxyInstance(IApiMethods.class.getClassLoader(), new Class<?>[]{IApiMethods.class},
                (proxy, called, args) -> called.invoke(called.getName().equals(method) ? other : real, args));
        return real;
    }

    /** Picks file as the image picker hands it back. */
    protected static void pick(Activity activity, File file) {
        activity.findViewById(R.id.add_photo_from_camera).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.getAbsoluteFile())));
    }

    /** A 40 by 20 JPEG whose EXIF tag says to turn it a quarter, as a camera stores a photo. */
    protected static File turnedPhoto() throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return photo;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        if (!Host.await(condition)) fail("timed out waiting");
    }

    /** MainActivity started as the launcher starts it, once its tabs are built. */
    protected MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        await(() -> tabs.getTabCount() > 0);
        return activity;
    }

    /** Runs the main looper for a while, for answers that should change nothing. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The alert that action shows (not a loading dialog). */
    protected static ShadowAlertDialog alertAfter(Runnable action) {
        ShadowAlertDialog.reset();
        action.run();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Selects the tab at index and returns its page, once it is built. */
    protected static View openTab(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        String tag = "android:switcher:" + R.id.pager + ":" + index;
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The activity that activity started last, created and shown. */
    protected static <T extends Activity> T started(Activity activity, Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) fail("not started: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** An app that handles an intent, for the package manager. */
    protected static ResolveInfo handler(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        return info;
    }

    protected static String prefs(String key) {
        return SharedData.getFromPrefString(RuntimeEnvironment.getApplication(), key, null);
    }
}
