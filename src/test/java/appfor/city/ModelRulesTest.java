/*
 * Checks model rules with Robolectric and no test base: how a partner's motivation photo link
 * becomes a started intent, how a menu name becomes plain text, how an item's date range is built,
 * and how an item's tags set its gallery and files views and message text per module. Each test
 * builds its objects directly and reads the results off views or off the next activity the
 * shadowed activity started.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.DetailActivity;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Menu;
import appfor.city.classes.objects.Partner;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the home screen, the tabs and the details rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Starts a DetailActivity, builds a Partner from JSON that sets only the motivation flag,
     * gives it the link and lets moveMotivationPhotoLink act on the activity. Returns the intent
     * that call started, or null when it started none, which is how the tests see that a link was
     * ignored.
     */
    private static Intent follow(String link, boolean motivation) {
        BaseActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        Partner partner = new Gson().fromJson("{\"motivation\":" + motivation + "}", Partner.class);
        partner.partner_motivation_photo_link = link;
        partner.moveMotivationPhotoLink(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void motivationLinkIsAWebPageOrAnActivityOfTheApp() {
        Intent web = follow("https://www.example.sk/app:x", true);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.sk/app:x", web.getDataString());

        // A link of this form carries an id, a method and an activity class name. The expected
        // intent targets DetailActivity, with method app_menu_module_news and id 12 as extras.
        Intent app = follow("id:12method:app_menu_module_newsapp:appfor.city.activities.DetailActivity", true);
        assertEquals(DetailActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("app_menu_module_news", app.getStringExtra("method"));
        assertEquals(12, app.getIntExtra("id", 0));

        // A class that is not an activity, a class that does not exist, and any link when
        // motivation is false must all start nothing.
        assertNull(follow("id:1method:xapp:java.lang.String", true));
        assertNull(follow("id:1method:xapp:no.such.Activity", true));
        assertNull(follow("https://www.example.sk/", false));
    }

    @Test
    public void menuNameIsPlainText() {
        assertEquals("Oznamy", new Menu("1", "<b>Oznamy</b>").getName());
        // Markup is dropped, the entity becomes &, the line break becomes a space and the trailing
        // space is trimmed, giving "Kultúra & šport".
        assertEquals("Kultúra & šport", new Menu("1", "Kultúra &amp;\nšport ").getName());
    }

    @Test
    public void itemDateAddsADifferentEndDate() {
        Item item = new Item();
        item.start_date = "01.01.2027";
        item.end_date = "03.01.2027";
        // An end date that differs from the start is joined to it with " - ". An equal or empty
        // end date leaves only the start date.
        assertEquals("01.01.2027 - 03.01.2027", item.getDate());
        item.end_date = "01.01.2027";
        assertEquals("01.01.2027", item.getDate());
        item.end_date = "";
        assertEquals("01.01.2027", item.getDate());
    }

    @Test
    public void tagsFollowCountsAndModule() {
        BaseActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        View gallery = new View(activity);
        View files = new View(activity);
        TextView message = new TextView(activity);
        Item item = new Item();
        item.gallery_count = 2;
        // In the news module the gallery view follows the gallery count of 2, and the files view,
        // with no files count set, is hidden.
        item.setTags(gallery, message, files, "app_menu_module_news", activity);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(View.GONE, files.getVisibility());

        // The same views are reused, so setTags must also hide a view that the news call made
        // visible. A poll not yet voted hides the gallery view.
        item.setTags(gallery, message, files, "app_menu_module_poll", activity);
        assertEquals(View.GONE, gallery.getVisibility());
        item.voted = 1;
        item.setTags(gallery, message, files, "app_menu_module_poll", activity);
        // Once voted, a poll shows the gallery view with the voted message, whatever the gallery
        // count.
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals("Už ste hlasovali", message.getText().toString());

        item.gallery_count = 0;
        // A guide shows the gallery view even with a gallery count of 0, with its own message.
        item.setTags(gallery, message, files, "app_menu_module_guide", activity);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals("Informácie", message.getText().toString());
    }
}
