/*
 * Tests the timeline tab, tab 1 of the main activity, against the backend inherited from
 * AppTestBase. It covers the rows with their bold title and date, the copy stored in preferences,
 * which rows open a detail, the empty view and offline use. The offline test depends on that
 * stored copy: after one online load it trims the backend and pulls while offline and then online
 * again.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import org.junit.Test;

public class TimelineTest extends AppTestBase {

    private View openTimeline(MainActivity activity) {
        return openTab(activity, 1);
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.list);
    }

    /**
     * Reads the title text of a bound row. The row must already have a view holder, which is why
     * callers first wait for the last position.
     */
    private static String row(View page, int position) {
        return ((TextView) list(page).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_timeline_title)).getText().toString();
    }

    @Test
    public void listsTheTimelineAndStoresIt() {
        View page = openTimeline(startMain());
        await(() -> list(page).getAdapter() != null && list(page).findViewHolderForAdapterPosition(2) != null);
        assertEquals("Rekonštrukcia Hlavnej ulice", row(page, 0));
        // A title can carry a second line: the second row joins its title and a further text with
        // a line break.
        assertEquals("Novoročný koncert\nVstupenky sú v predaji na obecnom úrade.", row(page, 1));
        Spanned title = (Spanned) ((TextView) list(page).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_timeline_title)).getText();
        // The title text is a Spanned whose first StyleSpan must be bold.
        assertEquals(Typeface.BOLD, title.getSpans(0, title.length(), StyleSpan.class)[0].getStyle());
        assertEquals("15.12.2026", ((TextView) list(page).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_timeline_date)).getText().toString());
        // The loaded timeline is saved under the preferences name timeline; the check looks there
        // for a title of the backend's timeline.
        assertTrue(prefs("timeline").contains("Prerušenie dodávky vody"));
    }

    @Test
    public void activeRowsOpenTheirNewsOrEventAndOthersNothing() {
        MainActivity activity = startMain();
        View page = openTimeline(activity);
        await(() -> list(page).findViewHolderForAdapterPosition(2) != null);
        // Clears the intents started while the main activity came up, so each read below belongs
        // to one row click.
        shadowOf(activity).clearNextStartedActivities();
        list(page).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals("app_menu_module_news", news.getStringExtra("method"));
        assertEquals(11, news.getIntExtra("id", 0));
        list(page).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals("app_menu_module_event", event.getStringExtra("method"));
        assertEquals(22, event.getIntExtra("id", 0));
        // The third row has no news or event to open, so clicking it starts nothing.
        list(page).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyTimelineShowsTheEmptyView() {
        while (backend.list("timeline").size() > 0) backend.list("timeline").remove(0);
        View page = openTimeline(startMain());
        await(() -> page.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(page).getVisibility());
    }

    @Test
    public void offlineShowsTheStoredTimelineAndPullLoadsAgainOnline() throws Exception {
        View page = openTimeline(startMain());
        await(() -> list(page).getAdapter() != null && list(page).getAdapter().getItemCount() == 3);
        while (backend.list("timeline").size() > 1) backend.list("timeline").remove(1);

        Host.online(false);
        Host.pull(page.findViewById(R.id.swipe_container));
        await(() -> !((SwipeRefreshLayout) page.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(3, list(page).getAdapter().getItemCount());
        // Only the first load reached the backend, so the offline pull made no timeline request.
        assertEquals(1, backend.requests.stream().filter("GET /notification/timeline"::equals).count());

        Host.online(true);
        Host.pull(page.findViewById(R.id.swipe_container));
        // Back online the pull asks the backend again, and the list shrinks to the single row
        // left.
        await(() -> list(page).getAdapter().getItemCount() == 1);
    }

    @Test
    public void offlineWithNothingStoredSaysSo() {
        Host.online(false);
        // With nothing stored and no connection, opening the tab shows an alert titled Ste
        // offline.
        assertEquals("Ste offline", alertAfter(() -> openTimeline(startMain())).getTitle().toString());
    }
}
