package com.sytavo.cscswlaundry.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.CardResponse;

/**
 * Registered as cardSuccessful_JS on the card page. Once the server has stored a card, the page
 * calls cardSuccessful_JS.cardSuccessful(last4, brand), brand being "VISA", "MASTERCARD",
 * "DISCOVER" or "AMERICAN E". The card is kept as the user's card and the page's screen closes
 * with result 101.
 */
public class MyJavascriptInterface {
    private final Activity activity;

    public MyJavascriptInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void cardSuccessful(final String last4, final String brand) {
        activity.runOnUiThread(() -> {
            AppConfig.CARD_NO = last4;
            AppConfig.CARD_TYPE = brand;
            AppConfig.BIND_CARD = "1";
            ConfigManager.saveUserInfo();
            Intent intent = new Intent();
            intent.putExtra("cardResponse", new CardResponse());
            activity.setResult(101, intent);
            activity.finish();
        });
    }
}
