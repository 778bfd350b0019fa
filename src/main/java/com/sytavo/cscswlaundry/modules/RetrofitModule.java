/*
 * Builds the Retrofit client used for the server API. It has an OkHttp client whose interceptor
 * stamps each outgoing request with the current API key and user token, a Gson converter for
 * replies, and an executor that hands callbacks to the main looper. WbApiModule calls it each time
 * initRetrofit runs.
 */
package com.sytavo.cscswlaundry.modules;

import android.os.Handler;
import android.os.Looper;

import com.sytavo.cscswlaundry.config.AppConfig;

import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitModule {

    /**
     * Every call but getNewApiKey carries the current API key and user token, unless the method
     * passes them itself. Callbacks run on the main thread.
     */
    public static Retrofit getRetrofitModule(String baseUrl) {
        // The lambda reads AppConfig when each request is sent, so a key or token stored after the
        // client is built reaches later requests without rebuilding the client.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // A request that already names an Api-Key keeps its own headers untouched, and the
            // key-fetching call goes out without either header.
            if (request.header("Api-Key") != null || request.url().encodedPath().endsWith("/getNewApiKey")) {
                return chain.proceed(request);
            }
            // Objects.toString turns a null key or token into an empty header value, because
            // OkHttp's header() rejects a null value.
            return chain.proceed(request.newBuilder()
                    .header("Api-Key", Objects.toString(AppConfig.WASHBOARD_KEY, ""))
                    .header("User-Token", Objects.toString(AppConfig.USER_TOKEN, ""))
                    .build());
        }).build();
        // Retrofit rejects a base URL whose path does not end in a slash, so one is added: a base
        // ending in /api becomes /api/.
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
