/*
 * Shows the timeline list in a RecyclerView. When AppStatus reports online, setData fetches the
 * list through activity.methods.timeline(), stores the whole response as JSON in preferences under
 * "timeline" and binds a TimelineRecyclerView. When offline, it rebuilds the list from that cached
 * JSON instead. Pull-to-refresh reruns setData, and the loaded flag limits the loading dialog to
 * requests made before a non-empty list has been shown.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.TimelineRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlashMessageFragment extends Fragment {
    private View v;
    private BaseActivity activity;
    private RecyclerView recyclerView;
    /**
     * Last list received from the server, replaced on each successful response.
     */
    private List<Item> data = new ArrayList<>();
    /**
     * Set once a non-empty list has been shown; after that, refreshes run without the loading
     * dialog.
     */
    private boolean loaded = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_flash_message, container, false);
        activity = (BaseActivity) getActivity();
        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Runs once on view creation, before the refresh listener is attached.
        setData();

        SwipeRefreshLayout swipeContainer = v.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(() -> {
            setData();
            // The refresh spinner stops after a fixed 1000 ms, independent of when the request
            // finishes.
            new Handler().postDelayed(() -> swipeContainer.setRefreshing(false), 1000);
        });
        return v;
    }

    public void setData() {
        if(AppStatus.getInstance(activity).isOnline()) {
            if(!loaded) activity.loading.show();
            activity.methods.timeline().enqueue(new Callback<ItemListResponse>() {
                @Override
                public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().data != null) {
                            // The cache is written whenever data is non-null, so an empty list
                            // also overwrites the previous cache.
                            data = response.body().data;
                            Gson gson = new Gson();
                            String response_json = gson.toJson(response.body());
                            activity.sharedData.setPrefString(activity, "timeline", response_json);
                            // An empty list shows the empty placeholder and hides the list; loaded
                            // stays false, so the next refresh shows the loading dialog again.
                            if (data.size() > 0) {
                                v.findViewById(R.id.empty).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(new TimelineRecyclerView(activity, data));
                                loaded = true;
                            } else {
                                v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        if (activity.loading.isShowing())
                            activity.loading.hide();
                    } else {
                        Helper.retroResponseError(activity, response);
                        if (activity.loading.isShowing())
                            activity.loading.hide();
                    }
                }

                @Override
                public void onFailure(Call<ItemListResponse> call, Throwable t) {
                    // Once the fragment has left its screen, there is no one to tell.
                    if (isAdded()) activity.alert(t.getMessage(), getString(R.string.error));
                    if (activity.loading.isShowing()) activity.loading.hide();
                }
            });
        }else{
            // offline: show the last cached timeline
            Gson gson = new Gson();
            // The cached string is the serialized ItemListResponse written by the online path; if
            // none was ever stored, an alert says no cache exists.
            String current_data = SharedData.getFromPrefString(activity, "timeline", "");
            if(!Helper.isStringEmpty(current_data)){
                ItemListResponse response = gson.fromJson(current_data, ItemListResponse.class);
                // The offline path does not touch the empty placeholder or the list visibility, so
                // they stay as the last online result left them.
                recyclerView.setAdapter(new TimelineRecyclerView(activity, response.data));
            }else{
                activity.alert(getString(R.string.non_cache), getString(R.string.non_cache_title));
            }
        }
    }
}
