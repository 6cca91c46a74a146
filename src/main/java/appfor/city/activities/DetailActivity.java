/*
 * Detail screen that first fills its views from the item passed as JSON in the "data" extra. For
 * the news and event modules named in "method", it then requests the full item by "id" and fills
 * the same views again with the answer. Other methods stop after the first fill. setData is the
 * only place the views are written, so both fills look alike.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import appfor.city.classes.Helper;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.demo.R;

import retrofit2.Call;

/**
 * The detail of a news, event or motion item. It shows the item it was handed at once, and for
 * news and events the full item from the API when it arrives.
 */
public class DetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setColors();
        // Creates the dialog that loading.show() below needs.
        setLoading();

        findViewById(R.id.icon_back).setOnClickListener(view -> onBackPressed());

        Item item = gson.fromJson(getIntent().getStringExtra("data"), Item.class);
        // Gson returns null for an absent extra, which skips the immediate fill.
        if (item != null) setData(item);

        String method = getIntent().getStringExtra("method");
        // Defaults to 0 when no id was passed.
        int id = getIntent().getIntExtra("id", 0);
        Call<ItemResponse> call = null;
        if ("app_menu_module_news".equals(method)) {
            call = methods.newsDetail(id);
        } else if ("app_menu_module_event".equals(method)) {
            call = methods.eventDetail(id);
        }
        // Modules with no detail request, such as motion, keep only the passed item.
        if (call == null) return;

        loading.show();
        call.enqueue(new CustomCallback<ItemResponse>() {
            @Override
            public void onSuccess(ItemResponse response) {
                hideLoading();
                // A response without data leaves the first fill on screen.
                if (response.data != null) setData(response.data);
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                alert(message, getString(R.string.error));
            }
        });
    }

    private void setData(Item item) {
        ((TextView) findViewById(R.id.title)).setText(item.title);
        ((TextView) findViewById(R.id.date)).setText(Helper.isStringEmpty(item.start_date) ? item.create_date : item.getDate());
        ImageView image = findViewById(R.id.image);
        // The image is hidden, not loaded, when the item has no title image.
        image.setVisibility(item.title_image ? View.VISIBLE : View.GONE);
        if (item.title_image) Helper.loadImage(this, image, item.portal_image_ratio);
        Helper.setDescription(item.description, this, (WebView) findViewById(R.id.webview));
    }
}
