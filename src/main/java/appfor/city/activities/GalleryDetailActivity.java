/*
 * Gallery screen that decodes the item from the "Object" extra, as GridGalleryAdapter sends it. It
 * stacks one full-width image for each gallery_portal entry into the images layout, loading each
 * entry's large URL.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appfor.city.classes.Helper;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

/**
 * Every image of the item handed in the "Object" extra, one under another.
 */
public class GalleryDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);
        setColors();

        findViewById(R.id.icon_back).setOnClickListener(view -> onBackPressed());

        Item item = gson.fromJson(getIntent().getStringExtra("Object"), Item.class);
        ((TextView) findViewById(R.id.title)).setText(item.title);

        LinearLayout images = findViewById(R.id.images);
        for (Gallery gallery : item.gallery_portal) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Lets the height follow the image's proportions inside the full width.
            image.setAdjustViewBounds(true);
            // Leaves an 8dp gap below each image, which is 16 px at a density of 2.
            image.setPadding(0, 0, 0, Helper.dpToPx(8));
            Helper.loadImage(this, image, gallery.large);
            images.addView(image);
        }
    }
}
