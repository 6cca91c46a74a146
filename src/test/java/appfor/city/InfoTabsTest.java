/*
 * Drives the partner list, contact page and publishing tabs of the main screen against the test
 * backend. Partner rows open their link in a pinned browser package when one resolves, otherwise
 * in any handler, otherwise nowhere. Contact values copy to the clipboard on tap and empty ones
 * hide their blocks. Publishing pages fifty items at a time, stops after an empty page, and
 * reloads from offset zero on a pull or when the category filter changes.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Partners, Contact and Publishing tabs.
 */
public class InfoTabsTest extends AppTestBase {

    @Test
    public void partnersOpenTheirLinkInThePinnedBrowserElseAnyHandler() {
        MainActivity activity = startMain();
        ListView list = openTab(activity, 4).findViewById(R.id.list);
        // Partners load asynchronously; two rows mark the adapter as filled.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Miestna knižnica", ((TextView) row.findViewById(R.id.title)).getText().toString());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://kniznica.example.sk/"));
        // One handler is registered for the intent pinned to the browser package and another for
        // the bare intent, so each fallback step can be removed in turn; activity checking makes
        // an unresolved start throw rather than be recorded.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(link).setPackage("com.android.chrome"), handler("com.android.chrome"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, handler("other.browser"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.chrome", opened.getPackage());
        assertEquals("https://kniznica.example.sk/", opened.getDataString());

        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(new Intent(link).setPackage("com.android.chrome"), "com.android.chrome");
        row.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        // With the pinned package gone, the link opens unpinned in the handler that remains.
        assertNull(opened.getPackage());
        assertEquals("https://kniznica.example.sk/", opened.getDataString());

        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(link, "other.browser");
        row.performClick();
        // No handler resolves now, and the click must neither crash nor record a started activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noPartnersHideTheList() {
        while (backend.list("partners").size() > 0) backend.list("partners").remove(0);
        View list = openTab(startMain(), 4).findViewById(R.id.list);
        // An empty partner list hides the list view instead of showing zero rows.
        await(() -> list.getVisibility() == View.GONE);
    }

    @Test
    public void contactShowsItsBlocksAndCopiesATappedValue() {
        View page = openTab(startMain(), 5);
        // The address text filling in marks that the contact answer was applied.
        await(() -> ((TextView) page.findViewById(R.id.address)).getText().length() > 0);
        assertEquals("+421 2 1234 5678", ((TextView) page.findViewById(R.id.phone)).getText().toString());
        page.findViewById(R.id.phone_block).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+421 2 1234 5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Skopírované do schránky", ShadowToast.getTextOfLatestToast());

        // The second of two advanced contacts has only a phone_line value, so its phone and email
        // blocks are hidden and tapping phone_line copies that number.
        ViewGroup advanced = page.findViewById(R.id.advancedContacts);
        assertEquals(2, advanced.getChildCount());
        View registry = advanced.getChildAt(1);
        assertEquals("Matrika", ((TextView) registry.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, registry.findViewById(R.id.phone_block).getVisibility());
        assertEquals(View.VISIBLE, registry.findViewById(R.id.phone_line_block).getVisibility());
        assertEquals(View.GONE, registry.findViewById(R.id.email_block).getVisibility());
        registry.findViewById(R.id.phone_line).performClick();
        assertEquals("+421 2 1234 5679", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Úradné hodiny"));
    }

    @Test
    public void emptyContactValuesHideTheirBlocks() {
        // Blank phone and note strings in the backend contact count as missing: the phone block
        // and phone_line hide, the web view hides with the note, and the e-mail block still shows.
        JsonObject contact = backend.contact();
        contact.addProperty("phone", "");
        contact.addProperty("note", "");
        View page = openTab(startMain(), 5);
        await(() -> ((TextView) page.findViewById(R.id.address)).getText().length() > 0);
        assertEquals(View.GONE, page.findViewById(R.id.phone_block).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.phone_line).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.email_block).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void publishingPagesByFiftyUntilAnEmptyPage() {
        RecyclerView list = openTab(startMain(), 6).findViewById(R.id.list);
        // The first page holds fifty items; scrolling to its last row asks for the next page at
        // offset 50, which brings the remaining eleven of 61.
        await(() -> list.getAdapter().getItemCount() == 50);
        list.scrollToPosition(49);
        await(() -> list.getAdapter().getItemCount() == 61);
        assertTrue(backend.requests.contains("GET /publishing/items/50/50/0"));
        list.scrollToPosition(60);
        // Reaching row 60 asks for offset 100, which comes back empty.
        await(() -> backend.requests.contains("GET /publishing/items/50/100/0"));
        settle();
        // Scrolling away and back to the end after the empty page must not ask for offset 100
        // again, so paging has stopped and the count stays at 61.
        list.scrollToPosition(30);
        list.scrollToPosition(60);
        settle();
        assertEquals(1, backend.requests.stream().filter(r -> r.startsWith("GET /publishing/items/50/100/")).count());
        assertEquals(61, list.getAdapter().getItemCount());
    }

    @Test
    public void pullAndFilterReloadFromTheFirstPageWithTheSelectedCategoriesOnly() throws Exception {
        MainActivity activity = startMain();
        View page = openTab(activity, 6);
        RecyclerView list = page.findViewById(R.id.list);
        await(() -> page.findViewById(R.id.filter).getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 50);
        Host.pull(page.findViewById(R.id.swipe_container));
        // Pulling refetches the first page, so that request appears twice; the list then holds
        // fifty items, replaced rather than appended.
        await(() -> backend.requests.stream().filter(r -> r.equals("GET /publishing/items/50/0/0")).count() == 2);
        settle();
        assertEquals(50, list.getAdapter().getItemCount());
        page.findViewById(R.id.filter).performClick();
        ViewGroup switches = page.findViewById(R.id.switchesCategory);
        assertEquals(3, switches.getChildCount());
        ((Switch) switches.getChildAt(0).findViewById(R.id.button)).setChecked(true);
        ((Switch) switches.getChildAt(2).findViewById(R.id.button)).setChecked(true);
        page.findViewById(R.id.filter_success_button).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.category_settings).getVisibility());
        // Checking the first and third of the three category switches sends their ids joined by a
        // comma in place of the 0 used when unfiltered, and the filtered answer holds forty items.
        await(() -> backend.requests.contains("GET /publishing/items/50/0/61,63"));
        await(() -> list.getAdapter().getItemCount() == 40);

        page.findViewById(R.id.filter).performClick();
        // Reopening the filter shows the earlier choice kept.
        assertTrue(((Switch) switches.getChildAt(0).findViewById(R.id.button)).isChecked());
        assertFalse(((Switch) switches.getChildAt(1).findViewById(R.id.button)).isChecked());

        ((Switch) switches.getChildAt(2).findViewById(R.id.button)).setChecked(false);
        JsonArray publishing = backend.list("publishing");
        // Walking backwards keeps the indices still to visit valid as items are removed; with
        // category 61's items gone and only the first switch checked, the list ends empty.
        for (int i = publishing.size() - 1; i >= 0; i--) {
            if (publishing.get(i).getAsJsonObject().get("category_id").getAsInt() == 61) publishing.remove(i);
        }
        page.findViewById(R.id.filter_success_button).performClick();
        await(() -> page.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        // An answer without a data list must still end the loading and leave the empty view shown.
        answer(activity, "publishing", "{\"result\":true}");
        Host.pull(page.findViewById(R.id.swipe_container));
        await(() -> !activity.loading.isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
    }
}
