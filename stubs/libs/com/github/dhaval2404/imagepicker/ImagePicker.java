/*
 * Stand-in for ImagePicker (com.github.dhaval2404:imagepicker), which no registry here serves.
 * start() asks the system for an image file with a GET_CONTENT intent; the result comes back to
 * the activity's onActivityResult, where getFilePath reads the file's path from the returned
 * file: uri.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ImagePicker {

    public static final int REQUEST_CODE = 2404;
    public static final int RESULT_ERROR = 64;
    public static final String EXTRA_ERROR = "extra.error";

    public static class Companion {

        public static Builder with(Activity activity) {
            return new Builder(activity);
        }

        /**
         * The path of the picked file, or null when the result holds no file: uri.
         */
        public static String getFilePath(Intent data) {
            Uri uri = data == null ? null : data.getData();
            return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
        }

        public static String getError(Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            return error != null ? error : "Obrázok sa nepodarilo vybrať";
        }
    }

    /**
     * Crop, compression and size limits are accepted and left to the app, which resizes the
     * picked image itself.
     */
    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop(float x, float y) {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public void start() {
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE);
        }
    }
}
