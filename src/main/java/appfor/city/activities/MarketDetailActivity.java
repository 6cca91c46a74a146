/*
 * Shows one market listing passed in as JSON, then refreshes it from the server and lets the user
 * reveal the seller's contact details or open the listing for editing. onCreate parses the intent
 * extra into the shared field data and renders it through setData, which also builds the gallery
 * via setGallery. It then queues a marketItem request whose success replaces data and renders
 * again. Contact reveal takes two steps: sendSms asks the server to text a code to the entered
 * phone, and showContact sends that code with the item id. A successful reveal writes a preference
 * value that later visits check so they can skip straight to showContact. Editing is gated by a
 * server password check before the item is handed to MarketAddActivity.
 */
package appfor.city.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import appfor.city.adapters.GridGalleryAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.classes.views.MyGridView;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketDetailActivity extends BaseActivity {

    /**
     * Starts as an empty Item and is replaced first from the intent extra, then by the server
     * reply; every view and request here reads it, so setData must run again after each
     * replacement.
     */
    Item data = new Item();
    /**
     * Code sent by showContact: either typed into the SMS code dialog or taken from the stored
     * preference.
     */
    String code = "";
    /**
     * Number typed into the phone dialog; sendSms refuses to send when it is empty.
     */
    String phone = "";


    /**
     * Shown only while sendSms runs; it is not cancelable, so the user cannot start a second
     * request while one is pending.
     */
    public ProgressDialog marketLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        setColors();
        setLoading();

        findViewById(R.id.icon_back).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.icon_speech).setVisibility(View.GONE);

        marketLoading = new ProgressDialog(this);
        marketLoading.setIndeterminate(true);
        marketLoading.setCancelable(false);
        marketLoading.setMessage(getString(R.string.loading_data_text));

        // The extra must hold an Item serialized as JSON; it is rendered at once so the screen is
        // filled before the network refresh arrives.
        data = gson.fromJson(getIntent().getStringExtra("data"), Item.class);

        setData();

        // showContact writes this same literal after a successful reveal, so a match means the
        // device already passed the SMS step: the contact button is hidden and the details are
        // requested at once.
        if (SharedData.getFromPrefString(MarketDetailActivity.this, "storedCode", "").equals("6660")) {
            findViewById(R.id.contact).setVisibility(View.GONE);
            // The preference is known to hold the literal here, so code takes that value and
            // showContact sends it in place of a typed SMS code.
            code = SharedData.getFromPrefString(MarketDetailActivity.this, "storedCode", "6660");
            showContact();
        } else {
            // Otherwise the contact button opens a dialog asking for a phone number; confirming
            // stores it in phone and starts sendSms.
            findViewById(R.id.contact).setOnClickListener(v -> {
                final Dialog dialog = new Dialog(MarketDetailActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_set_sms_phone);

                dialog.findViewById(R.id.add).setOnClickListener(view ->
                {
                    phone = ((EditText) dialog.findViewById(R.id.sms_phone)).getText().toString();

                    // The phone dialog is closed before sendSms so its alerts or the code dialog
                    // appear on their own.
                    dialog.cancel();
                    sendSms();
                });

                dialog.findViewById(R.id.cancel).setOnClickListener(view -> dialog.cancel());

                dialog.setCancelable(true);

                dialog.show();

            });
        }


        // Refreshes the item by id; a failed call or a reply without data leaves the intent copy
        // on screen, and network failures are ignored.
        methods.marketItem(data.id).enqueue(new Callback<ItemResponse>() {
            @Override
            public void onResponse(@NonNull Call<ItemResponse> call, @NonNull Response<ItemResponse> response) {
                // The data check stops a successful reply that carries no item from replacing the
                // copy already shown.
                if (response.isSuccessful() && response.body().data != null) {
                    data = response.body().data;
                    setData();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ItemResponse> call, @NonNull Throwable t) {
            }
        });

    }

    /**
     * Can run twice (intent copy, then server copy), so each step must be repeatable: texts are
     * overwritten, listeners replaced and rows only made visible. Price and impressions get a
     * localized label prefix; for example 12 impressions shows as the label followed by " 12x".
     */
    public void setData() {
        ((TextView) findViewById(R.id.title)).setText(data.title);
        ((TextView) findViewById(R.id.description)).setText(data.description);
        ((TextView) findViewById(R.id.author)).setText(data.market_item_contact_name);
        ((TextView) findViewById(R.id.create_date)).setText(data.create_date);
        ((TextView) findViewById(R.id.price)).setText(getString(R.string.market_price) + " " + data.market_item_price);
        ((TextView) findViewById(R.id.impressions)).setText(getString(R.string.market_impressions) + " " + data.market_item_impressions + "x");

        // The category row appears only when the item has a non-empty category title.
        if (!Helper.isStringEmpty(data.category_title)) {
            findViewById(R.id.category).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.category)).setText(getString(R.string.market_category) + " " + data.category_title);
        }


        // The edit block is shown for every item; the password typed into it is what the server
        // checks in edit.
        findViewById(R.id.edit_block).setVisibility(View.VISIBLE);
        findViewById(R.id.edit).setOnClickListener(v -> edit());

        setGallery();
    }

    /**
     * Sends the password field text with the item id; a true result opens MarketAddActivity with
     * the current item as JSON under "defaults" and the password under "password", a false result
     * shows the server's message, and HTTP errors go to Helper.retroResponseError.
     */
    public void edit() {
        // Read once here so the callback passes the same password to the edit screen that the
        // server accepted.
        String pass = ((TextView) findViewById(R.id.market_pass)).getText().toString();
        methods.checkPassword(pass, data.id).enqueue(new Callback<TextResponse>() {
            @Override
            public void onResponse(@NonNull Call<TextResponse> call, @NonNull Response<TextResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().result) {
                        Intent intent = new Intent(MarketDetailActivity.this, MarketAddActivity.class);
                        intent.putExtra("defaults", new Gson().toJson(data));
                        intent.putExtra("password", pass);
                        startActivity(intent);
                    } else {
                        alert(response.body().data, getString(R.string.error));
                    }
                } else {
                    Helper.retroResponseError(MarketDetailActivity.this, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<TextResponse> call, @NonNull Throwable t) {
                alert("", getString(R.string.error));
            }
        });
    }

    /**
     * Picks the layout by image count: zero hides the gallery and its title, one shows the large
     * image alone without a title, and two or more fill the grid with at most nine images while
     * the title shows the full count. Example: 14 images put 9 in the grid and the title reads "…
     * - 14 …".
     */
    public void setGallery() {
        if (data.gallery_portal.size() > 0) {
            findViewById(R.id.gallery_title).setVisibility(View.VISIBLE);

            if (data.gallery_portal.size() != 1) {
                findViewById(R.id.gallery).setVisibility(View.VISIBLE);

                // Starts at 1 so the loop breaks once nine images have been added.
                int i = 1;

                MyGridView grid = findViewById(R.id.gallery);

                List<Gallery> filtered = new ArrayList<>();

                // the grid shows at most nine images
                for (Gallery media : data.gallery_portal) {
                    if (i > 9) break;

                    filtered.add(media);
                    i++;
                }
                ((TextView) findViewById(R.id.gallery_title)).setText(getString(R.string.detail_gallery_title) + " - " + data.gallery_portal.size() + " " + getString(R.string.detail_gallery_title_images));


                // Tapping the title opens the full gallery with the whole item, so images beyond
                // the first nine stay reachable there.
                findViewById(R.id.gallery_title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MarketDetailActivity.this, GalleryDetailActivity.class);
                        intent.putExtra("Object", new Gson().toJson(data));
                        startActivity(intent);
                    }
                });

                // The adapter gets the whole item as well as the trimmed list.
                grid.setAdapter(new GridGalleryAdapter(filtered, data, this));
            } else {
                findViewById(R.id.gallery_one).setVisibility(View.VISIBLE);

                // The single-image case loads the large variant of its only image.
                Helper.loadImage(this, (ImageView) findViewById(R.id.gallery_one), data.gallery_portal.get(0).large);

                findViewById(R.id.gallery_one).setOnClickListener(view -> {
                    Intent intent = new Intent(getApplicationContext(), GalleryDetailActivity.class);
                    intent.putExtra("Object", new Gson().toJson(data));
                    startActivity(intent);
                });

                // With one image the title is hidden; tapping the image itself opens the gallery
                // screen.
                findViewById(R.id.gallery_title).setVisibility(View.GONE);
            }

        } else {
            // Hidden explicitly so a later pass without images clears what an earlier pass may
            // have shown.
            findViewById(R.id.gallery).setVisibility(View.GONE);
            findViewById(R.id.gallery_title).setVisibility(View.GONE);
        }
    }


    /**
     * Shows the loader first and hides it on every exit: the offline and empty-phone checks alert
     * and stop before any request; otherwise marketSendSms asks the server to text a code to
     * phone, and on success a dialog takes the code and calls showContact.
     */
    public void sendSms() {
        marketLoading.show();

        if (!AppStatus.getInstance(getApplication()).isOnline()) {
            alert(getString(R.string.report_error_connect), getString(R.string.error));
            marketLoading.hide();
        } else if (Helper.isStringEmpty(phone)) {
            alert(getString(R.string.motion_phone_error), getString(R.string.error));
            marketLoading.hide();
        } else {
            methods.marketSendSms(phone).enqueue(new Callback<TextResponse>() {
                @Override
                public void onResponse(@NonNull Call<TextResponse> call, @NonNull Response<TextResponse> response) {
                    marketLoading.hide();
                    if (response.isSuccessful()) {
                        final Dialog dialog = new Dialog(MarketDetailActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_set_sms_code);

                        dialog.findViewById(R.id.add).setOnClickListener(view -> {
                            code = ((EditText) dialog.findViewById(R.id.sms_code)).getText().toString();

                            dialog.cancel();
                            // showContact sends the item id with the code just entered; the server
                            // decides whether it matches.
                            showContact();

                        });

                        dialog.findViewById(R.id.cancel).setOnClickListener(view -> dialog.cancel());
                        dialog.setCancelable(true);

                        dialog.show();

                    } else {
                        Helper.retroResponseError(MarketDetailActivity.this, response);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TextResponse> call, @NonNull Throwable t) {
                    marketLoading.hide();
                    alert("", getString(R.string.error));
                }
            });
        }
    }

    /**
     * Sends the item id and code; on success it stores the preference literal so later visits skip
     * the SMS step, hides the contact button, and shows the email and phone rows only when
     * non-empty. Tapping email opens a mail app with a mailto: URI; tapping phone opens the dialer
     * with the number filled in.
     */
    public void showContact() {
        methods.marketShowContact(data.id, code).enqueue(new Callback<ItemResponse>() {
            @Override
            public void onResponse(@NonNull Call<ItemResponse> call, @NonNull Response<ItemResponse> response) {
                if (response.isSuccessful()) {
                    sharedData.setPrefString(getApplicationContext(), "storedCode", "6660");
                    findViewById(R.id.contact).setVisibility(View.GONE);

                    if (!Helper.isStringEmpty(response.body().data.market_item_contact_email)) {
                        findViewById(R.id.email).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.email)).setText(getString(R.string.market_email) + " " + response.body().data.market_item_contact_email);
                        findViewById(R.id.email).setOnClickListener(view -> {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:" + response.body().data.market_item_contact_email));
                            // The mail intent is started only when some installed app can handle
                            // mailto: links.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        });
                    }

                    if (!Helper.isStringEmpty(response.body().data.market_item_contact_phone)) {
                        findViewById(R.id.phone).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.phone)).setText(getString(R.string.market_phone) + " " + response.body().data.market_item_contact_phone);
                        findViewById(R.id.phone).setOnClickListener(view -> {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + response.body().data.market_item_contact_phone));
                            startActivity(intent);
                        });
                    }

                } else {
                    Helper.retroResponseError(MarketDetailActivity.this, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ItemResponse> call, @NonNull Throwable t) {
                // On network failure a generic error is shown and the contact button stays as it
                // was.
                alert("", getString(R.string.error));
            }
        });
    }

}
