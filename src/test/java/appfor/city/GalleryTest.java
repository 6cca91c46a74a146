/*
 * Exercises the gallery screens under Robolectric against the test backend. A gallery opened by id
 * either fills a grid or, when it has a single image, shows that image alone, and any tap opens a
 * screen listing the gallery's images. A loaded gallery is kept in preferences so it can be shown
 * again offline, while an unknown or never-loaded gallery ends in an alert. The market detail
 * screen reuses the same grid, capped at nine cells.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import appfor.city.activities.GalleryDetailActivity;
import appfor.city.activities.GalleryGridDetailActivity;
import appfor.city.activities.MarketDetailActivity;
import appfor.city.demo.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GalleryTest extends AppTestBase {

    /**
     * Runs the grid screen through Robolectric's setup with the gallery id as its only extra; the
     * data arrives afterwards, so tests that read views go through shown.
     */
    private static GalleryGridDetailActivity gallery(int id) {
        return Robolectric.buildActivity(GalleryGridDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    private static GalleryGridDetailActivity shown(int id) {
        GalleryGridDetailActivity activity = gallery(id);
        // Views are read only once content is visible, since the gallery loads after setup
        // returns.
        await(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void severalImagesFillTheGridAndOpenTheWholeGallery() {
        GalleryGridDetailActivity activity = shown(7);
        assertEquals("Vianočné trhy 2026", text(activity, R.id.title));
        assertEquals("Fotografie z vianočných trhov.", text(activity, R.id.description));
        assertEquals("Galéria - 4 obrázkov", text(activity, R.id.gallery_title));
        GridView grid = activity.findViewById(R.id.gallery);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_one).getVisibility());
        // Gallery 7 has four images, so the grid is used and the single-image view stays hidden;
        // the copy stored under this key is what the offline test relies on.
        assertNotNull(prefs("gallery_detail7"));

        // Tapping the third cell still opens the whole gallery: the started screen lists all four
        // images, not just the tapped one.
        grid.getAdapter().getView(2, null, grid).performClick();
        GalleryDetailActivity all = started(activity, GalleryDetailActivity.class);
        assertEquals("Vianočné trhy 2026", text(all, R.id.title));
        assertEquals(4, ((ViewGroup) all.findViewById(R.id.images)).getChildCount());
    }

    @Test
    public void oneImageShowsAlone() {
        GalleryGridDetailActivity activity = shown(8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_one).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_title).getVisibility());
        activity.findViewById(R.id.gallery_one).performClick();
        assertEquals(1, ((ViewGroup) started(activity, GalleryDetailActivity.class).findViewById(R.id.images)).getChildCount());
    }

    @Test
    public void offlineShowsTheStoredGalleryElseSaysSo() {
        // Loading gallery 7 once while online stores it; offline, gallery 7 is built from that
        // copy, so its request count stays at one, and gallery 8, never loaded, yields the offline
        // alert.
        shown(7);
        Host.online(false);
        GalleryGridDetailActivity stored = gallery(7);
        assertEquals("Vianočné trhy 2026", text(stored, R.id.title));
        assertEquals(1, backend.requests.stream().filter("GET /gallery/detail/7"::equals).count());
        assertEquals("Ste offline", alertAfter(() -> gallery(8)).getTitle().toString());
    }

    @Test
    public void unknownGalleryShowsTheServersError() {
        assertEquals("Galéria neexistuje", alertAfter(() -> gallery(99)).getMessage().toString());
    }

    @Test
    public void marketDetailShowsAtMostNineImagesOrOneAlone() {
        // Market item 31 starts with three images; adding eight here gives eleven, more than the
        // grid shows.
        JsonArray images = backend.list("market").get(0).getAsJsonObject().getAsJsonArray("gallery_portal");
        for (int i = 0; i < 8; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", 310 + i);
            image.addProperty("large", backend.url() + "img/" + (310 + i));
            images.add(image);
        }
        MarketDetailActivity detail = Robolectric.buildActivity(MarketDetailActivity.class, new Intent().putExtra("data", "{\"id\":31}")).setup().get();
        await(() -> ((GridView) detail.findViewById(R.id.gallery)).getAdapter() != null);
        GridView grid = detail.findViewById(R.id.gallery);
        // The grid stops at nine cells while the title still counts all eleven, and the ninth cell
        // (index 8) opens all eleven.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("Galéria - 11 obrázkov", text(detail, R.id.gallery_title));
        grid.getAdapter().getView(8, null, grid).performClick();
        assertEquals(11, ((ViewGroup) started(detail, GalleryDetailActivity.class).findViewById(R.id.images)).getChildCount());

        // Item 32 has a single image, so the lone image view shows and tapping it starts the full
        // gallery screen.
        MarketDetailActivity single = Robolectric.buildActivity(MarketDetailActivity.class, new Intent().putExtra("data", "{\"id\":32}")).setup().get();
        await(() -> single.findViewById(R.id.gallery_one).getVisibility() == View.VISIBLE);
        single.findViewById(R.id.gallery_one).performClick();
        assertEquals(GalleryDetailActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
    }
}
