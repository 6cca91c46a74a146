/*
 * Checks the home tab of the main screen and the item detail screens it leads to, with the test
 * backend as the data source. Top items, events and news fill fixed slots and lists, and empty
 * sections are hidden; the motivation photo, top items and footer links each start another
 * activity. Detail screens either load an item by id or show the JSON handed in the intent, and
 * server errors surface as alerts, except once the screen has been destroyed.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.DetailActivity;
import appfor.city.activities.GalleryGridDetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTestBase {

    /**
     * Home data arrives after start, so views are read only once the content view exists and is
     * visible.
     */
    private MainActivity startHome() {
        MainActivity activity = startMain();
        await(() -> activity.findViewById(R.id.content) != null && activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsTopEventsAndNewsWithTheirTags() {
        MainActivity activity = startHome();
        assertEquals("Rekonštrukcia Hlavnej ulice", text(activity, R.id.top_1_title));
        assertEquals("Vianočné trhy na námestí", text(activity, R.id.top_2_title));
        assertEquals("Zber vianočných stromčekov", text(activity, R.id.top_3_title));
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.events)).getChildCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.news)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_tag).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.document_tag).getVisibility());
        assertEquals(0xFF2E7D32, ((ColorDrawable) activity.findViewById(R.id.footer).getBackground()).getColor());
    }

    @Test
    public void hidesEmptySections() {
        while (backend.list("main_events").size() > 0) backend.list("main_events").remove(0);
        while (backend.list("main_top").size() > 1) backend.list("main_top").remove(1);
        // With events emptied and only the first top item kept by the loops above, the events
        // section and the second and third top slots hide while news still shows.
        MainActivity activity = startHome();
        assertEquals(View.GONE, activity.findViewById(R.id.main_events).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.top2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.top3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_news).getVisibility());
    }

    @Test
    public void motivationPhotoOpensTheLinkedGallery() {
        MainActivity activity = startHome();
        View motivation = activity.findViewById(R.id.motivation);
        assertEquals(View.VISIBLE, motivation.getVisibility());
        motivation.performClick();
        // peekNextStartedActivity leaves the intent queued so started can still take and launch it
        // below; the intent names the gallery module and gallery 7.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals("app_menu_module_gallery", intent.getStringExtra("method"));
        assertEquals(7, intent.getIntExtra("id", 0));
        started(activity, GalleryGridDetailActivity.class);
        await(() -> backend.requests.contains("GET /gallery/detail/7"));
    }

    @Test
    public void footerOpensStoreWebsiteAndCopyright() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=appfor.city.sampletown", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.www).performClick();
        assertEquals("https://www.vzorovaobec.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.copyright).performClick();
        assertEquals("https://vendor.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, starting an intent that no handler resolves throws, so these
        // three clicks pass only if the screen copes with there being no store, browser or
        // handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rate).performClick();
        activity.findViewById(R.id.www).performClick();
        activity.findViewById(R.id.copyright).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // Without a website link the www click starts nothing at all.
        activity.partner.partner_website_link = null;
        activity.findViewById(R.id.www).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailureAfterTheScreenIsGoneIsDropped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        await(() -> activity.findViewById(R.id.content) != null && activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        View home = openTab(activity, 0).findViewById(R.id.swipe_container);
        View publishing = openTab(activity, 6).findViewById(R.id.swipe_container);
        await(() -> !activity.loading.isShowing());
        // Null answers make the next main-screen and publishing loads fail; the pulls below start
        // those loads while the activity is still alive.
        answer(activity, "mainScreen", null);
        answer(activity, "publishing", null);
        Host.pull((SwipeRefreshLayout) home);
        Host.pull((SwipeRefreshLayout) publishing);
        // Clearing the recorded dialogs here means any alert found after destroy and settle would
        // have come from the two failed refreshes.
        ShadowAlertDialog.reset();
        controller.pause().stop().destroy();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void topItemOpensItsDetailFromTheServer() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.item_top1).performClick();
        DetailActivity detail = started(activity, DetailActivity.class);
        // The top item opens the detail screen, which fetches news item 11 and renders its body in
        // the web view.
        await(() -> backend.requests.contains("GET /news/detail/11"));
        await(() -> !detail.loading.isShowing());
        assertEquals("Rekonštrukcia Hlavnej ulice", text(detail, R.id.title));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Obchádzka"));
    }

    /**
     * Builds a detail screen from the module method, item id and optional JSON; with null data the
     * screen fetches the item by id, as the unknown-item test shows.
     */
    private DetailActivity detail(String method, int id, String data) {
        Intent intent = new Intent().putExtra("method", method).putExtra("id", id).putExtra("data", data);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void eventsLoadTheirDetailAndMotionsShowTheItemHanded() {
        DetailActivity event = detail("app_menu_module_event", 22, "{\"id\":22}");
        // Event 22 is passed with only its id, so title and date come from the server answer this
        // awaits.
        await(() -> "Novoročný koncert".equals(text(event, R.id.title)));
        assertEquals("03.01.2027", text(event, R.id.date));

        DetailActivity motion = detail("app_menu_module_motion", 41, "{\"id\":41,\"title\":\"Výtlk\",\"create_date\":\"08.12.2026\"}");
        assertEquals("Výtlk", text(motion, R.id.title));
        assertEquals("08.12.2026", text(motion, R.id.date));
        // Motion 41 is shown from the JSON handed in, so no request names its id.
        assertTrue(backend.requests.stream().noneMatch(r -> r.contains("/41")));
    }

    @Test
    public void unknownItemShowsTheServersError() {
        // Item 99 is unknown to the backend, and its own error message, not a generic one, fills
        // the alert.
        assertEquals("Správa neexistuje", alertAfter(() -> detail("app_menu_module_news", 99, null)).getMessage().toString());
    }
}
