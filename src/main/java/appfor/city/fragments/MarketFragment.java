/*
 * Shows the market tab: market items in a RecyclerView, plus a button that opens MarketAddActivity
 * with the known categories. When the view is created, and only if the device is online, the
 * category list is requested first. Its callback starts the first item load whether it succeeds or
 * fails, so that load always comes after the categories are settled. setData fetches the items and
 * hands them, with the categories, to one adapter created up front. Swipe-to-refresh calls setData
 * directly and stops its spinner after a fixed second.
 */
package appfor.city.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.MarketAddActivity;
import appfor.city.adapters.MarketRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketFragment extends Fragment {
    private View rootView;
    private BaseActivity activity;
    private RecyclerView recyclerView;
    /**
     * Assigned only here, so every item request in this class passes 0.
     */
    private int category_id = 0;
    private MarketRecyclerView adapter;
    private List<Item> data = new ArrayList<>();
    /**
     * Starts empty and is replaced only by a non-empty server list, so a failed or empty reply
     * keeps whatever categories were there before.
     */
    private List<Item> categories = new ArrayList<>();
    /**
     * Becomes true once a non-empty item list has been shown; until then, each setData call shows
     * the blocking loading dialog.
     */
    private boolean loaded = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_market, container, false);
        activity = (BaseActivity) getActivity();
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Created once with an empty list and later refilled through adapter.setData, so the
        // RecyclerView keeps the same adapter across refreshes.
        adapter = new MarketRecyclerView(activity, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // If the partner text is empty, the layout's own text stays in place.
        if (!Helper.isStringEmpty(activity.partner.texts.prefix_motion_t_add)) {
            ((TextView) rootView.findViewById(R.id.add_motion_text)).setText(activity.partner.texts.prefix_motion_t_add);
        }

        // When the device is offline at creation, nothing is requested, not even items; only a
        // swipe refresh made later while online loads them.
        if (AppStatus.getInstance(activity).isOnline()) {
            activity.methods.marketCategories().enqueue(new Callback<ItemListResponse>() {
                @Override
                public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
                    if (response.isSuccessful() && response.body().data != null) {
                        // An empty list is ignored, so categories keeps its previous value.
                        if (response.body().data.size() > 0) {
                            categories = response.body().data;
                        }
                    }

                    setData();
                }

                @Override
                public void onFailure(Call<ItemListResponse> call, Throwable t) {
                    // The items still load, with no categories; their failure shows the error.
                    setData();
                }
            });
        }

        rootView.findViewById(R.id.add_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MarketAddActivity.class);
                ItemListResponse response = new ItemListResponse();
                // If the category request has not returned yet, this wraps an empty list. Wrapping
                // it in ItemListResponse and serialising with Gson lets it travel as one string
                // extra.
                response.data = categories;

                intent.putExtra("categories", new Gson().toJson(response));
                startActivity(intent);
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    setData();

                    // The spinner stops after 1000 ms whether or not the request has returned, and
                    // also when setData did nothing because the device was offline.
                    new Handler().postDelayed(
                            () -> swipeRefreshLayout.setRefreshing(false), 1000);
                }
        );

        return rootView;
    }

    private void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            // Once loaded is true, refreshes run without the dialog, which is why each hide below
            // first checks isShowing.
            if (!loaded) {
                activity.loading.show();
            }

            // The adapter receives the categories as they stand when the reply arrives, not as
            // they were when the request was sent.
            activity.methods.marketItems(150, 0, category_id).enqueue(new Callback<ItemListResponse>() {
                @Override
                public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
                    if (!response.isSuccessful()) {
                        Helper.retroResponseError(activity, response);
                        if (activity.loading.isShowing()) {
                            activity.loading.hide();
                        }
                    } else {
                        // A successful reply with null data changes no views; only the dialog is
                        // hidden.
                        if (response.body().data != null) {
                            data = response.body().data;
                            if (data.size() > 0) {
                                rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(response.body().data, categories);
                                loaded = true;
                            } else {
                                // An empty reply shows the empty view but leaves loaded false, so
                                // the next refresh shows the dialog again.
                                rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        if (activity.loading.isShowing()) {
                            activity.loading.hide();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ItemListResponse> call, Throwable t) {
                    // Once the fragment has left its screen, there is no one to tell.
                    if (isAdded()) activity.alert(t.getMessage(), getString(R.string.error));
                    if (activity.loading.isShowing()) {
                        activity.loading.hide();
                    }
                }
            });
        }
    }
}
