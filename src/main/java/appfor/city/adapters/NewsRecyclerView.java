/*
 * Binds a list of Item objects to a news feed in which the first row uses a larger layout.
 * getItemViewType gives position 0 type 1 and every other position type 2. onCreateViewHolder
 * inflates item_news_first or item_general from that type. onBindViewHolder fills the tags through
 * item.setTags, loads the image, sets the title and short description, and hides the description
 * on the first row. A tap passes the item to Helper.setItemDetail under "app_menu_module_news".
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.neopixl.pixlui.components.textview.TextView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class NewsRecyclerView extends RecyclerView.Adapter<NewsRecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private BaseActivity context;
    /**
     * Held by reference, so after the caller changes the list it must notify the adapter for the
     * counts and view types to stay right.
     */
    private List<Item> data;

    public NewsRecyclerView(BaseActivity context, List<Item> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public NewsRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only viewType 1 gets item_news_first. Type 2, or any other value, falls back to
        // item_general.
        View view = this.inflater.inflate(viewType == 1 ? R.layout.item_news_first : R.layout.item_general, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = data.get(position);

        // The tag views and the module key are handed to the item, which decides what the gallery
        // and document tags show for itself.
        item.setTags(holder.getGallery(), holder.getGalleryText(),  holder.getDocument(), "app_menu_module_news", context);

        if(item.title_image) {
            // Uses portal_image_ratio here, not portal_image, with corners rounded by 10dp turned
            // into pixels.
            Picasso.get().load(item.portal_image_ratio)
                    .transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL))
                    .error(Objects.requireNonNull(context.getDrawable(R.drawable.default_image)))
                    .into(holder.getImage());
        } else {
            // A reused row drops the image of the item it showed before.
            Picasso.get().cancelRequest(holder.getImage());
            // Matches the error drawable, so rows with no image and rows whose load failed look
            // alike.
            holder.getImage().setImageResource(R.drawable.default_image);
        }

        holder.getTitle().setText(item.title);
        holder.getDescription().setText(item.short_description);
        // Only position 0 hides its description. Every other row sets it back to VISIBLE, since a
        // recycled view keeps whatever visibility it was left with.
        holder.getDescription().setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // Set again on each bind so the tap always opens the item currently bound to this row.
        holder.getItemBlock().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.setItemDetail("app_menu_module_news", context, item);
            }
        });

    }

    /**
     * RecyclerView reuses a holder only for rows of the same type, so the big layout is never
     * given to a standard row. Because the type depends only on position, inserting an item at the
     * top moves the big layout to the new first item.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return 1; // big news
        return 2; // standard news
    }

    /**
     * Looks up the child views once per inflated row. Both layouts are read with the same ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title, description, gallery_text;
        private final LinearLayout item, gallery, document;
        private final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            gallery = itemView.findViewById(R.id.gallery_tag);
            document = itemView.findViewById(R.id.document_tag);
            gallery_text = itemView.findViewById(R.id.gallery_text);
            item = itemView.findViewById(R.id.item);
            image = itemView.findViewById(R.id.image);
        }


        public TextView getTitle() {
            return title;
        }

        public TextView getDescription() {
            return description;
        }

        public TextView getGalleryText() {
            return gallery_text;
        }

        public LinearLayout getGallery() {
            return gallery;
        }

        public LinearLayout getDocument() {
            return document;
        }

        public LinearLayout getItemBlock() {
            return item;
        }

        public ImageView getImage() {
            return image;
        }


    }

}
