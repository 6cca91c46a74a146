/*
 * Single data object shared by the list-based modules (news, events, guide, points, polls and
 * others), with one field group per module. Defaults avoid nulls except for the coordinates.
 * Beyond its fields, it parses coordinates, formats a date range, maps a module method name to its
 * data folder URL and toggles the tag views of a list row. setTags and getFolderPathFromMethod
 * both branch on the same method strings, so a new module name has to be added to each where its
 * behaviour differs.
 */
package appfor.city.classes.objects;

import android.view.View;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

public class Item {
    // LISTS
    public int id;
    public String title;
    public String description;
    public String short_description;
    public String portal_image;
    public String portal_image_ratio;
    public String latitude;
    public String longitude;
    public Boolean title_image;
    public String create_date;
    public String author;
    public Boolean author_image;
    public int author_hide;
    public String author_image_crop;
    public int file_count;
    public int gallery_count;
    public List<Gallery> gallery_portal;
    public List<Document> documents;
    public String market_item_price;
    public String market_item_contact_phone;
    public String market_item_contact_email;
    public String market_item_contact_name;
    public int market_item_impressions;
    public String category_title;
    //NEWS
    public int external;
    public String link;
    //GUIDE
    public String answer;
    public String answer_name;
    public String answer_date;
    public String status;
    //Assist
    public String id_action;
    public String topic;

    //EVENT
    public int news_active;
    public String start_date;
    public String end_date;
    public String start_time;
    public String end_time;

    //point
    public String audio;
    public List<Item> points;

    //POLL
    public int count; // count votes
    public int voted; // if 1 - user is voted
    public String pool_type; // cookie / user
    public List<Item> answers;

    /**
     * Every String defaults to empty and every list to a new empty list, so callers can test with
     * isStringEmpty or size without null checks; latitude and longitude are left null.
     */
    public Item() {
        this.id = 0;
        this.title = "";
        this.description = "";
        this.short_description = "";
        this.portal_image = "";
        this.portal_image_ratio = "";
        this.title_image = false;
        this.create_date = "";
        this.author = "";
        this.author_image = false;
        this.author_hide = 0;
        this.author_image_crop = "";
        this.file_count = 0;
        this.gallery_count = 0;
        this.gallery_portal = new ArrayList<>();
        this.documents = new ArrayList<>();

        this.market_item_price = "";
        this.market_item_contact_name = "";
        this.market_item_contact_phone = "";
        this.market_item_contact_email = "";
        this.market_item_impressions = 0;
        this.category_title = "";

        //NEWS
        this.external = 0;
        this.link = "";
        this.answer_name = "";
        this.answer_date = "";
        this.status = "";
        this.answer = "";  //GUIDE field

        //ASSIST
        this.id_action = "";
        this.topic = "";

        //EVENT
        this.news_active = 0;
        this.start_date = "";
        this.end_date = "";
        this.start_time = "";
        this.end_time = "";

        //point
        this.audio = "";
        this.points = new ArrayList<>();

        //POLL
        this.count = 0;
        this.voted = 0;
        // Starts as "cookie", one of the two values noted on the field.
        this.pool_type = "cookie";
        this.answers = new ArrayList<>();
    }

    /**
     * Parses the stored text on each call; a null latitude, which the constructor leaves unset,
     * throws NullPointerException and non-numeric text throws NumberFormatException.
     */
    public Double getLatitude() {
        return Double.parseDouble(this.latitude);
    }

    public Double getLongitude() {
        return Double.parseDouble(this.longitude);
    }

    /**
     * Joins start and end with " - " only when end is non-empty and differs from start: start "A"
     * and end "B" give "A - B", while end "" or "A" gives just "A"; start_date must be non-null
     * because equals is called on it.
     */
    public String getDate() {
        String date = start_date;
        if (!Helper.isStringEmpty(end_date) && !start_date.equals(end_date)) {
            date += " - " + end_date;
        }
        return date;
    }

    /**
     * Maps a menu method name to a folder under a fixed base URL, e.g. "app_menu_module_poll"
     * returns base + "poll/"; any unlisted name falls back to the news folder, and a null method
     * throws from the string switch.
     */
    public String getFolderPathFromMethod(String method){
        String folder = "";
        String base = "https://app.portal.example/data/";
        switch (method) {
            case "app_menu_module_news":
                folder = "news/";
                break;
            case "app_menu_module_event":
                folder = "event/";
                break;
            case "app_menu_module_top_locality":
                folder = "topLocality/";
                break;
            case "app_menu_module_guide":
                folder = "guide/";
                break;
            case "app_menu_module_point":
                folder = "point/";
                break;
            case "app_menu_module_poll":
                folder = "poll/";
                break;
            case "app_menu_module_spot":
                folder = "spot/";
                break;
            case "cms":
                folder = "cms/";
                break;
            case "app_menu_module_place":
                folder = "place/";
                break;
            default:
                folder = "news/";
                break;
        }

        return base + folder;
    }

    /**
     * Shows the gallery and file links only when their counts are positive, then lets the poll and
     * guide branches override the gallery link, so that order matters; method must be non-null.
     */
    public void setTags(View tag_gallery_lnk,
                        TextView tag_gallery_msg,
                        View tag_file_lnk,
                        String method,
                        BaseActivity act){

        if (gallery_count>0){
            tag_gallery_lnk.setVisibility(View.VISIBLE);
        }else{
            tag_gallery_lnk.setVisibility(View.GONE);
        }

        if (file_count>0){
            tag_file_lnk.setVisibility(View.VISIBLE);
        }else{
            tag_file_lnk.setVisibility(View.GONE);
        }

        // For polls the gallery link instead marks whether the user voted: it shows only when
        // voted > 0, whatever gallery_count is, and its label switches between the voted text and
        // the normal gallery text.
        if (method.equals("app_menu_module_poll")){
            if (voted>0){
                tag_gallery_lnk.setVisibility(View.VISIBLE);
                tag_gallery_msg.setText(act.getString(R.string.poll_voted));
            }else{
                tag_gallery_msg.setText(act.getString(R.string.tag_gallery));
                tag_gallery_lnk.setVisibility(View.GONE);
            }
        }

        // Guide items always show the gallery link with the guide info label; for other modules
        // the label text is left unchanged.
        if (method.equals("app_menu_module_guide")){
            tag_gallery_lnk.setVisibility(View.VISIBLE);
            tag_gallery_msg.setText(act.getString(R.string.guide_title_info));
        }
    }
}
