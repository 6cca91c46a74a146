/*
 * Lets the user compose a motion (title, name, phone, email, text), optionally attach one photo
 * and the device location, and submit it after SMS verification. The photo comes from ImagePicker;
 * onActivityResult resizes it, rotates it by the EXIF orientation of the picked file and writes it
 * as JPEG to a fixed cache file held in the file field. The send button runs sendSms, which
 * validates the form and asks the server to text a code to the given phone. Confirming that code
 * in a dialog calls send, which builds multipart parts from the form and posts them with the code
 * and the photo, if any. A successful post shows a confirmation dialog that closes the screen.
 */
package appfor.city.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import appfor.city.classes.AppStatus;
import appfor.city.classes.GPSTracker;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.demo.R;

import com.github.dhaval2404.imagepicker.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MotionAddActivity extends BaseActivity {

    Item data = new Item();
    public ProgressDialog motionLoading;
    /**
     * Null until a photo is written; send attaches it only when non-null, and each new pick
     * replaces the same cache file.
     */
    File file = null;
    /**
     * Set by the code dialog just before send runs, and posted with the motion.
     */
    String code = "";

    /**
     * Its checked state is read in send to decide whether location is attached; ticking it asks
     * for location permission.
     */
    CheckBox coordinates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_add);
        setColors();
        setLoading();

        data = gson.fromJson(getIntent().getStringExtra("data"), Item.class);

        motionLoading = new ProgressDialog(this);
        motionLoading.setIndeterminate(true);
        motionLoading.setCancelable(false);
        motionLoading.setMessage(getString(R.string.loading_data_text));

        findViewById(R.id.send).setOnClickListener(view -> sendSms());

        if (Helper.isStringEmpty(partner.texts.prefix_motion_t_add_desc_1)) {
            findViewById(R.id.motion_description).setVisibility(View.GONE);
        } else {
            findViewById(R.id.motion_description).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.motion_description)).setText(partner.texts.prefix_motion_t_add_desc_1);
        }

        setTouchListener(findViewById(R.id.add_photo_from_camera));
        // The picker crops to a 16:9 ratio and caps the result at 1080x1080 pixels; the chosen
        // image comes back through onActivityResult.
        findViewById(R.id.add_photo_from_camera).setOnClickListener(v -> ImagePicker.Companion.with(MotionAddActivity.this)
                .crop(16f, 9f)
                .compress(1024)
                .maxResultSize(1080, 1080)
                .start());

        coordinates = findViewById(R.id.coordinates);
        // Permission is requested with code 10 only when not yet granted; send later reads the box
        // and lets GPSTracker.canGetLocation decide whether coordinates are actually sent.
        coordinates.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String img = ImagePicker.Companion.getFilePath(data);
            ImageView imageView = findViewById(R.id.image);
            if (!Helper.isStringEmpty(img)) {
                // The picked image is scaled to fit within 1000x1000 before it is written and
                // uploaded.
                Bitmap bitmap = Helper.getResizedBitmap(img, 1000, 1000, false);


                // This first write confirms the bitmap could be decoded and stored; the rotated
                // copy later overwrites the same file.
                file = createFile(bitmap);
                // An unreadable image or a failed write attaches no photo.
                if (file == null) {
                    imageView.setVisibility(View.GONE);
                    return;
                }

                try {
                    // The picked file holds the EXIF tag; the file written above has none.
                    ExifInterface exif = new ExifInterface(img);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int angle = exifToDegrees(orientation);
                    Matrix matrix = new Matrix();
                    // exifToDegrees gives 0 for normal or unknown tags, so only rotation tags turn
                    // the image; for ORIENTATION_ROTATE_90 a 1000x750 bitmap becomes 750x1000.
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                        matrix.preRotate(angle);
                    }
                    // Builds the rotated bitmap with filtering on, so the turned pixels are
                    // smoothed.
                    Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    file = createFile(b);
                    imageView.setImageBitmap(b);
                    findViewById(R.id.image).setVisibility(View.VISIBLE);

                } catch (IOException e) {
                    // If the EXIF read fails, the unrotated file from the first write stays in
                    // file and is still sent, but no preview is shown.
                    Log.e("APC", "Failed to get Exif data", e);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // An error result shows the picker's message; a cancelled pick changes nothing and
            // keeps any earlier photo.
            Toast.makeText(MotionAddActivity.this, ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Maps the three pure rotation tags to 90, 180 or 270 degrees; every other tag, including
     * mirrored ones, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory, then writes it to one fixed file in a
     * cache subfolder, so each call replaces the previous photo. Returns null for a null bitmap or
     * when the write fails.
     */
    private File createFile(Bitmap bitmap) {
        File mediaStorageDir = new File(getApplicationContext().getCacheDir(), "podnet_pre_starostu");

        // Create a storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed mkdir surfaces as an IOException in the write below, which makes the method
            // return null.
            mediaStorageDir.mkdir();
        }
        // Create a media file name
        File mediaFile = new File(mediaStorageDir, "csImage.jpg");

        if (bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] bitmapdata = bytes.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                fos.write(bitmapdata);
                fos.flush();
                return mediaFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Checks run in order: online, phone, title, content, and the first failure alerts and stops;
     * name and email are optional. The loader is shown first and hidden on every path, and on
     * success a dialog collects the SMS code and calls send.
     */
    public void sendSms() {
        motionLoading.show();

        String title = ((EditText) findViewById(R.id.motion_title)).getText().toString();
        String phone = ((EditText) findViewById(R.id.motion_phone)).getText().toString();
        String content = ((EditText) findViewById(R.id.content)).getText().toString();

        if (!AppStatus.getInstance(getApplication()).isOnline()) {
            alert(getString(R.string.report_error_connect), getString(R.string.error));
            motionLoading.hide();
        } else if (Helper.isStringEmpty(phone)) {
            alert(getString(R.string.motion_phone_error), getString(R.string.error));
            motionLoading.hide();
        } else if (Helper.isStringEmpty(title)) {
            alert(getString(R.string.custom_content_title_label_error), getString(R.string.error));
            motionLoading.hide();
        } else if (Helper.isStringEmpty(content)) {
            alert(getString(R.string.custom_content_content_error), getString(R.string.error));
            motionLoading.hide();
        } else {
            methods.sendSmsCode(phone).enqueue(new Callback<TextResponse>() {
                @Override
                public void onResponse(@NonNull Call<TextResponse> call, @NonNull Response<TextResponse> response) {
                    motionLoading.hide();
                    if (response.isSuccessful()) {
                        final Dialog dialog = new Dialog(MotionAddActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_set_sms_code);

                        dialog.findViewById(R.id.add).setOnClickListener(view -> {
                            // Stored in the field because send reads code from there rather than
                            // taking it as an argument.
                            code = ((EditText) dialog.findViewById(R.id.sms_code)).getText().toString();

                            dialog.cancel();
                            send();

                        });

                        dialog.findViewById(R.id.cancel).setOnClickListener(view -> dialog.cancel());
                        dialog.setCancelable(true);

                        dialog.show();

                    } else {
                        Helper.retroResponseError(MotionAddActivity.this, response);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TextResponse> call, @NonNull Throwable t) {
                    motionLoading.hide();
                    alert("", getString(R.string.error));
                }
            });
        }
    }

    /**
     * Rereads every form field at send time and wraps each as a multipart/form-data text part.
     * Latitude and longitude start as empty strings, so the request always has every argument even
     * without location.
     */
    public void send() {
        motionLoading.show();
        String title = ((EditText) findViewById(R.id.motion_title)).getText().toString();
        String name = ((EditText) findViewById(R.id.motion_name)).getText().toString();
        String phone = ((EditText) findViewById(R.id.motion_phone)).getText().toString();
        String email = ((EditText) findViewById(R.id.motion_email)).getText().toString();
        String content = ((EditText) findViewById(R.id.content)).getText().toString();

        RequestBody lat = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody lon = RequestBody.create(MediaType.parse("multipart/form-data"), "");


        // Coordinates replace the empty parts only when the box is ticked and GPSTracker reports a
        // location is available.
        if (coordinates.isChecked()) {
            GPSTracker gpsTracker = new GPSTracker(this);
            if (gpsTracker.canGetLocation()) {
                // Double.toString gives the plain decimal form, for example "48.1486".
                lat = RequestBody.create(MediaType.parse("multipart/form-data"), Double.toString(gpsTracker.getLatitude()));
                lon = RequestBody.create(MediaType.parse("multipart/form-data"), Double.toString(gpsTracker.getLongitude()));
            }
        }


        RequestBody titleRequest = RequestBody.create(MediaType.parse("multipart/form-data"), title);
        RequestBody contentRequest = RequestBody.create(MediaType.parse("multipart/form-data"), content);
        RequestBody phoneRequest = RequestBody.create(MediaType.parse("multipart/form-data"), phone);
        RequestBody nameRequest = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        RequestBody emailRequest = RequestBody.create(MediaType.parse("multipart/form-data"), email);
        RequestBody codeRequest = RequestBody.create(MediaType.parse("multipart/form-data"), code);

        Call<ResponseObject> send;

        // With a photo, it goes in a part named "picture" that carries the file name csImage.jpg;
        // without one, null is passed in its place.
        if (file != null) {
            RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), mFile);
            send = methods.sendMotions(titleRequest, nameRequest, emailRequest, contentRequest, phoneRequest, lat, lon, codeRequest, body);
        } else {
            send = methods.sendMotions(titleRequest, nameRequest, emailRequest, contentRequest, phoneRequest, lat, lon, codeRequest, null);
        }

        send.enqueue(new Callback<ResponseObject>() {
            @Override
            public void onResponse(@NonNull Call<ResponseObject> call, @NonNull Response<ResponseObject> response) {
                motionLoading.hide();
                if (response.isSuccessful()) {
                    // A true result shows a non-cancelable dialog whose button closes both it and
                    // the activity; a false result shows the server's error text.
                    if (response.body().result) {
                        final Dialog dialog = new Dialog(MotionAddActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_alert);
                        ((TextView) dialog.findViewById(R.id.dialog_alert_title)).setText("Hotovo");
                        ((TextView) dialog.findViewById(R.id.dialog_alert_text)).setText(Helper.fromHtml(getString(R.string.report_send_success)));
                        dialog.findViewById(R.id.dialog_alert_button).setOnClickListener(view -> {
                            dialog.dismiss();
                            finish();
                        });

                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        alert(response.body().error, getString(R.string.error));
                    }
                } else {
                    Helper.retroResponseError(MotionAddActivity.this, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseObject> call, @NonNull Throwable t) {
                motionLoading.hide();
                // A network failure shows the send-error message; the form stays filled so the
                // user can try again.
                alert(getString(R.string.report_send_error), getString(R.string.error));
            }
        });

    }


}
