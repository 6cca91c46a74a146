package appfor.city.classes.api;

import androidx.annotation.NonNull;

import appfor.city.classes.objects.response.ResponseObject;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Turns Retrofit callbacks into onSuccess(body) or onFailure(code, message).
 */
public abstract class CustomCallback<T> implements Callback<T> {

    public abstract void onSuccess(T response);

    public abstract void onFailure(int code, String message);

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {

        if (response.isSuccessful()) {

            onSuccess(response.body());

        } else  {

            int code = response.code();
            // isSuccessful already covers every 2xx code, so only 301 can pass here. In that case
            // Retrofit's body() is null, because a non-2xx body sits in errorBody.
            if (code == 200 || code == 301) {
                onSuccess(response.body());
            } else {

                String msg = "";

                Boolean cache = false;
                Boolean alert = false;

                ResponseObject error_object = null;
                // The error body is parsed as a ResponseObject, and its error text becomes the
                // failure message.
                Converter<ResponseBody, ResponseObject> errorConverter = ServiceGenerator.generate("https://backend.example/api/", null, cache, alert).responseBodyConverter(ResponseObject.class, new Annotation[0]);
                try {
                    if(response.errorBody() != null) {
                        error_object = errorConverter.convert(response.errorBody());
                    }

                    if(error_object != null) {
                        onFailure(code, error_object.error);
                    } else {
                        // X11 means there was no error body to parse. X12 below means parsing
                        // threw.
                        msg += "Všeobecná chyba API spojenia (KÓD X11) - " + response.message();
                        onFailure(code, msg);
                    }

                } catch (IOException e) {
                    msg += "Všeobecná chyba API spojenia (KÓD X12) - " + response.message();
                    onFailure(code, msg);
                }

            }

        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A transport failure with no HTTP response is reported as code 0 with an "X01 - " prefix.
        onFailure(0,"X01 - " + t.getMessage());
    }

}
