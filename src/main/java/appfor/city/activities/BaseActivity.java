/*
 * Base class for the app's screens. onCreate restores the partner saved as JSON under "partner" in
 * the preferences, then builds the Retrofit API client, and the helpers below act on that shared
 * state. Subclasses call super.onCreate first, and they call setLoading before they show the
 * loading dialog. hideLoading and setColors do nothing when there is no dialog or no colour.
 */
package appfor.city.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import appfor.city.classes.Consts;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;

import com.google.gson.Gson;

/**
 * What every screen shares: the API client, the stored partner, the loading dialog and alerts.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Built in onCreate. A subclass may replace it, as MainActivity does after it loads a partner.
     */
    public IApiMethods methods;
    /**
     * Starts as a fresh Partner and is replaced only when a stored one exists.
     */
    public Partner partner = new Partner();
    /**
     * Null until setLoading creates it, so subclasses call setLoading before loading.show().
     */
    public ProgressDialog loading;
    public SharedData sharedData = new SharedData();
    public Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty default means nothing is stored, so the fresh Partner stays.
        String stored = SharedData.getFromPrefString(this, "partner", "");
        if (!Helper.isStringEmpty(stored)) {
            partner = gson.fromJson(stored, Partner.class);
        }
        // Built only after the partner is restored. MainActivity rebuilds it the same way once it
        // fetches a new partner.
        methods = ServiceGenerator.generate(Consts.API_URL, this, false, true).create(IApiMethods.class);
    }

    /**
     * Gives the status bar the partner's dark colour.
     */
    public void setColors() {
        if (!Helper.isStringEmpty(partner.partner_primary_color_dark)) {
            getWindow().setStatusBarColor(Color.parseColor(partner.partner_primary_color_dark));
        }
    }

    /**
     * Creates a new non-cancelable spinner dialog but does not show it; callers show it.
     */
    public void setLoading() {
        loading = new ProgressDialog(this);
        loading.setIndeterminate(true);
        loading.setCancelable(false);
        loading.setMessage(getString(R.string.loading_data_text));
    }

    public void hideLoading() {
        // Does nothing when setLoading never ran or when the dialog is not showing.
        if (loading != null && loading.isShowing()) loading.hide();
    }

    public void alert(String message, String title) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Dims the view while it is pressed.
     */
    public void setTouchListener(View view) {
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            // Returns false so the touch is not consumed and click listeners still fire.
            // ACTION_CANCEL restores the alpha when a scroll or parent takes over the press.
            return false;
        });
    }

    /**
     * The header's notification buttons; this version has no notification screen, so there are
     * none to show.
     */
    public void setNotificationButtons() {
    }
}
