/*
 * Covers the marketplace: the tab lists categories before items, a category screen lists its own
 * items, and the detail screen reveals seller contacts only after an SMS code round trip with the
 * test backend. Adding an item checks its fields in a fixed order and then needs the right code
 * before the backend stores it; picked photos are uploaded with the new or edited item. Editing
 * starts from the detail screen's password check and can remove images from the server one at a
 * time. Several tests swap one API method's answer to reach empty or data-less replies.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.MainActivity;
import appfor.city.activities.MarketAddActivity;
import appfor.city.activities.MarketCategoryActivity;
import appfor.city.activities.MarketDetailActivity;
import appfor.city.classes.api.IApiMethods;
import appfor.city.demo.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;

public class MarketTest extends AppTestBase {

    /**
     * RecyclerView binds rows only after layout, so this waits until a holder exists at the
     * position before returning it.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Types into the shown dialog's field and confirms it. */
    private static void answer(int field, String value) {
        // Overloads the base class's answer by parameter types and acts on the newest dialog,
        // which must hold both the given field and an add button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.add).performClick();
    }

    /**
     * Opens a market item through a JSON extra holding only its id; a non-empty title shows the
     * server detail has arrived.
     */
    private MarketDetailActivity detail(int id) {
        MarketDetailActivity detail = Robolectric.buildActivity(MarketDetailActivity.class, new Intent().putExtra("data", "{\"id\":" + id + "}")).setup().get();
        await(() -> !text(detail, R.id.title).isEmpty());
        return detail;
    }

    @Test
    public void tabListsCategoriesThenItemsAndOpensTheirScreens() {
        MainActivity activity = startMain();
        View page = openTab(activity, 2);
        RecyclerView list = page.findViewById(R.id.list);
        // Five rows: two categories then three items, so row 0 opens a category and row 2 an item.
        await(() -> list.getAdapter().getItemCount() == 5);

        row(list, 0).itemView.performClick();
        MarketCategoryActivity category = started(activity, MarketCategoryActivity.class);
        assertEquals("Predám", text(category, R.id.back_title));
        RecyclerView items = category.findViewById(R.id.list);
        await(() -> items.getAdapter().getItemCount() == 2);
        assertEquals("Detský bicykel", ((TextView) row(items, 0).itemView.findViewById(R.id.title)).getText().toString());

        row(list, 2).itemView.performClick();
        assertEquals("Detský bicykel", text(started(activity, MarketDetailActivity.class), R.id.title));

        page.findViewById(R.id.add_market).performClick();
        // The add button hands the category list to the add screen as a string extra.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("categories").contains("Kúpim"));
    }

    @Test
    public void tabLoadsItemsWithoutCategoriesAndShowsThemAgainAfterAnEmptyList() throws Exception {
        MainActivity activity = startMain();
        // Categories fail and items come back as an empty list, so the empty view replaces the
        // list.
        answer(activity, "marketCategories", null);
        IApiMethods refusedCategories = answer(activity, "marketItems", "{\"result\":true,\"data\":[]}");
        View page = openTab(activity, 2);
        RecyclerView list = page.findViewById(R.id.list);
        await(() -> page.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        settle();

        // The methods object returned by the second answer call is put back before each pull:
        // first with items lacking a data list, which must still end the loading, then with the
        // backend's items, so three rows show and the empty view hides again.
        activity.methods = refusedCategories;
        answer(activity, "marketItems", "{\"result\":true}");
        Host.pull(page.findViewById(R.id.swipe_container));
        await(() -> !activity.loading.isShowing());

        activity.methods = refusedCategories;
        Host.pull(page.findViewById(R.id.swipe_container));
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void categoryWithoutItemsShowsTheEmptyViewAndAnAnswerWithoutAListEndsTheLoading() throws Exception {
        // Category 9 has no items in the backend, so the empty view shows in place of the list.
        MarketCategoryActivity category = Robolectric.buildActivity(MarketCategoryActivity.class, new Intent().putExtra("category", "{\"id\":9,\"title\":\"Darujem\"}")).setup().get();
        await(() -> category.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, category.findViewById(R.id.list).getVisibility());

        answer(category, "marketItems", "{\"result\":true}");
        Host.pull(category.findViewById(R.id.swipe_container));
        // Loading shows right after the pull and must end even though the answer has no list.
        assertTrue(category.loading.isShowing());
        await(() -> !category.loading.isShowing());
    }

    @Test
    public void contactShowsAfterTheSmsCodeAndAtOnceLater() {
        // Price, category and author come from item 31's server detail; phone and e-mail stay
        // hidden until the code check.
        MarketDetailActivity detail = detail(31);
        assertEquals("Cena: 60 €", text(detail, R.id.price));
        assertEquals("Kategória: Predám", text(detail, R.id.category));
        assertEquals("Ján Novák", text(detail, R.id.author));
        detail.findViewById(R.id.contact).performClick();
        answer(R.id.sms_phone, "0900111222");
        // The backend issues a code for the number and a code dialog follows the phone dialog; the
        // test types the code the backend recorded.
        await(() -> backend.codeFor("0900111222") != null && ShadowDialog.getLatestDialog().findViewById(R.id.sms_code) != null);
        answer(R.id.sms_code, backend.codeFor("0900111222"));
        await(() -> detail.findViewById(R.id.phone).getVisibility() == View.VISIBLE);
        assertEquals("E-mail: jan.novak@example.sk", text(detail, R.id.email));
        assertEquals(View.GONE, detail.findViewById(R.id.contact).getVisibility());

        detail.findViewById(R.id.phone).performClick();
        // Tapping the phone opens the dialer with the number rather than placing a call.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0900123456", dial.getDataString());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:jan.novak@example.sk"));
        // The mailto intent gets a registered handler so the e-mail tap has something to resolve
        // to.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(mail, handler("mail.app"));
        detail.findViewById(R.id.email).performClick();
        assertEquals("mailto:jan.novak@example.sk", shadowOf(detail).getNextStartedActivity().getDataString());

        // Once the code has been checked, item 33 shows its e-mail without the contact step, and
        // its phone row stays hidden.
        MarketDetailActivity later = detail(33);
        await(() -> later.findViewById(R.id.email).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, later.findViewById(R.id.phone).getVisibility());
    }

    @Test
    public void contactRefusesAnEmptyPhoneAndAWrongCode() {
        MarketDetailActivity detail = detail(31);
        detail.findViewById(R.id.contact).performClick();
        assertEquals("Zadajte telefónne číslo.", alertAfter(() -> answer(R.id.sms_phone, "")).getMessage().toString());

        detail.findViewById(R.id.contact).performClick();
        answer(R.id.sms_phone, "0900111222");
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sms_code) != null);
        // A wrong code still reaches the contacts request for item 31, but once it settles the
        // e-mail stays hidden and the contact button remains.
        answer(R.id.sms_code, "wrong");
        await(() -> backend.requests.contains("POST /market/show_contacts/31"));
        settle();
        assertEquals(View.GONE, detail.findViewById(R.id.email).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contact).getVisibility());
    }

    @Test
    public void addValidatesEachFieldInOrderThenNeedsTheRightCode() {
        MarketAddActivity add = Robolectric.buildActivity(MarketAddActivity.class).setup().get();
        int[] fields = {R.id.market_phone, R.id.market_price, R.id.market_person_name, R.id.market_pass, R.id.market_name, R.id.content};
        String[] alerts = {"Zadajte telefónne číslo.", "Zadajte cenu.", "Zadajte meno a priezvisko.", "Zadajte heslo k inzerátu.", "Zadajte názov.", "Zadajte popis."};
        String[] values = {"0900222333", "10 €", "Eva", "tajne", "Sánky", "Drevené sánky"};
        // Each send click alerts about the first empty field in the order phone, price, name,
        // password, title, description; filling field i after its alert moves the next click on to
        // field i+1.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(alerts[i], alertAfter(() -> add.findViewById(R.id.send).performClick()).getMessage().toString());
            type(add, fields[i], values[i]);
        }
        add.findViewById(R.id.send).performClick();
        await(() -> backend.codeFor("0900222333") != null && ShadowDialog.getLatestDialog().findViewById(R.id.sms_code) != null);
        // A wrong code ends in an alert, so send is pressed again to get a new code dialog before
        // the right code is typed.
        assertEquals("Nesprávny overovací kód", alertAfter(() -> answer(R.id.sms_code, "0000")).getMessage().toString());

        add.findViewById(R.id.send).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sms_code) != null);
        answer(R.id.sms_code, backend.codeFor("0900222333"));
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_text) != null);
        assertEquals("Váš inzerát bol úspešne pridaný.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_text)).getText().toString());
        // The three existing items keep indices 0 to 2, so the new item is the fourth.
        assertEquals("Sánky", backend.list("market").get(3).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void pickedPhotosShowAndAreUploadedTurnedWithTheNewItemWhateverTheStorage() throws Exception {
        // Unmounted external storage shows that picking and uploading a photo do not depend on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MarketAddActivity add = Robolectric.buildActivity(MarketAddActivity.class).setup().get();
        pick(add, turnedPhoto());
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.images)).getChildCount());

        int[] fields = {R.id.market_phone, R.id.market_price, R.id.market_person_name, R.id.market_pass, R.id.market_name, R.id.content};
        // The same digits fill every field, which passes each check and doubles as the phone
        // number the code is issued for.
        for (int field : fields) type(add, field, "0900222333");
        add.findViewById(R.id.send).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sms_code) != null);
        answer(R.id.sms_code, backend.codeFor("0900222333"));
        await(() -> backend.requests.contains("POST /market/add_image"));
        // The new item at index 3 gains one image once the add_image upload finishes.
        await(() -> backend.list("market").get(3).getAsJsonObject().getAsJsonArray("gallery_portal").size() == 1);
        String uploaded = backend.list("market").get(3).getAsJsonObject().getAsJsonArray("gallery_portal").get(0).getAsJsonObject().get("large").getAsString();
        byte[] bytes;
        try (InputStream in = new URL(uploaded).openStream()) {
            bytes = in.readAllBytes();
        }
        // The uploaded bytes are fetched back from the stored URL and decoded to check their width
        // and height.
        Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(20, photo.getWidth());
        assertEquals(40, photo.getHeight());
    }

    @Test
    public void editUploadsNewPhotosToTheEditedItemWhenTheAnswerNamesNone() throws Exception {
        // The defaults fill the form from item 31, and the password extra is what the edit flow
        // sends with it.
        Intent intent = new Intent().putExtra("password", "bicykel1").putExtra("defaults", "{\"id\":31,\"title\":\"Detský bicykel\",\"market_item_contact_phone\":\"0900123456\","
                + "\"market_item_price\":\"60 €\",\"market_item_contact_name\":\"Ján Novák\",\"description\":\"Bicykel\"}");
        MarketAddActivity edit = Robolectric.buildActivity(MarketAddActivity.class, intent).setup().get();
        pick(edit, turnedPhoto());
        // The edit answer carries an empty data object with no item id, yet the picked photo must
        // land on item 31, taking its gallery from three images to four.
        answer(edit, "editMarket", "{\"result\":true,\"data\":{}}");
        edit.findViewById(R.id.send).performClick();
        await(() -> backend.list("market").get(0).getAsJsonObject().getAsJsonArray("gallery_portal").size() == 4);
    }

    @Test
    public void editFromTheDetailChecksThePasswordRemovesAnImageAndKeepsTheContacts() {
        MarketDetailActivity detail = detail(31);
        type(detail, R.id.market_pass, "nie");
        assertEquals("Nesprávne heslo k inzerátu", alertAfter(() -> detail.findViewById(R.id.edit).performClick()).getMessage().toString());

        type(detail, R.id.market_pass, "bicykel1");
        detail.findViewById(R.id.edit).performClick();
        // The edit screen starts only after the password check answers, so this waits for the
        // queued intent.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        MarketAddActivity edit = started(detail, MarketAddActivity.class);
        assertEquals("Detský bicykel", text(edit, R.id.market_name));
        assertEquals("0900123456", text(edit, R.id.market_phone));
        assertEquals("Uložiť zmeny", text(edit, R.id.market_send_button_text));
        // In edit mode the form is prefilled, the send label changes and the password block hides,
        // since the password came from the detail screen.
        assertEquals(View.GONE, edit.findViewById(R.id.pass_block).getVisibility());
        // The first image tile's first child opens a confirm dialog; confirming deletes image 301
        // of item 31 on the server, with the password in the request path.
        View firstImage = ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.images)).getChildAt(0)).getChildAt(0);
        ((ViewGroup) firstImage).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> backend.requests.contains("DELETE /market/remove_image/31/bicykel1/301"));

        type(edit, R.id.market_name, "Detský bicykel, modrý");
        edit.findViewById(R.id.send).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_text) != null);
        assertEquals("Váš inzerát bol úspešne upravený.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_text)).getText().toString());
        JsonObject saved = backend.list("market").get(0).getAsJsonObject();
        assertEquals("Detský bicykel, modrý", saved.get("title").getAsString());
        // The saved item keeps its e-mail although the edit only renamed it.
        assertEquals("jan.novak@example.sk", saved.get("market_item_contact_email").getAsString());
        // A fresh detail of item 31 counts two images: the three it had minus the removed one.
        assertEquals("Galéria - 2 obrázkov", text(detail(31), R.id.gallery_title));
    }
}
