/*
 * One navigation-drawer entry built from menu data, holding its module id, display name, icon
 * path, method and categories. createMenuItem inflates a row for it and loads the icon. When the
 * row is tapped, it selects the matching tab and closes the left drawer.
 */
package appfor.city.classes.objects;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appfor.city.activities.MainActivity;
import appfor.city.classes.Helper;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    public String menu_id_module;
    public String menu_name;
    public String icon;
    public String method;
    public int menu_id_default_category;
    public int cms_id;
    public List<Item> categories;

    public Menu(String id, String name) {

        this.menu_id_module = id;
        this.menu_name = name;
        this.icon = "";
        this.method = "";
        this.menu_id_default_category = 0;
        this.cms_id = 0;

        this.categories = new ArrayList<>();

    }

    /**
     * Converts HTML markup and entities to plain text, turns newlines into spaces and trims, so "A
     * &amp; B" gives "A & B".
     */
    public String getName(){
        return Html.fromHtml(menu_name).toString().replaceAll("\n"," ").trim();
    }

    public void createMenuItem(MainActivity activity, LinearLayout wrapper, int position, TabLayout tabLayout){
        // Entries without a name add no row.
        if(Helper.isStringEmpty(menu_name)) return;
        LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = vi.inflate(R.layout.item_menu, null);

        ImageView iconImg = item.findViewById(R.id.icon);
        TextView title = item.findViewById(R.id.title);

        if(!Helper.isStringEmpty(icon)){
            // The icon field is a relative path appended to the portal base URL.
            Helper.loadImage(activity, iconImg, "https://app.portal.example/" + icon);
        }
        title.setText(getName());
        activity.setTouchListener(item);
        item.setOnClickListener(v -> {
            // position must be a valid tab index, since getTabAt returns null otherwise and
            // select() would then throw.
            tabLayout.getTabAt(position).select();
            activity.drawerLayout.closeDrawer(activity.findViewById(R.id.nav_view_left));
        });
        wrapper.addView(item);
    }
}
