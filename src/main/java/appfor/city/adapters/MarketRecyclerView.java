/*
 * RecyclerView adapter that lists the market's categories and then its items in one sequence,
 * using NewsRecyclerView's holder and the item_general layout. Positions below the category count
 * map to categories; the rest map to items, offset by that count. A tap on a category opens
 * MarketCategoryActivity with the item in "category"; a tap on an item opens MarketDetailActivity
 * with it in "data".
 */
package appfor.city.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.MarketCategoryActivity;
import appfor.city.activities.MarketDetailActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Market list: the category rows first, then the items. A category row opens its items, an item
 * row opens its detail.
 */
public class MarketRecyclerView extends RecyclerView.Adapter<NewsRecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final BaseActivity context;
    private List<Item> data;
    /**
     * Empty until setData runs, so the constructor's list shows alone, as items.
     */
    private List<Item> categories = new ArrayList<>();

    public MarketRecyclerView(BaseActivity context, List<Item> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Replaces both lists and redraws every row. Neither list may be null, because getItemCount
     * reads both sizes.
     */
    public void setData(List<Item> data, List<Item> categories) {
        this.data = data;
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 2 categories and 5 items, the list has 7 rows.
        return categories.size() + data.size();
    }

    @NonNull
    @Override
    public NewsRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NewsRecyclerView.ViewHolder(inflater.inflate(R.layout.item_general, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsRecyclerView.ViewHolder holder, int position) {
        boolean isCategory = position < categories.size();
        // With 2 categories, position 1 is the second category and position 4 is data index 2.
        Item item = isCategory ? categories.get(position) : data.get(position - categories.size());

        holder.getTitle().setText(item.title);
        // Categories get no price line. Items show the market_price label, a space and the price.
        holder.getDescription().setText(isCategory ? "" : context.getString(R.string.market_price) + " " + item.market_item_price);
        holder.getDescription().setVisibility(isCategory ? View.GONE : View.VISIBLE);
        // Passes the market module name to setTags for every row, categories included.
        item.setTags(holder.getGallery(), holder.getGalleryText(), holder.getDocument(), "app_menu_module_market", context);
        holder.getImage().setVisibility(item.title_image ? View.VISIBLE : View.GONE);
        if (item.title_image) Helper.loadImage(context, holder.getImage(), item.portal_image_ratio);

        holder.getItemBlock().setOnClickListener(view -> {
            Intent intent = new Intent(context, isCategory ? MarketCategoryActivity.class : MarketDetailActivity.class);
            // Both screens get the row's item as JSON, each under the key it reads.
            intent.putExtra(isCategory ? "category" : "data", new Gson().toJson(item));
            context.startActivity(intent);
        });
    }
}
