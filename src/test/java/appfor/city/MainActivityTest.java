/*
 * Checks the main screen's shell: one tab and one drawer row per module in menu order, the partner
 * record stored on start with its id then sent as a request header, and a drawer row switching
 * tabs and closing the drawer.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.LinearLayout;

import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsOneTabPerKnownModuleInMenuOrder() {
        MainActivity activity = startMain();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("Domov", "Oznamy", "Bazár", "Podnety", "Partneri", "Kontakt", "Úradná tabuľa"), titles);
        assertEquals(7, ((LinearLayout) activity.findViewById(R.id.menu_items)).getChildCount());
    }

    @Test
    public void storesThePartnerAndSendsItsIdAfterwards() {
        startMain();
        // The partner record is kept in preferences as JSON, and the later main-screen request
        // carries its id 42 in the partner header.
        assertTrue(prefs("partner").contains("\"partner_id\":42"));
        await(() -> backend.requests.contains("GET /general/main_screen"));
        assertEquals("42", backend.lastHeaders.getFirst("partner"));
    }

    @Test
    public void drawerRowSelectsItsTabAndClosesTheDrawer() {
        MainActivity activity = startMain();
        // Opening without animation leaves the drawer fully open before the row is tapped.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        ((LinearLayout) activity.findViewById(R.id.menu_items)).getChildAt(2).performClick();
        // The third drawer row maps to the third tab.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        // The drawer slides shut as frames are drawn; here each turn of the looper draws one.
        await(() -> {
            activity.drawerLayout.computeScroll();
            return !activity.drawerLayout.isDrawerOpen(Gravity.START);
        });
    }
}
