/*
 * Shows the market items of one category in a list with pull-to-refresh. The category arrives as
 * JSON in the "category" extra and supplies the title and the id used for fetching; setData
 * requests the items and either fills the adapter or shows the empty view. Each refresh calls
 * setData again.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.adapters.MarketRecyclerView;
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

public class MarketCategoryActivity extends BaseActivity
{
	private RecyclerView recyclerView;
	private MarketRecyclerView adapter;

	private List<Item> data = new ArrayList<>();

	private Item category = new Item();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_category);

		setColors();
		setLoading();

		String categoryStr = getIntent().getStringExtra("category");
		category = gson.fromJson(categoryStr, Item.class);

		((TextView)findViewById(R.id.back_title)).setText(category.title);

		findViewById(R.id.back).setOnClickListener(view -> onBackPressed());

		// list
		recyclerView = findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Starts empty; setData swaps in the fetched items.
		adapter = new MarketRecyclerView(this, new ArrayList<>());
		recyclerView.setAdapter(adapter);

		setData();

		SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_container);
		// The refresh spinner stops after a fixed second, whether or not the request has answered.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			setData();

			new Handler().postDelayed(
					() -> swipeRefreshLayout.setRefreshing(false),
					1000);
		});
	}

	private void setData()
	{
		// Offline, nothing is requested and no message is shown, so the list keeps its last
		// contents.
		if (AppStatus.getInstance(this).isOnline())
		{
			loading.show();

			// Passes the fixed arguments 150 and 0 with the category id.
			methods.marketItems(150, 0, category.id).enqueue(new Callback<ItemListResponse>()
			{
				@Override
				public void onResponse(@NonNull Call<ItemListResponse> call, @NonNull Response<ItemListResponse> response)
				{
					if (response.isSuccessful())
					{
						// A null list changes neither the empty view nor the list.
						if (response.body().data != null)
						{
							data = response.body().data;
							if (data.size() > 0)
							{
								findViewById(R.id.empty).setVisibility(View.GONE);
								recyclerView.setVisibility(View.VISIBLE);

								// The adapter's second argument is always an empty list here.
								adapter.setData(response.body().data, new ArrayList<>());
							}
							else
							{
								findViewById(R.id.empty).setVisibility(View.VISIBLE);
								recyclerView.setVisibility(View.GONE);
							}
						}

						// Hide loading, also when the answer holds no list
						if (loading.isShowing()) loading.hide();
					}
					else
					{
						Helper.retroResponseError(MarketCategoryActivity.this, response);
						// Hide loading
						if (loading.isShowing()) loading.hide();
					}
				}

				@Override
				public void onFailure(@NonNull Call<ItemListResponse> call, @NonNull Throwable t)
				{
					// The failure's own message becomes the alert text.
					MarketCategoryActivity.this.alert(t.getMessage(), getString(R.string.error));
					// Hide loading
					if (loading.isShowing()) loading.hide();
				}
			});
		}
	}
}
