package appfor.city;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import appfor.city.activities.MainActivity;
import appfor.city.classes.SharedData;

import backend.BackendServer;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import appfor.city.demo.R;

/**
 * Each test gets a fresh backend stand-in, with the app's API URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = Host.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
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
