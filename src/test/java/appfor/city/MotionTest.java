/*
 * Exercises the motions tab and the form for sending a motion, end to end against the backend
 * field inherited from AppTestBase. Tab tests open tab 3 of the main activity and read rows from
 * its list. Form tests fill MotionAddActivity, press send, answer the SMS code dialog and then
 * read the motion the backend stored. The backend's motion list is shared state that the form
 * tests read from its head.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.MainActivity;
import appfor.city.activities.MotionAddActivity;
import appfor.city.adapters.MotionRecyclerView;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MotionTest extends AppTestBase {

    /** Sends the form and answers the code dialog with code, or the code the stand-in sent. */
    private void send(MotionAddActivity add, String code) {
        add.findViewById(R.id.send).performClick();
        // The wait looks for a dialog that holds the sms_code field, so an earlier, unrelated
        // dialog being the latest one does not end it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sms_code) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sms_code)).setText(code != null ? code : backend.codeFor("0900333444"));
        dialog.findViewById(R.id.add).performClick();
    }

    /**
     * Fills phone, title, content and name, so that only the photo, the position and the code vary
     * between the form tests.
     */
    private static MotionAddActivity filledForm() {
        MotionAddActivity add = Robolectric.buildActivity(MotionAddActivity.class).setup().get();
        type(add, R.id.motion_phone, "0900333444");
        type(add, R.id.motion_title, "Spadnutý strom");
        type(add, R.id.content, "Strom leží cez chodník.");
        type(add, R.id.motion_name, "Eva");
        return add;
    }

    private JsonObject sentMotion() {
        // The tab test sees two motions in the backend, so a size of three means the sent motion
        // has arrived. It is then read from index 0, the head of the list.
        await(() -> backend.list("motions").size() == 3);
        return backend.list("motions").get(0).getAsJsonObject();
    }

    @Test
    public void tabListsMotionsWithTheirStatusAndOpensThem() {
        MainActivity activity = startMain();
        View page = openTab(activity, 3);
        RecyclerView list = page.findViewById(R.id.list);
        // Waits until the second row is bound, so both motions are in place before the first row
        // is read.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The status is shown in the row's gallery_text view.
        assertEquals("VYBAVENÝ", ((TextView) row.findViewById(R.id.gallery_text)).getText().toString());
        assertEquals("Nesvieti pouličná lampa", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The list is requested with a limit of 50 from offset 0, as the backend's request log
        // records it.
        assertTrue(backend.requests.contains("GET /motion/items/50/0"));

        // Clears the intents started while the main activity came up, so the next one read comes
        // from the row click.
        shadowOf(activity).clearNextStartedActivities();
        row.findViewById(R.id.item).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("app_menu_module_motion", detail.getStringExtra("method"));
        assertEquals(41, detail.getIntExtra("id", 0));
        page.findViewById(R.id.add_motion).performClick();
        assertEquals(MotionAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabShowsMotionsAgainAfterAnEmptyListAndEndsTheLoadingOnAnAnswerWithoutAList() throws Exception {
        MainActivity activity = startMain();
        // answer gives a canned JSON for motions and returns the API object that was in use. Here
        // the canned answer is an empty data list, which must hide the list and show the empty
        // view.
        IApiMethods real = answer(activity, "motions", "{\"result\":true,\"data\":[]}");
        View page = openTab(activity, 3);
        RecyclerView list = page.findViewById(R.id.list);
        await(() -> page.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        settle();

        // Puts the earlier API back before setting the next canned answer, which has result true
        // but no data list at all.
        activity.methods = real;
        answer(activity, "motions", "{\"result\":true}");
        Host.pull(page.findViewById(R.id.swipe_container));
        // Even with no list in the answer the loading dialog must close; the test waits for it to
        // stop showing.
        await(() -> !activity.loading.isShowing());

        activity.methods = real;
        Host.pull(page.findViewById(R.id.swipe_container));
        // On the restored API the two motions come back, and the list hidden after the empty
        // answer must be visible again.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aReusedRowDropsThePhotoOfItsLastMotion() {
        MainActivity activity = startMain();
        // A file: uri of a drawable in the source tree, so showing the photo needs no network.
        String photo = Uri.fromFile(new File("src/main/res/drawable/ch_logo.png").getAbsoluteFile()).toString();
        List<Item> motions = Arrays.asList(new Gson().fromJson("[{\"status\":\"nový\",\"title_image\":true,\"portal_image\":\"" + photo + "\"},{\"status\":\"nový\"}]", Item[].class));
        MotionRecyclerView adapter = new MotionRecyclerView(activity, motions);
        MotionRecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        ImageView image = row.itemView.findViewById(R.id.image);
        // The drawable class before any bind is taken as the placeholder's class.
        Class<?> placeholder = image.getDrawable().getClass();
        adapter.onBindViewHolder(row, 0);
        // Binding the motion with title_image true loads its photo, seen as the drawable class
        // changing.
        await(() -> image.getDrawable() != null && image.getDrawable().getClass() != placeholder);
        // Rebinding the same holder to a motion without a photo must bring back the placeholder,
        // not keep the first motion's photo.
        adapter.onBindViewHolder(row, 1);
        settle();
        assertEquals(placeholder, image.getDrawable().getClass());
    }

    @Test
    public void formShowsThePartnersTextAndAsksForPhoneTitleAndContentInOrder() {
        startMain();
        MotionAddActivity add = Robolectric.buildActivity(MotionAddActivity.class).setup().get();
        assertEquals("Všimli ste si problém v obci? Dajte nám vedieť.", ((TextView) add.findViewById(R.id.motion_description)).getText().toString());
        // Each press of send gives the alert for the first empty field. Typing x into that field
        // moves the next press on, so the loop checks the order phone, title, content.
        int[] fields = {R.id.motion_phone, R.id.motion_title, R.id.content};
        String[] alerts = {"Zadajte telefónne číslo.", "Zadajte názov.", "Zadajte popis."};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(alerts[i], alertAfter(() -> add.findViewById(R.id.send).performClick()).getMessage().toString());
            type(add, fields[i], "x");
        }
    }

    @Test
    public void sendsThePhotoTurnedAndPositionWhenGivenWhateverTheStorage() throws Exception {
        // External storage is unmounted, so picking and sending the photo must work without it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MotionAddActivity add = filledForm();
        // With fine location granted, pressing coordinates takes a position, which the backend is
        // expected to receive as 48.1486 and 17.1077.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        add.findViewById(R.id.coordinates).performClick();
        pick(add, turnedPhoto());
        assertEquals(View.VISIBLE, add.findViewById(R.id.image).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The shown bitmap must be 20 pixels wide and 40 high.
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());

        send(add, null);
        JsonObject motion = sentMotion();
        assertEquals("Spadnutý strom", motion.get("title").getAsString());
        assertEquals("Eva", motion.get("author").getAsString());
        assertTrue(motion.get("has_photo").getAsBoolean());
        assertEquals("48.1486", motion.get("latitude").getAsString());
        assertEquals("17.1077", motion.get("longitude").getAsString());
        // After the motion is stored a dialog with an alert button appears, and pressing it must
        // finish the form.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_button).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void refusesAWrongCodeAndSendsNoPhotoOrPositionUnasked() {
        MotionAddActivity add = filledForm();
        // The wrong code 0000 gives the wrong-code alert, and the form stays usable for a second
        // send with the right code.
        assertEquals("Nesprávny overovací kód", alertAfter(() -> send(add, "0000")).getMessage().toString());
        send(add, null);
        JsonObject motion = sentMotion();
        // Without a picked photo or a press of coordinates the motion has has_photo false and an
        // empty latitude.
        assertEquals(false, motion.get("has_photo").getAsBoolean());
        assertEquals("", motion.get("latitude").getAsString());
    }
}
