package appfor.city.classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.DetailActivity;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.demo.BuildConfig;
import appfor.city.demo.R;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

/**
 * Small helpers shared by the screens.
 */
public class Helper {

    /**
     * True for null and for text that is only whitespace.
     */
    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The text of an HTML fragment without tags or surrounding whitespace.
     */
    public static String stripHtml(String html) {
        return fromHtml(html).toString().trim();
    }

    /**
     * Loads the image at url, with default_image while it loads and when it fails.
     */
    public static void loadImage(Context context, ImageView view, String url) {
        if (isStringEmpty(url)) {
            view.setImageResource(R.drawable.default_image);
            return;
        }
        Picasso.get().load(url).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(view);
    }

    /**
     * Opens the app's store page, in the store app when there is one, else on the web.
     */
    public static void rateApp(BaseActivity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
            } catch (ActivityNotFoundException none) {
                // No installed app opens web links.
            }
        }
    }

    /**
     * Shows the error text of an unsuccessful answer, mapped as CustomCallback maps it: the
     * server's error, else the general X11 or X12 message.
     */
    @SuppressWarnings("unchecked")
    public static void retroResponseError(BaseActivity activity, Response<?> response) {
        new CustomCallback<Object>() {
            @Override
            public void onSuccess(Object body) {
            }

            @Override
            public void onFailure(int code, String message) {
                activity.alert(message, activity.getString(R.string.error));
            }
        }.onResponse(null, (Response<Object>) response);
    }

    /**
     * Shows an HTML description in the WebView.
     */
    public static void setDescription(String html, BaseActivity activity, WebView webView) {
        webView.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Opens the detail screen of an item of the given module.
     */
    public static void setItemDetail(String method, BaseActivity activity, Item item) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("method", method);
        intent.putExtra("id", item.id);
        intent.putExtra("data", new Gson().toJson(item));
        activity.startActivity(intent);
    }

    /**
     * Decodes the image file scaled down to fit maxWidth x maxHeight, keeping its proportions.
     */
    public static Bitmap getResizedBitmap(String path, int maxWidth, int maxHeight, boolean filter) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale >= 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), filter);
    }
}
