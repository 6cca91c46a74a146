/*
 * Launcher screen that asks the API for the partner of this application id, stores it, and then
 * builds the tabs and drawer from its menu. setMenu runs on both success and failure, so after a
 * failure the partner BaseActivity restored from the preferences drives the menu. A menu entry is
 * kept only when fragmentFor maps its method to a fragment. The kept menus and fragments stay in
 * two parallel lists, so a tab, its title and its drawer row share one index.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appfor.city.classes.Consts;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Menu;
import appfor.city.classes.objects.response.PartnerResponse;
import appfor.city.demo.BuildConfig;
import appfor.city.demo.R;
import appfor.city.fragments.ContactFragment;
import appfor.city.fragments.FlashMessageFragment;
import appfor.city.fragments.MainFragment;
import appfor.city.fragments.MarketFragment;
import appfor.city.fragments.MotionFragment;
import appfor.city.fragments.PartnersFragment;
import appfor.city.fragments.PublishingFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen. It loads the partner of this app, then shows one tab and one drawer row
 * per module of the partner's menu that this version has a screen for, in menu order.
 */
public class MainActivity extends BaseActivity {

    public DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setColors();
        setLoading();

        drawerLayout = findViewById(R.id.drawer_layout);
        // The header's menu icon opens the left drawer.
        findViewById(R.id.icon_menu).setOnClickListener(view -> drawerLayout.openDrawer(findViewById(R.id.nav_view_left)));

        loading.show();
        // The application id selects which partner's configuration is loaded.
        methods.partner(BuildConfig.APPLICATION_ID).enqueue(new CustomCallback<PartnerResponse>() {
            @Override
            public void onSuccess(PartnerResponse response) {
                hideLoading();
                if (response.data != null) {
                    partner = response.data;
                    // Saved as JSON so that BaseActivity.onCreate restores it on the next start,
                    // before this request answers.
                    sharedData.setPrefString(MainActivity.this, "partner", gson.toJson(partner));
                    // The client is built again so that its requests carry this partner.
                    methods = ServiceGenerator.generate(Consts.API_URL, MainActivity.this, false, true).create(IApiMethods.class);
                }
                // Colours are applied again because the partner may have changed.
                setColors();
                setMenu();
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                alert(message, getString(R.string.error));
                // Builds the menu from whatever partner BaseActivity restored.
                setMenu();
            }
        });
    }

    /**
     * The screen of a menu module, or null when this version has none.
     */
    private static Fragment fragmentFor(String method) {
        // A null method maps to the empty string, which falls to default, since a switch on a null
        // String throws.
        switch (method == null ? "" : method) {
            case "app_menu_module_main":
                return new MainFragment();
            case "app_menu_module_timeline":
                return new FlashMessageFragment();
            case "app_menu_module_market":
                return new MarketFragment();
            case "app_menu_module_motion":
                return new MotionFragment();
            case "app_menu_module_partners":
                return new PartnersFragment();
            case "app_menu_module_contact":
                return new ContactFragment();
            case "app_menu_module_publishing":
                return new PublishingFragment();
            default:
                // Modules without a screen here get no tab and no drawer row.
                return null;
        }
    }

    private void setMenu() {
        List<Menu> menus = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        // Take menu methods main, market, an unknown one and contact: menus and fragments both get
        // three entries at indices 0, 1 and 2, and the unknown one is skipped.
        for (Menu menu : partner.menu) {
            Fragment fragment = fragmentFor(menu.method);
            if (fragment != null) {
                menus.add(menu);
                fragments.add(fragment);
            }
        }

        ViewPager pager = findViewById(R.id.pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible tab's fragment.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the instances built above, by the same index as the menus list.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return menus.get(position).getName();
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from getPageTitle, so each tab shows its menu's name.
        tabLayout.setupWithViewPager(pager);

        LinearLayout wrapper = findViewById(R.id.menu_items);
        // Cleared first because the rows are built anew each time setMenu runs.
        wrapper.removeAllViews();
        for (int i = 0; i < menus.size(); i++) {
            // Passes each row its index, which matches its tab's position, together with the
            // TabLayout.
            menus.get(i).createMenuItem(this, wrapper, i, tabLayout);
        }
    }
}
