/*
 * Adapter that shows a list of Item objects as rows of a vertical timeline, each with a date, a
 * title, an optional description and an optional image. getItemViewType asks TimelineView for a
 * type derived from the position and the item count. The view holder uses that type to draw its
 * line segment, so end rows can differ from middle ones. onBindViewHolder fills a row from its
 * item. It loads the image through Picasso with rounded corners and a default-image fallback, and
 * opens the item's detail on tap.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.github.vipulasri.timelineview.TimelineView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class TimelineEventRecyclerView extends RecyclerView.Adapter<TimelineEventRecyclerView.TimeLineViewHolder> {

    private final List<Item> data;
    private final BaseActivity context;


    public TimelineEventRecyclerView(BaseActivity context,List<Item> list) {

        this.context = context;
        LayoutInflater.from(context);
        this.data = list;

    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on both the position and the current total from getItemCount.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @NonNull
    @Override
    public TimeLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_timeline_event, null);
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeLineViewHolder holder, int position) {

        Item item = data.get(position);

        holder.date.setText(item.getDate());

        // The title is rendered from HTML into the message view; the local variable is then reused
        // to build the description text.
        String title = item.title;
        holder.message.setText(Helper.fromHtml(title));

        title = "";

        // The stripped description is shown only when it differs from the title; otherwise the
        // description view is set to an empty string.
        if(!item.title.contentEquals(Helper.stripHtml(item.description))){
            title += Helper.stripHtml(item.description);
        }

        holder.description.setText(Helper.fromHtml(title));

        ThemeSwitcher themeSwitcher = new ThemeSwitcher(context);
        // Night mode is read from ThemeSwitcher's stored preference for each bound row, and only
        // then is the title colour set to white.
        if(themeSwitcher.getPref() == AppCompatDelegate.MODE_NIGHT_YES) {
            holder.message.setTextColor(context.getColor(R.color.white));
        }

        // title_image decides whether the row has a picture; without it the image view is hidden
        // so a reused row does not keep an earlier picture.
        if(item.title_image) {
            holder.image.setVisibility(View.VISIBLE);

            Picasso.get().load(item.portal_image_ratio).transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL)).into(holder.image, new Callback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    // If the item's image fails to load, the partner's default image is loaded
                    // into the same view with the same 10 dp rounding.
                    Picasso.get().load((context.partner.mo_prefix.prefix_default_image)).transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL)).into(holder.image);

                }
            });
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Taps hand the item to Helper.setItemDetail with the event module key.
        holder.block.setOnClickListener(view -> Helper.setItemDetail("app_menu_module_event", context, item));

    }


    @Override
    public int getItemCount() {
                return data.size();

    }


    /**
     * Holds a row's views, looked up once when the row is created rather than on every bind.
     */
    public static class TimeLineViewHolder extends RecyclerView.ViewHolder {
        public final TextView date;
        public final TextView message;
        public final TextView description;
        public final TimelineView mTimelineView;
        public final LinearLayout block;
        public final ImageView image;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            mTimelineView = itemView.findViewById(R.id.timeline);
            date = itemView.findViewById(R.id.text_timeline_date);
            message = itemView.findViewById(R.id.text_timeline_title);
            description = itemView.findViewById(R.id.text_timeline_description);
            block = itemView.findViewById(R.id.block);
            image = itemView.findViewById(R.id.image);

            // initLine shapes the timeline connector for the view type fixed at creation.
            mTimelineView.initLine(viewType);
        }
    }
}
