/*
 * Base Retrofit callback that reduces Retrofit's two outcomes to onSuccess with the body, or
 * onFailure with an integer code and a message. Subclasses implement only those two abstract
 * methods. A successful response, or a 200 or 301 code, goes to onSuccess. Any other HTTP status
 * is decoded from its error body as a ResponseObject when possible. A throwable raised without any
 * response reaches onFailure with code 0.
 */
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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class CustomCallback<T> implements Callback<T> {

    public abstract void onSuccess(T response);

    public abstract void onFailure(int code, String message);

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {

        if (response.isSuccessful()) {

            onSuccess(response.body());

        } else  {

            int code = response.code();
            // Codes 200 and 301 are handed to onSuccess with whatever body Retrofit holds.
            if (code == 200 || code == 301) {
                onSuccess(response.body());
            } else {

                String msg = "";

                ResponseObject error_object = null;
                // The error body is parsed as a ResponseObject, and its error text becomes the
                // failure message. The converter comes from a plain Retrofit, as
                // ServiceGenerator.generate would reset the headers of every client.
                Converter<ResponseBody, ResponseObject> errorConverter = new Retrofit.Builder().baseUrl("https://backend.example/api/").addConverterFactory(GsonConverterFactory.create()).build().responseBodyConverter(ResponseObject.class, new Annotation[0]);
                try {
                    // Conversion is tried only when an error body exists and its length is not 0;
                    // an unknown length, reported as -1, still attempts it.
                    if(response.errorBody() != null && response.errorBody().contentLength() != 0) {
                        error_object = errorConverter.convert(response.errorBody());
                    }

                    // A parsed object supplies its error field as the message; no usable body
                    // gives a fixed message tagged X11 followed by the HTTP reason phrase.
                    if(error_object != null) {
                        onFailure(code, error_object.error);
                    } else {
                        msg += "Všeobecná chyba API spojenia (KÓD X11) - " + response.message();
                        onFailure(code, msg);
                    }

                } catch (IOException e) {
                    // A body that cannot be read gives the X12 message instead; every failure here
                    // keeps the HTTP code.
                    msg += "Všeobecná chyba API spojenia (KÓD X12) - " + response.message();
                    onFailure(code, msg);
                }

            }

        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Code 0 marks that no HTTP response came back; the message is the throwable's text
        // prefixed with X01.
        onFailure(0,"X01 - " + t.getMessage());
    }

}
