/*
 * Shows the request-refund page in a WebView after signing in with the stored user id and token,
 * POSTed to the dashboard's mobile access endpoint together with a return URL built from
 * VALUE_URL. The WebViewClient loads every link with a GET and shows the progress overlay on each
 * page start. It hides the overlay when a URL ending in request_refund finishes or when the chrome
 * client reports progress 100. A URL ending in the back marker replaces this activity with
 * MainActivityV2. A back press closes the activity on the refund page and otherwise steps back
 * through WebView history.
 */
package com.sytavo.cscswlaundry.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.ui.BaseActivity;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Utils;

import java.io.UnsupportedEncodingException;

public class RefundActivity extends BaseActivity {
    LinearLayout btn_back;
    private WebView wv;
    private RelativeLayout progress_bar;
    /**
     * Set to this activity in onCreate; the error handler and onStart use this field.
     */
    Context mContext;
    Activity mActivity;
    private String login_url = "";
    private String TAG = "RefundActivity";
    byte[] postBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refund);
        mNavigationView.getMenu().findItem(R.id.nav_refund).setChecked(true);
        // Fixed title, which onStart also uses as the analytics screen name.
        mTitle.setText("Request Refund");
        mContext = this;
        mActivity = this;
        wv = findViewById(R.id.webView2);

        progress_bar = findViewById(R.id.progress_bar);

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        // With a wide viewport, the page's own viewport meta tag sets the layout width.
        settings.setUseWideViewPort(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings sets = wv.getSettings();
        sets.setAllowFileAccess(true);
        sets.setBuiltInZoomControls(true);
        sets.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sets.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        CookieManager.getInstance().removeAllCookie(); // 移除本地Cookies
        String postData = "login=" + AppConfig.USER_NAME + "&password=" + AppConfig.PWD;

        postBytes = null;

        try {
            postBytes = postData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The url value tells the server to open VALUE_URL's tenant/request_refund page after
        // sign-in.
        String postData2 = "user_id=" + Uri.encode(AppConfig.USER_ID) + "&token=" + Uri.encode(AppConfig.USER_TOKEN) + "&url=" + AppConfig.VALUE_URL + "/tenant/request_refund";
        wv.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", postData2.getBytes());

        wv.setWebViewClient(new WebViewClient() {
            // Shows the overlay before the GET, because this activity never re-posts credentials
            // on later navigations.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progress_bar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress_bar.setVisibility(View.VISIBLE);
                login_url = url;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.e(TAG,"url: "+url);
                // finish() only schedules the close, so MainActivityV2 is still started from this
                // activity on the next line.
                if (url.endsWith("#back_to_Kiosoft")) {
                    RefundActivity.this.finish();
                    Intent intent=new Intent(RefundActivity.this, MainActivityV2.class);
                    startActivity(intent);
                }
                // Hides the overlay as soon as the refund page itself finishes, even if progress
                // has not been reported as 100.
                if (url.endsWith("request_refund")) {
                    progress_bar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A dialog appears only when no network is available; other load errors show
                // nothing.
                if (!Utils.isNetworkAvailable(mContext)) {
                    CommonDialog.openSingleDialog(RefundActivity.this, getResources().getString(R.string.err_refill_title),getResources().getString(R.string.err_refill_msg));
                }
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progress_bar.setVisibility(View.GONE);
                } else {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    public void onBackPressed() {
        // On the refund page, back closes the activity even if the WebView has history; on other
        // pages it steps back when history exists.
        if (wv.getUrl() != null && wv.getUrl().endsWith("request_refund")) {
            finish();
        } else if (wv.canGoBack()) {
            wv.goBack();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen as "request refund", the lower-cased title set in onCreate.
        AnalyticsUtil.screen(mContext, mTitle.getText().toString().toLowerCase(), null);
    }
}
