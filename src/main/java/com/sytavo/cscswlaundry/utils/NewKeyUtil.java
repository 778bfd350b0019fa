/*
 * Asks WbApiModule for a new API key and reports the outcome through keyResponse. Only an HTTP 200
 * stores the key in AppConfig.WASHBOARD_KEY and saves it through ConfigManager before onSuccess,
 * so a retry made from onSuccess already uses the new key. Any other status, or a network failure,
 * calls onFail and leaves the old key in place.
 */
package com.sytavo.cscswlaundry.utils;

import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.WashboardKeyResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Renews the server API key after a 403, then lets the caller retry.
 */
public class NewKeyUtil {

    public interface keyResponse {
        void onSuccess();

        void onFail();
    }

    public static void getNewKey(final keyResponse listener) {
        WbApiModule.getNewApiKey(new Callback<WashboardKeyResponse>() {
            @Override
            public void onResponse(Call<WashboardKeyResponse> call, Response<WashboardKeyResponse> response) {
                if (response.code() == 200) {
                    AppConfig.WASHBOARD_KEY = response.body().getApi_key();
                    ConfigManager.saveWashboardConfig();
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }

            @Override
            public void onFailure(Call<WashboardKeyResponse> call, Throwable t) {
                listener.onFail();
            }
        });
    }
}
