/*
 * Shows the detail of one gallery item picked by the integer extra "id". When online it fetches
 * the item from the server; otherwise it reads a JSON copy cached in preferences under
 * "gallery_detail" plus the id. onCreate builds the screen and calls setData, which on either path
 * stores the item in data and then calls generateDetail to fill the title, description and images.
 * One image is shown as a single tappable picture, several as a grid, and none hides the gallery
 * views. A tap opens GalleryDetailActivity with the whole item serialized as JSON in the "Object"
 * extra.
 */
package appfor.city.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appfor.city.adapters.GridGalleryAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.views.MyGridView;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;

public class GalleryGridDetailActivity extends BaseActivity {

    /**
     * Id of the gallery item, read from the intent extra and 0 when the extra is missing; it also
     * forms the cache key.
     */
    public int id = 0;
    /**
     * Starts as an empty Item so the field is never null before a fetch or cache read replaces it
     * with response.data.
     */
    private Item data = new Item();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_grid_detail);
        setColors();
        setLoading();

        // The id must be read before setData, which uses it both in the request and in the cache
        // key.
        id = getIntent().getIntExtra("id", 0);

        setData();

        findViewById(R.id.icon_back).setOnClickListener(view -> onBackPressed());

        setNotificationButtons();
    }

    public void setData()
    {
        // Online path: the item is fetched, and on success the response is written to preferences
        // so a later offline visit can show it.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            loading.show();
            methods.gallery(id).enqueue(new CustomCallback<ItemResponse>(){

                @Override
                public void onSuccess(ItemResponse response) {
                    data = response.data;
                    // The whole ItemResponse is saved, not just data, because the offline branch
                    // parses it back as ItemResponse and then takes .data from it.
                    String json = new Gson().toJson(response);
                    sharedData.setPrefString(getApplicationContext(), "gallery_detail" + id, json);
                    generateDetail();
                    hideLoading();

                }

                @Override
                public void onFailure(int code, String message) {
                    alert(message, getString(R.string.error));
                    hideLoading();

                }
            });

        } else {

            Gson gson = new Gson();
            // An empty string is the default, so a missing entry fails the Helper.isStringEmpty
            // check and leads to the no-cache alert instead of parsing.
            String json = SharedData.getFromPrefString(getApplicationContext(), "gallery_detail" + id, "");

            if (!Helper.isStringEmpty(json)) {
                ItemResponse response = gson.fromJson(json, ItemResponse.class);

                data = response.data;
                generateDetail();

            } else {
                alert(getString(R.string.non_cache), getString(R.string.non_cache_title));
            }

        }
    }

    public void generateDetail() {

        findViewById(R.id.content).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(data.title);
        ((TextView) findViewById(R.id.description)).setText(data.description);


        // Assumes gallery_portal is non-null, as size() is called on it directly.
        if(data.gallery_portal.size() > 0) {

            findViewById(R.id.gallery_title).setVisibility(View.VISIBLE);

            // Single image: its large version goes into the gallery_one view, and the gallery
            // title shown just above is hidden again so only the picture appears.
            if(data.gallery_portal.size() == 1){

                findViewById(R.id.gallery_one).setVisibility(View.VISIBLE);

                Helper.loadImage(this,(ImageView) findViewById(R.id.gallery_one),data.gallery_portal.get(0).large);

                findViewById(R.id.gallery_one).setOnClickListener(view -> {
                    Intent intent = new Intent(getApplicationContext(),GalleryDetailActivity.class);
                    intent.putExtra("Object",new Gson().toJson(data));
                    startActivity(intent);

                });

                findViewById(R.id.gallery_title).setVisibility(View.GONE);

            } else {

                // Two or more images: the title carries the count, so with 5 images it reads the
                // gallery title string, " - 5 ", then the images string.
                findViewById(R.id.gallery).setVisibility(View.VISIBLE);

                MyGridView gallery = findViewById(R.id.gallery);
                ArrayList listGallery = new ArrayList<>(data.gallery_portal);


                ((TextView) findViewById(R.id.gallery_title)).setText(getString(R.string.detail_gallery_title) + " - " + data.gallery_portal.size() + " " + getString(R.string.detail_gallery_title_images));

                findViewById(R.id.gallery_title).setOnClickListener(view -> {
                    Intent intent = new Intent(this, GalleryDetailActivity.class);
                    intent.putExtra("Object",new Gson().toJson(data));
                    startActivity(intent);

                });

                // The grid adapter gets a copy of the image list plus the whole item.
                gallery.setAdapter(new GridGalleryAdapter(listGallery,data,this));

            }
        } else {
            findViewById(R.id.gallery).setVisibility(View.GONE);
            findViewById(R.id.gallery_title).setVisibility(View.GONE);
        }
    }
}
