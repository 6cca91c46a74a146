/*
 * Shows the motions tab: one request fetches a list of motions for a RecyclerView, and an empty
 * view takes its place when the list is empty. onCreateView wires the add button to
 * MotionAddActivity and calls setData once; swipe-to-refresh calls setData again and stops its
 * spinner after a fixed second. Each non-empty reply builds a fresh MotionRecyclerView adapter, so
 * the list is replaced as a whole rather than updated. Nothing is requested while the device is
 * offline.
 */
package appfor.city.fragments;

import android.content.Intent;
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
import appfor.city.activities.MotionAddActivity;
import appfor.city.adapters.MotionRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MotionFragment extends Fragment {
    private View rootView;
    private BaseActivity activity;
    private RecyclerView recyclerView;

    private List<Item> data = new ArrayList<>();
    /**
     * Becomes true after the first non-empty list is shown; until then, each setData call shows
     * the blocking loading dialog.
     */
    private boolean loaded = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_motion, container, false);
        activity = (BaseActivity) getActivity();
        recyclerView = rootView.findViewById(R.id.list);
        // No adapter is attached here, so the list stays empty until a non-empty reply arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        rootView.findViewById(R.id.add_motion).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), MotionAddActivity.class);
            startActivity(intent);
        });

        setData();

        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    setData();

                    // Stops the spinner after 1000 ms, independent of when or whether the request
                    // finishes.
                    new Handler().postDelayed(
                            () -> swipeRefreshLayout.setRefreshing(false), 1000);
                }
        );

        return rootView;
    }

    private void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            if (!loaded) {
                activity.loading.show();
            }

            activity.methods.motions(50, 0).enqueue(new Callback<ItemListResponse>() {
                @Override
                public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
                    if (!response.isSuccessful()) {
                        Helper.retroResponseError(activity, response);
                        // Hide is guarded because refreshes after the first load never show the
                        // dialog.
                        if (activity.loading.isShowing()) {
                            activity.loading.hide();
                        }
                    } else {
                        if (response.body().data != null) {
                            data = response.body().data;
                            if (data.size() > 0) {
                                rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // A new adapter per reply drops the old one along with its scroll
                                // position.
                                MotionRecyclerView adapter = new MotionRecyclerView(activity, data);
                                recyclerView.setAdapter(adapter);
                                loaded = true;
                            } else {
                                // An empty reply leaves loaded false, so the next refresh shows
                                // the dialog again.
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
