/*
 * Fetches the partners list once, when the view is created, and shows it in a ListView through
 * PartnersAdapter, hiding the list when the reply is empty. There is no refresh. Each setData call
 * shows the loading dialog without checking a loaded flag, and both callbacks hide it.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.PartnersAdapter;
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

public class PartnersFragment extends Fragment {
    private View rootView;
    private BaseActivity activity;
    private List<Item> data = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_weather, container, false);
        activity = (BaseActivity) getActivity();
        setData();

        return rootView;
    }

    public void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            // When the device is offline, no call is made and no dialog is shown, so the screen
            // stays as inflated.
            Call<ItemListResponse> call = activity.methods.partners();
            activity.loading.show();
            call.enqueue(new Callback<ItemListResponse>() {
                @Override
                public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
                    if (!response.isSuccessful()) {
                        Helper.retroResponseError(activity, response);
                    } else {
                        if (response.body().data != null) {
                            data = response.body().data;
                            // A non-null, non-empty list gets a new adapter on each call.
                            if (data.size() > 0) {
                                PartnersAdapter adapter = new PartnersAdapter(activity, data);
                                ((ListView) rootView.findViewById(R.id.list)).setAdapter(adapter);
                            } else {
                                // The list is hidden for an empty reply; a null data field changes
                                // nothing.
                                rootView.findViewById(R.id.list).setVisibility(View.GONE);
                            }
                        }
                    }
                    // Runs after both an error reply and a success, so the dialog shown above is
                    // always closed once a reply arrives.
                    activity.loading.hide();
                }

                @Override
                public void onFailure(Call<ItemListResponse> call, Throwable t) {
                    // Once the fragment has left its screen, there is no one to tell.
                    if (isAdded()) activity.alert(t.getMessage(), getString(R.string.error));
                    activity.loading.hide();
                }
            });
        }
    }
}
