/*
 * Shows a list of Item objects as a vertical timeline, where each row has a date and an HTML
 * message of a bold title plus the description. getItemViewType asks TimelineView for a type that
 * depends on both the position and the total count. onCreateViewHolder passes that type to
 * TimeLineViewHolder, which draws the line with initLine once per holder. A tap on an active item
 * with an id_action copies that id into the item, then opens news or event detail based on its
 * topic.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

public class TimelineRecyclerView extends RecyclerView.Adapter<TimelineRecyclerView.TimeLineViewHolder> {

    private BaseActivity context;
    private LayoutInflater inflater;
    private List<Item> data;

    public TimelineRecyclerView(BaseActivity context, List<Item> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on getItemCount as well as position, so adding or removing rows can
        // change the type of rows already shown.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @NonNull
    @Override
    public TimeLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout params in item_timeline are not applied from
        // a parent.
        View view = View.inflate(parent.getContext(), R.layout.item_timeline, null);
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeLineViewHolder holder, int position) {
        Item item = data.get(position);

        holder.date.setText(item.start_date);

        // The description is shown under the title only when its stripped text differs from the
        // title. If the two match exactly, only the bold title is rendered, so the same text does
        // not appear twice.
        String subjectHtml = "<strong>"+item.title+"</strong>"+(item.title.contentEquals(Helper.stripHtml(item.description)) ? "" : ("<br />"+Helper.stripHtml(item.description)));

        holder.message.setText(Helper.fromHtml(subjectHtml));

        holder.block.setOnClickListener((View view) -> {

            // Items with news_active equal to 0 are shown but ignore taps.
            if(item.news_active == 0)
                return;

            if(!Helper.isStringEmpty(item.id_action)) {
                // Overwrites the item's own id with the numeric id_action before opening the
                // detail. Text that is not an integer makes parseInt throw NumberFormatException.
                item.id = Integer.parseInt(item.id_action);
                // "news" opens the news module and "calendar" opens the event module. Any other
                // topic leaves the tap with no effect.
                switch (item.topic) {
                    case "news":
                        Helper.setItemDetail("app_menu_module_news", context, item);
                        break;
                    case "calendar":
                        Helper.setItemDetail("app_menu_module_event", context, item);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class TimeLineViewHolder extends RecyclerView.ViewHolder {

        public TimelineView mTimelineView;
        public TextView date, message;
        public LinearLayout block;

        /**
         * viewType is given here so the line shape is set once per holder. This works because
         * RecyclerView only reuses a holder for rows of the same type.
         */
        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            mTimelineView = itemView.findViewById(R.id.timeline);
            date = itemView.findViewById(R.id.text_timeline_date);
            message = itemView.findViewById(R.id.text_timeline_title);
            block = itemView.findViewById(R.id.block);
            mTimelineView.initLine(viewType);
        }
    }
}
