/*
 * Grid adapter that turns each Gallery entry into a 100dp-tall, centre-cropped image loaded from
 * its large URL. A tap on any cell sends the whole owning item as JSON in the "Object" extra, not
 * just the tapped image. GalleryDetailActivity then shows all of that item's images.
 */
package appfor.city.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.GalleryDetailActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;

import com.google.gson.Gson;

import java.util.List;

/**
 * Square image cells of an item's gallery; a tap opens the item's whole gallery.
 */
public class GridGalleryAdapter extends BaseAdapter {

    private final List<Gallery> data;
    private final Item item;
    private final BaseActivity context;

    public GridGalleryAdapter(List<Gallery> data, Item item, BaseActivity context) {
        this.data = data;
        this.item = item;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Gallery getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, since entries carry no key.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new cell on each call, ignoring convertView.
        ImageView image = new ImageView(context);
        // Uses AbsListView params because the parent is a grid. At a density of 3, 100dp is 300
        // px.
        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Helper.dpToPx(100)));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Helper.loadImage(context, image, getItem(position).large);
        image.setOnClickListener(view -> {
            Intent intent = new Intent(context, GalleryDetailActivity.class);
            intent.putExtra("Object", new Gson().toJson(item));
            context.startActivity(intent);
        });
        return image;
    }
}
