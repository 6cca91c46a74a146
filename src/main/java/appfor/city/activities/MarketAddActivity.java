/*
 * Collects a market listing's fields and photos and submits them to the server, either creating a
 * new listing after SMS verification or editing one passed in as JSON. setDefaults picks the mode:
 * a "defaults" extra fills the form, hides the password block and keeps the intent's "password"
 * for the edit and image-delete calls, while the empty Item with id 0 means a new listing. Picked
 * photos are resized, rotated by their EXIF tag and written to cache files, with the files and
 * bitmaps lists kept in step for upload and preview. Submitting runs sendSms, which validates the
 * form and, for new listings only, asks for an SMS code before send saves the listing and uploads
 * each file against the returned id.
 */
package appfor.city.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.demo.R;

import com.github.dhaval2404.imagepicker.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketAddActivity extends BaseActivity
{
    /**
     * Filled from the "categories" extra or, when that is empty, by a server request; a
     * non-success answer, an empty or null list, or a failed call leaves the list as it was.
     */
    private List<Item> categories = new ArrayList<>();
    /**
     * Listing being edited; the default empty Item keeps id 0, and the id checks in sendSms and
     * send switch between create and edit on it.
     */
    private Item defaults = new Item();

    /**
     * Cache files to upload, index for index with bitmaps: both are appended together in
     * onActivityResult and removed together in the picked photo's delete dialog.
     */
    List<File> files = new ArrayList<>();
    List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Non-cancelable spinner for the SMS and save requests; each path through sendSms and send
     * hides it again.
     */
    public ProgressDialog marketLoading;

    /**
     * SMS code typed in the verification dialog; sent only when creating a listing.
     */
    String code = "";
    /**
     * Password from the intent for an existing listing; editMarket and removeImage send this
     * instead of the password field, which setDefaults hides.
     */
    String pass = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_add);

        setColors();
        setLoading();

        // Must follow setContentView, since setDefaults writes straight into the layout's fields
        // and draws the preview.
        setDefaults();
        categories();

        marketLoading = new ProgressDialog(this);
        marketLoading.setIndeterminate(true);
        marketLoading.setCancelable(false);
        marketLoading.setMessage(getString(R.string.loading_data_text));

        // The send button starts validation and the SMS step, not the save itself.
        findViewById(R.id.send).setOnClickListener(v -> sendSms());

        setTouchListener(findViewById(R.id.add_photo_from_camera));
        // Opens the picker with a 16:9 crop, compress(1024) and results capped at 1080 by 1080;
        // the picked file comes back through onActivityResult.
        findViewById(R.id.add_photo_from_camera).setOnClickListener(view -> {
            ImagePicker.Companion.with(this)
                    .crop(16f, 9f)
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .start();
        });

    }

    public void setDefaults()
    {
        // Without a "defaults" extra the screen stays in create mode: fields empty, password block
        // visible, defaults.id 0.
        String defaultsStr = getIntent().getStringExtra("defaults");
        if (Helper.isStringEmpty(defaultsStr)) return;

        defaults = gson.fromJson(defaultsStr, Item.class);

        ((EditText)findViewById(R.id.market_name)).setText(defaults.title);
        ((EditText)findViewById(R.id.market_phone)).setText(defaults.market_item_contact_phone);
        ((EditText)findViewById(R.id.market_price)).setText(defaults.market_item_price);
        ((EditText)findViewById(R.id.market_person_name)).setText(defaults.market_item_contact_name);

        // Editing reuses the stored password, so the user is not asked for it.
        findViewById(R.id.pass_block).setVisibility(View.GONE);

        ((EditText)findViewById(R.id.market_email)).setText(defaults.market_item_contact_email);
        ((EditText)findViewById(R.id.content)).setText(defaults.description);

        pass = getIntent().getStringExtra("password");

        ((TextView)findViewById(R.id.market_send_button_text)).setText(getString(R.string.market_edit_button));

        // Draws the listing's stored gallery images; picked photos are added to the same container
        // later.
        showImages();
    }

    public void categories()
    {
        // A JSON ItemListResponse from the caller avoids a request; otherwise the list is fetched
        // asynchronously and stays empty until the answer arrives.
        String categoriesStr = getIntent().getStringExtra("categories");
        if (Helper.isStringEmpty(categoriesStr))
        {
            methods.marketCategories().enqueue(new Callback<ItemListResponse>()
            {
                @Override
                public void onResponse(@NonNull Call<ItemListResponse> call, @NonNull Response<ItemListResponse> response)
                {
                    if (response.isSuccessful())
                    {
                        if (response.body().data != null)
                        {
                            if (response.body().data.size() > 0)
                            {
                                categories = response.body().data;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ItemListResponse> call, @NonNull Throwable t)
                {
                }
            });
        }
        else
        {
            categories = gson.fromJson(categoriesStr, ItemListResponse.class).data;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than OK or the picker's error code, such as a cancel, does
        // nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            String imagePath = ImagePicker.Companion.getFilePath(data);
            if (!Helper.isStringEmpty(imagePath))
            {
                // Scaled through Helper with 1000 by 1000 bounds before the first cache file is
                // written.
                Bitmap image = Helper.getResizedBitmap(imagePath, 1000, 1000, false);
                File file = createFile(image);
                // An unreadable image or a failed write adds nothing.
                if (file == null) return;

                try
                {
                    // The picked file holds the EXIF tag; the file written above has none.
                    ExifInterface  exif = new ExifInterface(imagePath);
                    // A missing tag reads as ORIENTATION_NORMAL.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // Only the 90, 180 and 270 tags give an angle; mirrored and normal tags give
                    // 0, so the matrix stays identity and the second file is an unrotated copy.
                    int rotationAngle = exifToDegrees(orientation);

                    Matrix matrix = new Matrix();
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED)
                    {
                        matrix.preRotate(rotationAngle);
                    }

                    // the preview keeps the unrotated bitmap, only the uploaded file is rotated
                    file = createFile(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true));
                }
                catch (IOException e)
                {
                    // If reading the EXIF data throws, file stays the unrotated copy from the
                    // first write, and that copy is what gets uploaded.
                    Log.e("APC", "Failed to get Exif data", e);
                }

                files.add(file);
                bitmaps.add(image);

                showImages();
            }
        }
        else if (resultCode == ImagePicker.RESULT_ERROR)
        {
            Toast.makeText(this, ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the whole preview: stored images from defaults.gallery_portal first, then picked
     * bitmaps, each set laid out two per row in half-width cells. Each cell's delete dialog
     * captures the number it was drawn with, so every add or delete calls this again to renumber.
     */
    private void showImages()
    {
        LinearLayout images = findViewById(R.id.images);
        images.removeAllViews();

        int i = 0;
        if (defaults.gallery_portal.size() > 0)
        {
            int size = defaults.gallery_portal.size() / 2;
            // size / 2 is an integer before parsing, so subtracting 0.5 never gives 0 and a row is
            // always added: 3 images give 1 + 1 = 2 rows, filled with 2 and 1 cells.
            if (Float.parseFloat(defaults.gallery_portal.size() / 2 + "") - 0.5 != 0) size = size + 1;

            for (int x = 0; x < size; x++)
            {
                LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Cells stop once i passes the last image, so the final row may be short.
                for (int z = 0; z < 2; z++)
                {
                    if (i < defaults.gallery_portal.size())
                    {
                        LinearLayout linearLayoutItem = new LinearLayout(getApplicationContext());
                        linearLayoutItem.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

                        linearLayoutItem.setOrientation(LinearLayout.VERTICAL);

                        Gallery gallery = defaults.gallery_portal.get(i);

                        i = i + 1;
                        // i is incremented first, so the number shown is 1-based.
                        createImageItem(gallery, linearLayoutItem, i);

                        linearLayout.addView(linearLayoutItem);
                    }
                }

                images.addView(linearLayout);
            }
        }

        // Without picked photos only the stored images are shown.
        if (bitmaps.size() == 0) return;

        int size = bitmaps.size() / 2;
        // Math.round of an int changes nothing; the count works as above, bitmaps.size() / 2 + 1.
        if (Float.parseFloat(Math.round(bitmaps.size() / 2) + "") - 0.5 != 0) size = size + 1;

        // Numbering restarts, so picked photos show 1, 2, ... apart from the stored images, and
        // rank - 1 is their index in both bitmaps and files.
        i = 0;
        for (int x = 0; x < size; x++)
        {
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int z = 0; z < 2; z++)
            {
                if (i < bitmaps.size())
                {
                    LinearLayout linearLayoutItem = new LinearLayout(getApplicationContext());
                    linearLayoutItem.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

                    linearLayoutItem.setOrientation(LinearLayout.VERTICAL);

                    Bitmap bitmap = bitmaps.get(i);

                    i = i + 1;
                    createImageItem(bitmap, linearLayoutItem, i);

                    linearLayout.addView(linearLayoutItem);
                }
            }

            images.addView(linearLayout);
        }
    }

    /**
     * Preview cell for a picked photo; rank is its 1-based position in bitmaps at draw time.
     */
    private void createImageItem(Bitmap bitmap, LinearLayout linearLayout, int rank)
    {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(LAYOUT_INFLATER_SERVICE));
        View marker = inflater.inflate(R.layout.item_market_add_image, null);

        ImageView image = marker.findViewById(R.id.image);
        TextView position = marker.findViewById(R.id.position);

        image.setImageBitmap(bitmap);
        position.setText(Integer.toString(rank));

        marker.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MarketAddActivity.this);
            builder.setTitle(getString(R.string.market_delete_image_title));
            builder.setMessage(getString(R.string.market_delete_image_descr));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                // files is trimmed by index and bitmaps by identity; both hit the same entry
                // because the lists grow together and showImages renumbers after each delete.
                this.files.remove(rank - 1);
                this.bitmaps.remove(bitmap);

                showImages();
            });
            builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> dialog.cancel());
            builder.show();
        });

        linearLayout.addView(marker);
    }

    /**
     * Preview cell for an image already stored with the listing, loaded from its large URL.
     */
    private void createImageItem(Gallery gallery, LinearLayout linearLayout, int rank)
    {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(LAYOUT_INFLATER_SERVICE));
        View marker = inflater.inflate(R.layout.item_market_add_image, null);

        ImageView image = marker.findViewById(R.id.image);
        TextView position = marker.findViewById(R.id.position);

        Helper.loadImage(this, image, gallery.large);

        position.setText(Integer.toString(rank));

        marker.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MarketAddActivity.this);
            builder.setTitle(getString(R.string.market_delete_image_title));
            builder.setMessage(getString(R.string.market_delete_image_descr));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                // The server deletion is sent at once, before the listing is saved. A refused or
                // failed deletion shows an error, and the image leaves the local list either way.
                removeImage(gallery.id);

                defaults.gallery_portal.remove(gallery);

                showImages();
            });
            builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> dialog.cancel());
            builder.show();
        });

        linearLayout.addView(marker);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the "market" folder of the cache dir.
     * Returns null if the bitmap is null or the write fails.
     */
    private File createFile(Bitmap bitmap)
    {
        // Files go under the app cache dir in a "market" folder, created on first use.
        File mediaStorageDir = new File(getApplicationContext().getCacheDir(), "market");
        if (!mediaStorageDir.exists()) mediaStorageDir.mkdir();

        // Math.random in [0, 1) gives a whole number from 100 to 90000, still a double, so names
        // look like marketImage_12345.0.jpg.
        double randomNum = Math.floor(Math.random() * 89901 + 100);

        File mediaFile = new File(mediaStorageDir, "marketImage_" + randomNum + ".jpg");

        if (bitmap != null)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(mediaFile))
            {
                fos.write(byteArray);
                fos.flush();

                return mediaFile;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Validates the form and, for a new listing, requests an SMS code to the entered phone; the
     * save itself happens in send. The spinner is shown first and hidden on every early return.
     */
    public void sendSms()
    {
        marketLoading.show();

        String name = ((EditText) findViewById(R.id.market_name)).getText().toString();
        String phone = ((EditText) findViewById(R.id.market_phone)).getText().toString();
        String price = ((EditText) findViewById(R.id.market_price)).getText().toString();
        String personName = ((EditText) findViewById(R.id.market_person_name)).getText().toString();

        String password = ((EditText) findViewById(R.id.market_pass)).getText().toString();

        String content = ((EditText) findViewById(R.id.content)).getText().toString();

        // Checks run in this order and stop at the first failure, each with its own message; the
        // email field is not checked.
        if (!AppStatus.getInstance(getApplication()).isOnline())
        {
            alert(getString(R.string.report_error_connect), getString(R.string.error));
            marketLoading.hide();

            return;
        }

        if (Helper.isStringEmpty(phone))
        {
            alert(getString(R.string.motion_phone_error), getString(R.string.error));
            marketLoading.hide();

            return;
        }

        if (Helper.isStringEmpty(price))
        {
            alert(getString(R.string.market_price_error), getString(R.string.error));
            marketLoading.hide();

            return;
        }

        if (Helper.isStringEmpty(personName))
        {
            alert(getString(R.string.market_person_name_error), getString(R.string.error));
            marketLoading.hide();

            return;
        }

        // A password is required only for a new listing; edits use the stored pass.
        if (Helper.isStringEmpty(password) && defaults.id < 1)
        {
            alert(getString(R.string.market_pass_error), getString(R.string.error));
            marketLoading.hide();

            return;
        }

        if (Helper.isStringEmpty(name))
        {
            alert(getString(R.string.custom_content_title_label_error), getString(R.string.error));
            marketLoading.hide();

            return;
        }

        if (Helper.isStringEmpty(content))
        {
            alert(getString(R.string.custom_content_content_error), getString(R.string.error));
            marketLoading.hide();

            return;
        }

        // Editing skips SMS verification; send shows the spinner again itself.
        if (defaults.id > 0)
        {
            send();
        }
        else
        {
            methods.marketSendSms(phone).enqueue(new Callback<TextResponse>()
            {
                @Override
                public void onResponse(@NonNull Call<TextResponse> call, @NonNull Response<TextResponse> response)
                {
                    marketLoading.hide();

                    if (response.isSuccessful())
                    {
                        final Dialog dialog = new Dialog(MarketAddActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_set_sms_code);
                        // The typed code is stored without any check, even if empty, and send
                        // passes it to sendMarket.
                        dialog.findViewById(R.id.add).setOnClickListener(view ->
                        {
                            code = ((EditText) dialog.findViewById(R.id.sms_code)).getText().toString();

                            dialog.cancel();
                            send();
                        });
                        dialog.findViewById(R.id.cancel).setOnClickListener(view -> {
                            dialog.cancel();
                        });
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                    else
                    {
                        Helper.retroResponseError(MarketAddActivity.this, response);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TextResponse> call, @NonNull Throwable t)
                {
                    marketLoading.hide();
                    // A failed SMS request shows the error title with an empty message.
                    alert("", getString(R.string.error));
                }
            });
        }
    }

    /**
     * Reads the fields again rather than taking them from sendSms, because it also runs later from
     * the SMS dialog. Editing calls editMarket with the stored pass; creating calls sendMarket
     * with the typed password and the SMS code.
     */
    public void send()
    {
        marketLoading.show();

        String name = ((EditText) findViewById(R.id.market_name)).getText().toString();
        String phone = ((EditText) findViewById(R.id.market_phone)).getText().toString();
        String price = ((EditText) findViewById(R.id.market_price)).getText().toString();
        String personName = ((EditText) findViewById(R.id.market_person_name)).getText().toString();

        String password = ((EditText) findViewById(R.id.market_pass)).getText().toString();

        String email = ((EditText) findViewById(R.id.market_email)).getText().toString();
        String content = ((EditText) findViewById(R.id.content)).getText().toString();

        Call<ItemResponse> data;
        if (defaults.id > 0)
        {
            data = methods.editMarket(defaults.id, name, personName, email, content, phone, price, pass);
        }
        else
        {
            data = methods.sendMarket(name, personName, email, content, phone, price, password, code);
        }

        data.enqueue(new Callback<ItemResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<ItemResponse> call, @NonNull Response<ItemResponse> response)
            {
                marketLoading.hide();

                if (response.isSuccessful())
                {
                    // A successful HTTP answer can still carry result false, whose error text is
                    // shown instead.
                    if (response.body().result)
                    {
                        // Uploads start only if either id is positive. Each file goes in its own
                        // request with the id from this response, else the edited listing's id. A
                        // failed upload shows a message; the success dialog does not wait for them.
                        int id = response.body().data.id;
                        if (id > 0 || defaults.id > 0)
                        {
                            for (File file : files)
                            {
                                sendImage(id > 0 ? id : defaults.id, file);
                            }
                        }

                        // Back cannot close this dialog; only its button does, and it finishes the
                        // activity while uploads may still be running.
                        final Dialog dialog = new Dialog(MarketAddActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_alert);
                        ((TextView) dialog.findViewById(R.id.dialog_alert_title)).setText("Hotovo");
                        ((TextView) dialog.findViewById(R.id.dialog_alert_text)).setText(
                                Helper.fromHtml(MarketAddActivity.this.getString(defaults.id > 0 ? R.string.market_success_edit_message : R.string.market_success_message))
                        );
                        dialog.findViewById(R.id.dialog_alert_button).setOnClickListener(view ->
                        {
                            dialog.dismiss();
                            MarketAddActivity.this.finish();
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    else
                    {
                        alert(response.body().error, getString(R.string.error));
                    }
                }
                else
                {
                    Helper.retroResponseError(MarketAddActivity.this, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ItemResponse> call, @NonNull Throwable t)
            {
                marketLoading.hide();
                alert(getString(R.string.report_send_error), getString(R.string.error));
            }
        });
    }

    /**
     * Sends the listing id as a text part and the image as the "picture" part. A refused or failed
     * upload shows a short message, which outlasts the screen.
     */
    public void sendImage(int id, File file)
    {
        // Both parts use the multipart/form-data media type; the file part takes the cache file's
        // name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody idRequestFile = RequestBody.create(MediaType.parse("multipart/form-data"),Integer.toString(id));

        MultipartBody.Part picture = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

        methods.addMarketImage(idRequestFile, picture).enqueue(new Callback<ResponseObject>()
        {
            @Override
            public void onResponse(@NonNull Call<ResponseObject> call, @NonNull Response<ResponseObject> response)
            {
                // A non-2xx answer goes through onFailure so both cases show the same message; a
                // successful answer is not read.
                if (!response.isSuccessful()) onFailure(call, new IOException(response.message()));
            }

            @Override
            public void onFailure(@NonNull Call<ResponseObject> call, @NonNull Throwable t)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.report_send_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes a stored image at once, naming it by listing id, the stored pass and the image id;
     * non-success answers go to Helper.retroResponseError, network failures to an alert.
     */
    public void removeImage(int fileId)
    {
        methods.removeImage(defaults.id, pass, fileId).enqueue(new Callback<ResponseObject>()
        {
            @Override
            public void onResponse(@NonNull Call<ResponseObject> call, @NonNull Response<ResponseObject> response)
            {
                if (!response.isSuccessful()) Helper.retroResponseError(MarketAddActivity.this, response);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseObject> call, @NonNull Throwable t)
            {
                alert(getString(R.string.report_send_error), getString(R.string.error));
            }
        });
    }

    /**
     * Turns the EXIF orientation tag into the angle for Matrix.preRotate; flipped, transposed,
     * normal and undefined tags all give 0.
     */
    private static int exifToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }

}
