/*
 * Configuration of the portal partner: branding colours, language and calendar settings, texts, TV
 * data and the enabled menu modules. isEnableModule checks a module id against that menu list. The
 * motivation photo methods build the photo URL and follow its link, and both do nothing when
 * motivation is false.
 */
package appfor.city.classes.objects;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;

import java.util.ArrayList;
import java.util.List;

public class Partner {
    public int partner_id;
    public String partner_moderneobce_portal;

    public String partner_website_link;

    public String partner_primary_color;
    public String partner_primary_color_dark;
    public String partner_alternative_color;
    public String partner_subalternative_color;

    public int partner_enable_language;
    public String partner_languages;
    public String partner_default_language;
    public String partner_calendar_type;

    private Boolean motivation;
    public String motivation_path;
    public String partner_motivation_photo_link;

    public Tv tv;
    public Texts texts;
    public List<Menu> menu;
    public List<ContentItem> content_menu;

    /**
     * Defaults are language switching enabled, "sk" as default language and the "classic" calendar
     * type; nested objects are created and lists start empty rather than null.
     */
    public Partner() {
        this.partner_id = 0;
        this.partner_moderneobce_portal = "";
        this.partner_website_link = "";
        this.partner_enable_language = 1;
        this.partner_languages = "";
        this.partner_default_language = "sk";
        this.partner_calendar_type = "classic";
        this.motivation  = false;
        this.motivation_path = "";
        this.tv = new Tv();
        this.texts = new Texts();
        this.menu = new ArrayList<>();
        this.content_menu = new ArrayList<>();
    }

    public String getMotivationPhotoPath(){
        // Returns "" when motivation is off; otherwise motivation_path is appended directly to the
        // base URL with no separator added.
        if(!motivation) return "";
        else return "https://app.portal.example" + motivation_path;
    }

    public boolean isEnableModule(String name){
        // Linear scan by menu_id_module; a module counts as enabled when any menu entry carries
        // that id.
        for(Menu menu_item: menu) if(menu_item.menu_id_module.equals(name)) return true;
        return false;
    }

    /**
     * Follows the link under the motivation photo: text containing "http" opens in the system
     * viewer through ACTION_VIEW, text containing "app:" starts an in-app activity, and anything
     * else does nothing.
     */
    public void moveMotivationPhotoLink(BaseActivity activity){
        if(!motivation) return;
        if(Helper.isStringEmpty(partner_motivation_photo_link)) return;

        // Checked first, so a link that contains both "http" and "app:" goes to the viewer.
        if(partner_motivation_photo_link.contains("http")){
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(partner_motivation_photo_link));
            activity.startActivity(viewIntent);
        }else if(partner_motivation_photo_link.contains("app:")){
            // link format: "id:<id>method:<method>app:<activity class>"
            try {
                // Example: "id:5method:newsapp:a.b.C" gives method "news", id 5 (an int extra)
                // and class "a.b.C". The markers must appear in the order id:, method:, app:, or
                // substring throws. Only ClassNotFoundException is caught.
                String method = partner_motivation_photo_link.substring(partner_motivation_photo_link.indexOf("method:") + 7,
                        partner_motivation_photo_link.indexOf("app:"));
                String id = partner_motivation_photo_link.substring(partner_motivation_photo_link.indexOf("id:") + 3,
                        partner_motivation_photo_link.indexOf("method:"));
                String cl = partner_motivation_photo_link.substring(partner_motivation_photo_link.indexOf("app:") + 4);
                Log.d("APC", "method " + method + " id " + id + " cl " + cl);
                // The class is loaded without running its static initializer and is started only
                // if it extends BaseActivity; any other class makes the method return silently.
                Class<?> target = Class.forName(cl, false, activity.getClassLoader());
                if (!BaseActivity.class.isAssignableFrom(target)) return;
                Intent i = new Intent(activity, target);
                i.putExtra("method", method);
                i.putExtra("id", Integer.parseInt(id));
                activity.startActivity(i);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
