/*
 * Screen that hosts a web page for adding or editing a credit card. onCreate logs an analytics
 * screen and a card event, chosen by whether a card number is stored and by the caller's "source"
 * extra. It then enables JavaScript in a WebView, adds a bridge object, clears cookies and posts
 * the user's id and token to the mobile_access endpoint on WASHBOARD_URL, with a url parameter
 * pointing at the /usbind path. A WebViewClient keeps http and https navigation inside the view
 * and counts finished page loads; that count hides the progress overlay and decides whether back
 * may close the screen.
 */
package com.sytavo.cscswlaundry.ui.addfuns;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.ui.NewBaseAcivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.MyJavascriptInterface;
import com.sytavo.cscswlaundry.utils.Utils;

public class AddBandCardActivity extends NewBaseAcivity {

    @BindView(R.id.addC_webView)
    WebView addCWebView;
    @BindView(R.id.progress_bar)
    RelativeLayout progressBar;

    /**
     * Caller tag from the "source" extra, compared with "myaccount", "addfund" and "autorefill" in
     * onCreate and finish.
     */
    String source = "";

    private String TAG = "AddBandCardActivity";

    /**
     * Number of onPageFinished callbacks since creation; it drives the progress overlay and back
     * handling.
     */
    int urlNum = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_band_card);
        ButterKnife.bind(this);
        setTitleWithLeft("Back", "Credit Card");
        tv_leftText.setContentDescription("Back button");
        source = getIntent().getStringExtra("source");

        // An empty stored card number selects the add flow (events 1 to 3 by source), otherwise
        // the edit flow (events 4 to 6); any other source logs only the screen.
        if (TextUtils.isEmpty(AppConfig.CARD_NO)) {
            AnalyticsUtil.screen(AddBandCardActivity.this, "add credit card", null);

            if (source.equals("myaccount")) {
                AnalyticsUtil.creditCard(this, 1);
            } else if (source.equals("addfund")) {
                AnalyticsUtil.creditCard(this, 2);
            } else if (source.equals("autorefill")) {
                AnalyticsUtil.creditCard(this, 3);
            }


        } else {
            AnalyticsUtil.screen(AddBandCardActivity.this, "edit credit card", null);

            if (source.equals("myaccount")) {
                AnalyticsUtil.creditCard(this, 4);
            } else if (source.equals("addfund")) {
                AnalyticsUtil.creditCard(this, 5);
            } else if (source.equals("autorefill")) {
                AnalyticsUtil.creditCard(this, 6);
            }

        }

        addCWebView.setScrollBarStyle(0);

        WebSettings webSettings = addCWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        // File access is turned off, and LOAD_NO_CACHE below makes each open fetch the pages
        // fresh.
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, mixed content follows compatibility mode.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //js交互接口
        addCWebView.addJavascriptInterface(new MyJavascriptInterface(this), "cardSuccessful_JS");

        // Cookies are cleared before the post, so the session starts only from the credentials
        // sent below.
        CookieManager.getInstance().removeAllCookie();

        // The id and token are URL-encoded; the url value is the WASHBOARD_URL base plus /usbind.
        String postData = "user_id=" + Uri.encode(AppConfig.USER_ID) + "&token=" + Uri.encode(AppConfig.USER_TOKEN) + "&url=" + AppConfig.WASHBOARD_URL + "/usbind";

        // Sent as a form POST body to the mobile_access path.
        addCWebView.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", postData.getBytes());


        progressBar.setVisibility(View.VISIBLE);
        addCWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                if (!isWebUrl(url)) {
                    // Returning true without loading cancels non-http(s) links, including a null
                    // URL, so they open nowhere.
                    return true;
                }
                progressBar.setVisibility(View.VISIBLE);
                // Web links load inside this view with the overlay showing.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //设定加载开始的操作
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //设定加载结束的操作
                super.onPageFinished(view, url);

                // Counts each finished load; the overlay is hidden only on the second and fourth,
                // so it stays up after the first and third.
                urlNum++;

                LogUtils.e(TAG, "onPageFinished: " + urlNum + url);

                if (urlNum == 2 || urlNum == 4) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The dialog appears only when the device is offline; other load errors are left
                // to the page.
                if (!Utils.isNetworkAvailable(AddBandCardActivity.this)) {
                    CommonDialog.openSingleDialog(AddBandCardActivity.this, "No Internet Connection", "Make sure your device is connected to the internet");
                }
            }
        });

    }

    /**
     * Accepts only http and https, case-insensitively; a URL with no scheme gives a null scheme
     * and is rejected.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    @Override
    public void onBackPressed() {

        LogUtils.w(TAG, "wv.getUrl()=" + addCWebView.getUrl());

        // Back closes the screen only while fewer than three loads have finished; after that the
        // press is ignored and the web page stays.
        if (urlNum < 3) {
            finish();
        }
    }

    @Override
    public void finish() {

        // Leaving the add-funds flow without a stored card logs a payment-change event; this runs
        // on every finish, including back and the title's Back text.
        if (source.equals("addfund")) {
            if (TextUtils.isEmpty(AppConfig.CARD_NO)) {
                AnalyticsUtil.changePayment(AddBandCardActivity.this, 2, null);
            }
        }

        super.finish();
    }
}
