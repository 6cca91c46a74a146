/*
 * Binds a list of Item objects to item_general rows, where each row shows an uppercased status
 * tag, an optional rounded image, a title and a description. RecyclerView calls onCreateViewHolder
 * to inflate a row and wrap it in a ViewHolder, which finds the child views once. It then calls
 * onBindViewHolder for each position to fill those views from data. A tap on a row passes the
 * bound item to Helper.setItemDetail under the module key "app_menu_module_motion".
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

public class MotionRecyclerView extends RecyclerView.Adapter<MotionRecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private BaseActivity context;
    /**
     * Kept by reference, not copied, and getItemCount reads its size on each call, so the caller
     * must notify the adapter after changing the list.
     */
    private List<Item> data;

    public MotionRecyclerView(BaseActivity context, List<Item> data) {
        this.context = context;
        // Made once from the activity and reused by every onCreateViewHolder call.
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public MotionRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the row's root layout params be resolved.
        View view = this.inflater.inflate(R.layout.item_general, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = data.get(position);

        // This adapter shows the status tag on every row, so the tag is made visible on each bind.
        holder.getGallery().setVisibility(View.VISIBLE);
        // toUpperCase without an argument uses the device's default locale.
        holder.getGalleryText().setText(item.status.toUpperCase());

        // title_image picks the branch: when true the portal_image URL is loaded, with corners
        // rounded by 10dp turned into pixels and a margin of 0.
        if(item.title_image) {
            Picasso.get().load(item.portal_image)
                    .transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL))
                    .error(Objects.requireNonNull(context.getDrawable(R.drawable.default_image)))
                    .into(holder.getImage());
        } else {
            // A reused row drops the image of the item it showed before.
            Picasso.get().cancelRequest(holder.getImage());
            // This is the same drawable used as the load-error image, so rows without an image and
            // rows whose load failed look the same.
            holder.getImage().setImageResource(R.drawable.default_image);
        }

        holder.getTitle().setText(item.title);
        holder.getDescription().setText(item.description);

        // The listener is replaced on every bind, so a reused row always opens the item it shows
        // now and not the one it held before.
        holder.getItemBlock().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.setItemDetail("app_menu_module_motion", context, item);
            }
        });

    }

    /**
     * Looks up each child view once when the row is created, so binding only reads these fields
     * and does not search the view tree.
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

        public LinearLayout getItemBlock() {
            return item;
        }

        public ImageView getImage() {
            return image;
        }


    }

}
