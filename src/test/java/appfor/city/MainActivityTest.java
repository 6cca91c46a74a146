package appfor.city;

import static org.junit.Assert.assertEquals;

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
    }
}
