package appfor.city.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

/**
 * ListView adapter for partner tiles. Item ids are simply positions.
 */
public class PartnersAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private List<Item> data;

    public PartnersAdapter(BaseActivity mContext, List<Item> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Item getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    //Set to Listview item specific settings
    public View getView(int position, View convertView, ViewGroup parent) {

        final Item item = getItem(position);

        View partnerView = mContext.getLayoutInflater().inflate(R.layout.item_partner, null);

        ImageView image = partnerView.findViewById(R.id.image);
        TextView title = partnerView.findViewById(R.id.title);

        title.setText(item.title);

        // The logo loads only when flagged, unrounded, with default_image on failure.
        if(item.title_image) {
            Picasso.get().load(item.portal_image_ratio)
                    .error(Objects.requireNonNull(mContext.getDrawable(R.drawable.default_image)))
                    .into(image);
        }

        partnerView.setOnClickListener(v -> {
            // NEW_TASK is added so the start works even when mContext is not an activity task
            // root.
            Intent customTabsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
            customTabsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tries the pinned browser package first. If no activity matches it, the package is
            // cleared so any handler for the link can open it. If nothing can handle it, the tap
            // does nothing.
            customTabsIntent.setPackage("com.android.chrome");
            try { // Is Chrome available?
                mContext.startActivity(customTabsIntent);
            } catch (ActivityNotFoundException ex) { // No.
                customTabsIntent.setPackage(null);
                try {
                    mContext.startActivity(customTabsIntent);
                } catch (ActivityNotFoundException none) {
                    // No installed app opens the link.
                }
            }

        });

        return partnerView;
    }


}
