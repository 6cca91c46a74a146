/*
 * Drives the app end to end from one Robolectric test. Host.start readies the device, the activity
 * named by the package's launch intent is built, and each entry of -Dsteps is applied to whatever
 * screen is on top. The activities list is the state every helper shares: settle pushes the
 * activities the app starts and drops a finishing one, while screen, shown and show read its last
 * element. After every action settle runs before show, so answers, new activities and permission
 * requests are handled before the screen is printed and drawn.
 */
package appfor.city;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a device would: the backend stand-in, then the manifest's launcher activity.
 * It prints the tabs and what the screen shows, and writes target/start.png. The optional
 * -Dsteps="tab:Title;tap:Text;type:Hint=value;pick:file;pull:;network:off" acts as a user on the
 * screen shown (tap:@name taps the view with that id; pick: picks that image file where the app
 * asked for one; pull: pulls the list down to refresh it; network: turns the device's network off
 * or on); after each step the screen is printed and written as
 * target/start-N.png. "$SMS" in a typed value is the last code that the stand-in's SMS gateway
 * sent. -Dnetwork=off starts the device without a network.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
    /**
     * Activities in the order they were started; the last element is treated as the one on screen,
     * and index 0 is the launcher activity, whose tabs are read once.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Host.start also sets Consts.API_URL, so it has to run before any activity is built, or
        // the app would not reach this backend.
        BackendServer backend = Host.start();
        // Only the exact value off starts the device offline; an absent property or any other
        // value leaves the network on.
        Host.online(!System.getProperty("network", "on").equals("off"));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, so it is on screen before
        // settle runs the looper.
        activities.add(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
        settle(backend);
        // The launcher layout must contain R.id.tabs, since getTabCount is called on it; tab steps
        // always act on these tabs, even when another activity is on top.
        TabLayout tabs = activities.get(0).findViewById(appfor.city.demo.R.id.tabs);
        StringBuilder titles = new StringBuilder("Tabs:");
        // With tabs News and Events this prints "Tabs: News | Events".
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i == 0 ? " " : " | ").append(tabs.getTabAt(i).getText());
        System.out.println(titles);
        show("start");

        String steps = System.getProperty("steps", "");
        int n = 0;
        // An empty property yields no steps; split drops trailing empty pieces, so "tab:A;pull:;"
        // gives the two steps tab:A and pull:.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            System.out.println("> " + step);
            // value is everything after the first colon, so pull: gives an empty value; a step
            // with no colon keeps the whole step, matches no branch, and only settles and takes a
            // picture.
            String value = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("tab:")) {
                // Every tab whose text equals value is selected in turn, so the last match stays
                // selected; no match leaves the selection unchanged.
                for (int i = 0; i < tabs.getTabCount(); i++) if (value.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
            } else if (step.startsWith("tap:")) {
                // What shows the text or its nearest clickable ancestor, else a control in its parent or
                // the parent's parent (the row of a switch).
                View view = find(screen(), value, false);
                // Starting at the matched view, climb to the nearest clickable ancestor; a parent
                // that is not a View ends the climb with null.
                View control = view;
                while (control != null && !control.isClickable()) control = control.getParent() instanceof View ? (View) control.getParent() : null;
                // Only when the climb fails and a view was matched: go up to two parents and take
                // the first shown clickable view in each subtree, depth first.
                for (int up = 0; control == null && view != null && up < 2 && view.getParent() instanceof View; up++) {
                    view = (View) view.getParent();
                    control = clickable(view);
                }
                if (control == null) throw new AssertionError("nothing to tap shows " + value);
                control.performClick();
            } else if (step.startsWith("pick:")) {
                // The top activity must already have asked for a result; the path is resolved
                // against the working directory and handed back as a file Uri with RESULT_OK.
                Activity top = activities.get(activities.size() - 1);
                Intent asked = shadowOf(top).getNextStartedActivityForResult().intent;
                shadowOf(top).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(value).getAbsoluteFile())));
            } else if (step.startsWith("pull:")) {
                // shown() limits the search to the current tab's page, and the first
                // SwipeRefreshLayout found depth first is pulled.
                Host.pull(find(shown(), SwipeRefreshLayout.class));
            } else if (step.startsWith("network:")) {
                // Only on turns the network on; any other value turns it off.
                Host.online(value.equals("on"));
            } else if (step.startsWith("type:")) {
                // For "type:Code=$SMS" the hint is Code and the typed text is $SMS; a step without
                // '=' makes the hint substring below throw.
                String typed = value.substring(value.indexOf('=') + 1);
                // The first code replaces every $SMS, so later phones find nothing left to replace
                // and the first phone that codes() yields wins; with no codes the text stays
                // literal.
                for (String phone : backend.codes()) typed = typed.replace("$SMS", backend.codeFor(phone));
                View field = find(screen(), value.substring(0, value.indexOf('=')), true);
                if (field == null) throw new AssertionError("no field " + value);
                ((EditText) field).setText(typed);
            }
            // Each step is followed by settle and a picture numbered from 1, so the third step
            // writes target/start-3.png.
            settle(backend);
            show("start-" + (++n));
        }
        backend.stop();
    }

    /** Runs the device until the backend has had no request for half a second. */
    private void settle(BackendServer backend) {
        // One-element arrays let the lambda keep state across polls; starting seen at -1 makes the
        // first poll record the request count and start the quiet clock.
        int[] seen = {-1};
        long[] quietSince = {0};
        Host.await(() -> {
            // Read afresh each poll, because an earlier poll may have pushed a new activity.
            Activity top = activities.get(activities.size() - 1);
            // getNextStartedActivity consumes the intent, so each start is handled once.
            Intent next = shadowOf(top).getNextStartedActivity();
            // An intent without a component is implicit, such as a view or dial action; it is only
            // printed, as no activity is built for it.
            if (next != null && next.getComponent() == null) {
                System.out.println("Opens: " + next.getAction() + " " + next.getData());
            } else if (next != null) {
                try {
                    // Explicit starts are built and pushed so later steps and pictures act on the
                    // new screen.
                    activities.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The user allows what the app asks for.
            if (shadowOf(top).getLastRequestedPermission() != null) {
                // The last request is not consumed, so its permissions are granted again on each
                // poll.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(top).getLastRequestedPermission().requestedPermissions);
            }
            // Only the activity read at the start of this poll is checked, so one just pushed is
            // kept.
            if (top.isFinishing()) activities.remove(top);
            // Any change in the request count restarts the quiet window: if the count stays 3 from
            // t=0, the condition turns true on the first poll after t=500 ms.
            if (backend.requests.size() != seen[0]) {
                seen[0] = backend.requests.size();
                quietSince[0] = System.currentTimeMillis();
            }
            // Host.await gives up after ten seconds and its result is ignored, so settle also
            // returns when the backend never goes quiet.
            return System.currentTimeMillis() - quietSince[0] > 500;
        });
    }

    /** The root view that the user sees: a shown dialog, else the top activity's window. */
    private View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while showing; a dismissed latest dialog falls back to the activity
        // window.
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activities.get(activities.size() - 1).getWindow().getDecorView();
    }

    /** What the user sees: the tab's page on a screen with tabs, else the screen. */
    private View shown() {
        View root = screen();
        Activity top = activities.get(activities.size() - 1);
        ViewPager pager = top.findViewById(appfor.city.demo.R.id.pager);
        // A shown dialog covers the pager, so the page is used only when the root is the activity
        // window.
        if (pager != null && root == top.getWindow().getDecorView()) {
            // The tag is built the way FragmentPagerAdapter names its pages, from the pager id and
            // the current position; a page not yet created falls back to the whole root.
            Fragment page = ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
            if (page != null) return page.getView();
        }
        return root;
    }

    private void show(String name) throws Exception {
        View root = screen();
        Activity top = activities.get(activities.size() - 1);
        // Text comes from the current tab's page, while the picture below is drawn from the whole
        // root, dialog or window.
        System.out.println("Screen " + top.getClass().getSimpleName() + ": " + String.join(" | ", texts(shown())).replace("\n", " / "));

        int width = top.getResources().getDisplayMetrics().widthPixels;
        int height = top.getResources().getDisplayMetrics().heightPixels;
        // The window is measured to the exact display, while a dialog's height is AT_MOST so it
        // keeps its own size; at w360dp-h740dp-xhdpi, density 2, the display is 720 by 1480
        // pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, root == top.getWindow().getDecorView() ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        // draw relies on the positions that only layout assigns.
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist for the
        // stream to open.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are skipped and the rest trimmed; buttons count too, being TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString().trim());
        // For a WebView, the HTML last given to loadDataWithBaseURL is reduced to plain text.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            texts.add(Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data, Html.FROM_HTML_MODE_LEGACY).toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static View clickable(View view) {
        // isShown also requires every ancestor to be visible; a parent is preferred over its
        // children.
        if (view.isClickable() && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The root itself may match; otherwise the first match depth first in child order, or
        // null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The topmost shown view whose text, or its first line, is text (for a field, its hint; for
     * "@name", its id).
     */
    private static View find(View view, String text, boolean field) {
        // A hidden view prunes its whole subtree.
        if (!view.isShown()) return null;
        // "@name" is resolved as an id in the view's package, so any view type can match, not just
        // a TextView.
        if (text.startsWith("@") && view.getId() == view.getResources().getIdentifier(text.substring(1), "id", view.getContext().getPackageName())) return view;
        if (view instanceof TextView) {
            CharSequence shown = field ? ((TextView) view).getHint() : ((TextView) view).getText();
            // Appending a newline to both sides means text must equal the whole trimmed text or
            // its whole first line: "Send" matches "Send" and "Send\nnow" but not "Sender"; with
            // field set, only an EditText's hint is compared.
            if ((!field || view instanceof EditText) && shown != null && (shown.toString().trim() + "\n").startsWith(text + "\n")) return view;
        }
        if (view instanceof ViewGroup) {
            // Children are tried last first, so a later-drawn view on top wins; a parent is still
            // tested before its children.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text, field);
                if (found != null) return found;
            }
        }
        return null;
    }
}
