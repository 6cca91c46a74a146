/*
 * Builds the home tab. One request fetches a screen payload whose top, events and news lists fill
 * three sections, while the partner settings already held by the activity drive the motivation
 * image, the link buttons and the footer colour. onCreateView inflates the layout, stores the host
 * activity and calls setData, and each swipe-to-refresh calls setData again. The three generate
 * methods run only inside the response callback; each shows or hides its own section and rebuilds
 * it, so repeated loads replace content instead of stacking it. The loading dialog is shown only
 * on the first load and is hidden after every reply or failure.
 */
package appfor.city.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.MainScreenResponse;
import appfor.city.demo.R;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFragment extends Fragment {
    View rootView;
    BaseActivity activity;
    /**
     * Still false while the first setData call runs from onCreateView, so only that load shows the
     * blocking loading dialog; refreshes rely on the swipe spinner instead.
     */
    Boolean isCreated = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_main, container, false);
        // The cast requires the host to be a BaseActivity, whose loading dialog, API methods and
        // partner settings every other method here uses.
        activity = (BaseActivity) getActivity();
        // Runs before isCreated flips to true, which is what makes this first call show the
        // loading dialog.
        setData();
        isCreated = true;

        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    setData();

                    // The spinner stops after a fixed 1000 ms, not when the request finishes, so
                    // it can stop before or after the new data actually arrives.
                    new Handler().postDelayed(
                            () -> swipeRefreshLayout.setRefreshing(false), 1000);
                }
        );

        return rootView;
    }


    public void setData() {
        if (!isCreated) {
            activity.loading.show();
        }
        // The request is asynchronous. The view wiring below runs at once, and the sections are
        // filled later in onResponse, which Retrofit delivers on the main thread on Android.
        activity.methods.mainScreen().enqueue(new Callback<MainScreenResponse>() {
            @Override
            public void onResponse(Call<MainScreenResponse> call, Response<MainScreenResponse> response) {
                if (!response.isSuccessful()) {
                    Helper.retroResponseError(activity, response);
                } else {
                    // A successful reply with null data leaves every section and the content
                    // container's visibility as they were, but the dialog is still hidden below.
                    if (response.body().data != null) {
                        // Each of the three lists must be non-null because the generate methods
                        // call size() on it; each call touches only its own section, so their
                        // order does not matter.
                        generateTop(response.body().data.top);
                        generateEvents(response.body().data.events);
                        generateNews(response.body().data.news);

                        // Made visible only after all three sections are built, so a half-filled
                        // screen is never shown.
                        rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);
                    }
                }
                // Runs on both the error and the success path; hiding an already hidden dialog on
                // refresh is harmless for a standard dialog.
                activity.loading.hide();
            }

            @Override
            public void onFailure(Call<MainScreenResponse> call, Throwable t) {
                // Once the fragment has left its screen, there is no one to tell.
                if (isAdded()) activity.alert(t.getMessage(), getString(R.string.error));
                activity.loading.hide();
            }
        });

        // motivation
        if (!Helper.isStringEmpty(activity.partner.getMotivationPhotoPath())) {
            // image
            Helper.loadImage(activity, rootView.findViewById(R.id.motivation), activity.partner.getMotivationPhotoPath());
            // Visibility is set here only after the image request has been started for the
            // partner's photo path.
            rootView.findViewById(R.id.motivation).setVisibility(View.VISIBLE);
            // The click handler is attached only when a link exists, so without one, tapping the
            // image does nothing.
            if (!Helper.isStringEmpty(activity.partner.partner_motivation_photo_link)) {
                rootView.findViewById(R.id.motivation).setOnClickListener(view -> {
                    activity.partner.moveMotivationPhotoLink(activity);
                });
            }
        }

        // These listeners are set again on every setData call; setOnClickListener replaces the
        // previous listener, so repeated refreshes do not stack handlers.
        rootView.findViewById(R.id.rate).setOnClickListener(view -> {
            Helper.rateApp(activity);
        });
        rootView.findViewById(R.id.www).setOnClickListener(view -> {
            String url = activity.partner.partner_website_link;
            // Without a link the button does nothing, as the motivation image does.
            if (Helper.isStringEmpty(url)) return;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No installed app opens web links.
            }
        });
        rootView.findViewById(R.id.copyright).setOnClickListener(view -> {
            String url = "https://vendor.example/";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No installed app opens web links.
            }
        });

        View footer = rootView.findViewById(R.id.footer);
        // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB or
        // #AARRGGBB. The null check lets a layout without a footer skip this step.
        if (footer != null && !Helper.isStringEmpty(activity.partner.partner_primary_color)) {
            footer.setBackgroundColor(Color.parseColor(activity.partner.partner_primary_color));
        }
    }

    /**
     * Fills up to three featured slots. The first item goes into the large slot without a corner
     * transform, and the second and third go into smaller slots with 10 dp rounded corners. Items
     * past the third are ignored. For example, with two items top2 is shown and top3 is hidden.
     */
    private void generateTop(List<Item> items) {
        // An empty list hides the whole featured section, including all three slots.
        if (items.size() == 0) {
            rootView.findViewById(R.id.main_top).setVisibility(View.GONE);
        } else {
            // A section or slot hidden by an earlier load shows again.
            rootView.findViewById(R.id.main_top).setVisibility(View.VISIBLE);
            Item item = items.get(0);
            // When title_image is false no image request is made and the image view is left
            // untouched.
            if (item.title_image) {
                Picasso.get()
                        .load(item.portal_image_ratio)
                        .error(activity.getDrawable(R.drawable.default_image))
                        .into(((ImageView) rootView.findViewById(R.id.top_1_image)));
            }
            ((TextView) rootView.findViewById(R.id.top_1_title)).setText(item.title);

            // tags
            item.setTags(rootView.findViewById(R.id.gallery_tag), rootView.findViewById(R.id.gallery_text), rootView.findViewById(R.id.document_tag), "app_menu_module_news", activity);

            // Each load replaces the click listener with one bound to the current first item,
            // opening its detail under the news module key.
            rootView.findViewById(R.id.item_top1).setOnClickListener(
                    view -> {
                        Helper.setItemDetail("app_menu_module_news", activity, item);
                    }
            );

            // The second and third slots are shown or hidden on every load, so a shorter list
            // after a longer one hides the slots it no longer fills.
            if (items.size() > 1) {
                Item item2 = items.get(1);
                rootView.findViewById(R.id.top2).setVisibility(View.VISIBLE);
                if (item2.title_image) {
                    Picasso.get()
                            .load(item2.portal_image_ratio)
                            .transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL))
                            .error(activity.getDrawable(R.drawable.default_image))
                            .into(((ImageView) rootView.findViewById(R.id.top_2_image)));
                }
                ((TextView) rootView.findViewById(R.id.top_2_title)).setText(item2.title);
                rootView.findViewById(R.id.top2).setOnClickListener(
                        view -> {
                            Helper.setItemDetail("app_menu_module_news", activity, item2);
                        }
                );
            } else {
                rootView.findViewById(R.id.top2).setVisibility(View.GONE);
            }
            if (items.size() > 2) {
                Item item3 = items.get(2);
                rootView.findViewById(R.id.top3).setVisibility(View.VISIBLE);
                if (item3.title_image) {
                    Picasso.get()
                            .load(item3.portal_image_ratio)
                            .transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL))
                            .error(activity.getDrawable(R.drawable.default_image))
                            .into(((ImageView) rootView.findViewById(R.id.top_3_image)));
                }
                ((TextView) rootView.findViewById(R.id.top_3_title)).setText(item3.title);
                rootView.findViewById(R.id.top3).setOnClickListener(
                        view -> {
                            Helper.setItemDetail("app_menu_module_news", activity, item3);
                        }
                );
            } else {
                rootView.findViewById(R.id.top3).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the events row. Each item becomes a vertical wrapper with width 0 and a weight, so
     * the parent LinearLayout divides the row between them. Events get no click handler here.
     */
    private void generateEvents(List<Item> items) {
        if (items.size() == 0) {
            rootView.findViewById(R.id.main_events).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.main_events).setVisibility(View.VISIBLE);
            LinearLayout parent = rootView.findViewById(R.id.events);
            // Cleared first so that a refresh replaces the cards instead of appending a second
            // set.
            parent.removeAllViews();

            // With 3 items each gets 0.33, and with 2 each gets 0.5; any other count keeps 1.
            // Because all siblings share one weight, the weighted space is split equally in every
            // case, so 4 items each take a quarter of it.
            Float weight = 1F;
            if (items.size() == 3) {
                weight = 0.33F;
            } else if (items.size() == 2) {
                weight = 0.5F;
            }

            // The 1-based position of the current card, used only to choose which edges get
            // margins.
            int j = 1;
            for (Item item : items) {
                LinearLayout layout = new LinearLayout(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The 10 dp margins go only on inner edges, leaving a 20 dp gap between neighbours
                // and none at the row's ends. With 3 cards, the first gets a right margin, the
                // middle gets both and the last gets a left margin. With one card or more than
                // three, no margins are set.
                if (items.size() == 3) {
                    if (j == 1) {
                        layoutParams.rightMargin = Helper.dpToPx(10);
                    }
                    if (j == 3) {
                        layoutParams.leftMargin = Helper.dpToPx(10);
                    }
                    if (j == 2) {
                        layoutParams.leftMargin = Helper.dpToPx(10);
                        layoutParams.rightMargin = Helper.dpToPx(10);
                    }
                } else if (items.size() == 2) {
                    if (j == 1) {
                        layoutParams.rightMargin = Helper.dpToPx(10);
                    }
                    if (j == 2) {
                        layoutParams.leftMargin = Helper.dpToPx(10);
                    }
                }
                layoutParams.weight = weight;
                layout.setLayoutParams(layoutParams);
                layout.setOrientation(LinearLayout.VERTICAL);

                // item
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the root layout params from the item XML are
                // dropped; the wrapper's weighted params decide the width instead.
                View event = vi.inflate(R.layout.item_main_event, null);
                ImageView image = event.findViewById(R.id.image);
                TextView title = event.findViewById(R.id.title);
                TextView date = event.findViewById(R.id.date);
                date.setText(item.getDate());
                title.setText(item.title);

                // Only the bottom corners are rounded here, by 5 dp, unlike the 10 dp all-corner
                // rounding used for the featured and news images.
                if (item.title_image) {
                    Picasso.get()
                            .load(item.portal_image_ratio)
                            .transform(new RoundedCornersTransformation(Helper.dpToPx(5), 0, RoundedCornersTransformation.CornerType.BOTTOM))
                            .error(activity.getDrawable(R.drawable.default_image))
                            .into(image);
                }

                layout.addView(event);
                parent.addView(layout);
                j++;
            }
        }
    }

    /**
     * Rebuilds the news list as a vertical stack of general item rows. Each row gets an image, a
     * title, a short description and tags, and a tap opens that item's detail.
     */
    private void generateNews(List<Item> items) {
        if (items.size() == 0) {
            rootView.findViewById(R.id.main_news).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.main_news).setVisibility(View.VISIBLE);
            LinearLayout parent = rootView.findViewById(R.id.news);
            // Cleared first so that a refresh replaces the rows instead of appending a second set.
            parent.removeAllViews();
            for (Item item : items) {
                // item
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View news = vi.inflate(R.layout.item_general, null);
                ImageView image = news.findViewById(R.id.image);
                TextView title = news.findViewById(R.id.title);
                TextView description = news.findViewById(R.id.description);
                description.setText(item.short_description);
                title.setText(item.title);

                if (item.title_image) {
                    Picasso.get()
                            .load(item.portal_image_ratio)
                            .transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL))
                            .error(activity.getDrawable(R.drawable.default_image))
                            .into(image);
                }

                // tags
                item.setTags(news.findViewById(R.id.gallery_tag), news.findViewById(R.id.gallery_text), news.findViewById(R.id.document_tag), "app_menu_module_news", activity);

                // Each lambda captures the item from its own loop pass, so every row opens its own
                // item's detail.
                news.setOnClickListener(view -> {
                    Helper.setItemDetail("app_menu_module_news", activity, item);
                });

                parent.addView(news);
            }
        }
    }
}
