/*
 * Shows a paged, filterable list of publishing items loaded from the server in pages of 50.
 * setData requests page currentPage with the selected category ids, appends the result to data and
 * hands the list to the adapter. Scrolling to the end advances the page, while a swipe refresh or
 * an applied filter goes through reload to start again at page 0. isLoading and isLastPage stop
 * the scroll listener from asking while a request is in flight or after an empty page. Categories
 * load once per view into categories and appear as switches whose choices go into
 * filterCategories, which setFilter saves before reloading.
 */
package appfor.city.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.PublishingRecyclerAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.FilterEventCategory;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PublishingFragment extends Fragment {

    private View v;
    private BaseActivity activity;
    private PublishingRecyclerAdapter adapter;
    private List<Item> data = new ArrayList<>();
    /**
     * Page size, and also the minimum item count before scrolling may load more, so a first page
     * shorter than 50 never triggers a second request.
     */
    private static final int PER_PAGE = 50;
    /**
     * Set by the first non-empty page; after that, loads no longer show the loading indicator.
     */
    private boolean loaded = false;
    private List<Item> categories = new ArrayList<>();
    private final FilterEventCategory filterCategories = new FilterEventCategory();
    private boolean isLoading = false;
    /**
     * Zero-based page index; the offset sent is PER_PAGE times currentPage, so page 2 asks from
     * item 100.
     */
    private int currentPage = 0;
    private boolean isLastPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setIdCategory(int id) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        v = inflater.inflate(R.layout.fragment_tab_publishing, container, false);

        // The cast throws if the host is not a BaseActivity, whose loading, methods and alert are
        // used throughout.
        activity = (BaseActivity) getActivity();

        RecyclerView recyclerList = v.findViewById(R.id.list);

        recyclerList.setLayoutManager(new LinearLayoutManager(activity));

        // Both requests are enqueued before the adapter is created below; their callbacks run
        // after onCreateView returns, by which time adapter is set.
        setData();
        getCategories();

        v.findViewById(R.id.filter).setOnClickListener(view -> {

            v.findViewById(R.id.category_settings).setVisibility(View.VISIBLE);

            LinearLayout switchesCategory = v.findViewById(R.id.switchesCategory);
            // The panel is rebuilt on every open so switches are not duplicated, and each switch
            // starts from whether its category is already selected.
            switchesCategory.removeAllViews();

            for(Item item : categories) {
                addSwitchCategory(switchesCategory, item.title,  (button, isChecked) -> {
                    if(isChecked) {
                        // Toggling only edits the in-memory selection; nothing is saved or
                        // reloaded until the confirm button is pressed.
                        filterCategories.selectedCategories.add(item);
                    } else {
                        filterCategories.removeCategory(item);
                    }
                }, filterCategories.isItemCategorySelected(item));
            }

        });

        v.findViewById(R.id.filter_success_button).setOnClickListener(view -> {
            v.findViewById(R.id.category_settings).setVisibility(View.GONE);
            setFilter();
        });

        SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh loads from the first page again into a new list, as the filter does.
            reload();
            // The spinner stops after a fixed second, regardless of when the request ends.
            new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
        });

        adapter = new PublishingRecyclerAdapter(activity);

        recyclerList.setAdapter(adapter);

        recyclerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {

                    // Loads more when the last row is visible, e.g. 50 items with rows 42 to 49 on
                    // screen give 8 + 42 = 50, which is at least 50.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= PER_PAGE) {

                        // currentPage is advanced before the request, so setData sends the new
                        // offset.
                        currentPage++;
                        setData();

                    }
                }
            }
        });

        return v;

    }

    private void setFilter() {

        // The selection is saved first; the reload then sends the ids taken from filterCategories.
        filterCategories.save(activity);
        reload();

    }

    /**
     * Restarts paging from offset 0 with a new list, because onSuccess appends to data.
     */
    private void reload() {
        currentPage = 0;
        isLastPage = false;
        data = new ArrayList<>();
        setData();
    }

    private void setData(){

        // Offline, nothing is requested and isLoading is left unchanged.
        if(AppStatus.getInstance(activity).isOnline()) {

            isLoading = true;

            // The loading indicator appears only until a first non-empty page has arrived.
            if(!loaded) {
                activity.loading.show();
            }

            // Arguments are the page size, the offset and the selected category ids.
            activity.methods.publishing(PER_PAGE,PER_PAGE*currentPage,filterCategories.getCategoriesId()).enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {

                    // An answer without a list counts as an empty page.
                    if (response.data == null) response.data = new ArrayList<>();
                    data.addAll(response.data);

                    // An empty page marks the end. The adapter is not updated, so the rows already
                    // shown stay, unless there are none: an empty first page empties the list.
                    if(response.data.size() > 0) {
                        v.findViewById(R.id.empty).setVisibility(View.GONE);
                        adapter.setData(data);
                        loaded = true;
                    } else {
                        isLastPage=true;
                        if (data.isEmpty()) {
                            adapter.setData(data);
                            v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        }
                    }

                    // isLoading is cleared so scrolling may ask again, unless isLastPage was just
                    // set.
                    isLoading = false;
                    activity.hideLoading();
                }

                @Override
                public void onFailure(int code, String message) {
                    // Once the fragment has left its screen, there is no one to tell.
                    if (isAdded()) activity.alert(message, getString(R.string.error));
                    activity.hideLoading();
                    isLoading = false;
                }
            });
        }

    }

    /**
     * Runs once per view creation; a failure or an empty list leaves categories empty and the
     * filter button as the layout sets it.
     */
    public void getCategories() {

        if (AppStatus.getInstance(activity).isOnline()) {
            activity.methods.publishingCategories().enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {

                    if(response.data != null && response.data.size() > 0) {
                        v.findViewById(R.id.filter).setVisibility(View.VISIBLE);
                        categories = response.data;
                    }

                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
        }

    }

    /**
     * Builds one switch row for a category with a smaller title and no description. The checked
     * state is set before the listener is attached, so the initial setChecked does not fire it and
     * alter the selection.
     */
    public void addSwitchCategory(LinearLayout linearLayout, String title, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, Boolean selected) {

        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View row = inflater.inflate(R.layout.item_notification_switch, null);

        ((TextView) row.findViewById(R.id.title)).setText(title);

        ((TextView) row.findViewById(R.id.title)).setTextSize(12);
        row.findViewById(R.id.description).setVisibility(View.GONE);
        ((Switch) row.findViewById(R.id.button)).setChecked(selected);

        ((Switch) row.findViewById(R.id.button)).setOnCheckedChangeListener(onCheckedChangeListener);

        linearLayout.addView(row);
    }

}
