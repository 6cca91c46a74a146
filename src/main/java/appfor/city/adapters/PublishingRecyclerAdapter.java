/*
 * RecyclerView adapter for the publishing module, using the item_general layout shared with
 * NewsRecyclerView. Each row shows the item's title, its creation date with the short description,
 * its tags and an optional title image. The list starts empty and changes only through setData,
 * which redraws every row. Rows get no tap handler here.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the publishing list: title, date and short description.
 */
public class PublishingRecyclerAdapter extends RecyclerView.Adapter<NewsRecyclerView.ViewHolder> {

    private final BaseActivity context;
    /**
     * Empty so that getItemCount returns 0 until setData runs.
     */
    private List<Item> data = new ArrayList<>();

    public PublishingRecyclerAdapter(BaseActivity context) {
        this.context = context;
    }

    public void setData(List<Item> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public NewsRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NewsRecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_general, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsRecyclerView.ViewHolder holder, int position) {
        Item item = data.get(position);
        holder.getTitle().setText(item.title);
        // With create_date "A" and short_description "B" the line reads "A - B". Without a date it
        // is just "B".
        holder.getDescription().setText(Helper.isStringEmpty(item.create_date) ? item.short_description : item.create_date + " - " + item.short_description);
        // Passes the publishing module name to setTags.
        item.setTags(holder.getGallery(), holder.getGalleryText(), holder.getDocument(), "app_menu_module_publishing", context);
        holder.getImage().setVisibility(item.title_image ? View.VISIBLE : View.GONE);
        // Loaded only when the image is shown; otherwise it stays hidden.
        if (item.title_image) Helper.loadImage(context, holder.getImage(), item.portal_image_ratio);
    }
}
