/*
 * Lists weather days in a ListView, one inflated row per Weather entry. Each row shows an icon
 * loaded with Picasso, the day name, the date with its description, and the temperature in
 * Celsius.
 */
package appfor.city.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.objects.Weather;
import appfor.city.demo.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class WeatherAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private List<Weather> data;

    public WeatherAdapter(BaseActivity mContext, List<Weather> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Weather getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    //Set to Listview item specific settings
    public View getView(int position, View convertView, ViewGroup parent) {

        final Weather item = getItem(position);

        // A new row is inflated on every call and convertView is ignored, so nothing from an
        // earlier row carries over. The row is inflated with a null root.
        View dayView = mContext.getLayoutInflater().inflate(R.layout.item_weather_day, null);

        ImageView image = dayView.findViewById(R.id.image);
        TextView title = dayView.findViewById(R.id.title);
        TextView description = dayView.findViewById(R.id.description);
        TextView temperature = dayView.findViewById(R.id.temperature);

        // The icon path is appended to a fixed base URL. No error image is set, so a failed load
        // leaves the image view as the layout defines it.
        Picasso.get().load("https://app.portal.example/"+item.icon).into(image);

        title.setText(item.day_name);
        // The date and description are joined with " - ".
        description.setText(item.date_format + " - " + item.description);
        // The unit is appended to the value as text, so a temperature of 21 shows as 21°C.
        temperature.setText(item.temperature+"°C");


        return dayView;
    }
}
