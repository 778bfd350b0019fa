/*
 * Shows the referral page of the web dashboard in a WebView and signs in by POSTing the stored
 * user id and token to the mobile access endpoint. onCreate takes the title from the launching
 * intent and reports the screen to analytics, with the caller's source when one is given. It then
 * configures the WebView, clears cookies and posts the encoded body held in postBytes. The
 * WebViewClient remembers each page start in login_url and posts the body once more when a
 * navigation follows the mobile login page on the dashboard host. The progress overlay follows
 * load progress, and the back marker URL closes the activity.
 */
package com.sytavo.cscswlaundry.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.ui.BaseActivity;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.segment.analytics.Properties;

import java.io.UnsupportedEncodingException;

public class ReferNeighborActivity extends BaseActivity {
    /**
     * Last started page URL, compared with the mobile login path when deciding whether to re-post
     * the credentials.
     */
    private String login_url = "";
    private String targetUrl = "";
    private WebView wv;
    private RelativeLayout progress_bar;
    byte[] postBytes;
    private String TAG = "ReferNeighborActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFrame(R.layout.activity_refill);
        // The title comes from the caller's "title" extra, and the analytics screen name below is
        // derived from it.
        mTitle.setText(getIntent().getStringExtra("title"));
        if (getIntent().hasExtra("ScreenSource")) {
            // For example, a ScreenSource extra of "menu" sends the screen event with the property
            // source = "menu"; without the extra the event carries no properties.
            AnalyticsUtil.screen(this, mTitle.getText().toString().toLowerCase(), new Properties().putValue("source", getIntent().getStringExtra("ScreenSource")));
        } else {
            AnalyticsUtil.screen(this, mTitle.getText().toString().toLowerCase(), null);
        }
        mNavigationView.getMenu().findItem(R.id.nav_refer).setChecked(true);

        wv = findViewById(R.id.webView1);

        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        final WebSettings settings = wv.getSettings();

        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // No caching, so each visit fetches the current referral page from the server.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets this https page load some http content that the strictest mixed-content setting
            // would refuse.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Removes any earlier dashboard cookies, so the page signs in only with the id and token
        // posted below.
        CookieManager.getInstance().removeAllCookie();
        targetUrl = AppConfig.WASHBOARD_URL + "/tenant/referral";
        // User id and token are URL-encoded. url names the referral page the server should open
        // after sign-in.
        String postData = "user_id=" + Uri.encode(AppConfig.USER_ID)
                + "&token=" + Uri.encode(AppConfig.USER_TOKEN)
                + "&url=" + targetUrl;
        mTitle.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);

        // The WebViewClient below reads postBytes as well, and it is set to null after its one
        // re-post.
        postBytes = null;

        try {
            // UTF-8 must be supported on every Java platform, so the catch is not expected to be
            // reached; if it were, postBytes would stay null.
            postBytes = postData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The post is asynchronous, so the client assigned next already receives this load's
        // callbacks.
        wv.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", postBytes);
        LogUtils.i(TAG, "onCreate:refer url==" + AppConfig.WASHBOARD_URL + "/auth/mobile_access");
        wv.setWebViewClient(new WebViewClient() {
            // Returns true in both branches, so the app performs every link navigation itself
            // rather than letting the WebView follow it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG,"shouldOverrideUrlLoading: url==" + url);
                // After the login page, post the credentials once more to the next url
                if (login_url.endsWith("auth/mobile_login") && isWashboardHost(url)) {
                    // For example, if the page that last started was the dashboard's
                    // auth/mobile_login and the next URL is the dashboard's tenant/referral, that
                    // URL is POSTed with the same id and token body. A URL on any other host goes
                    // to the GET branch.
                    view.postUrl(url, postBytes);

                    login_url = "";
                    postBytes = null;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Also fires for redirects, so login_url tracks the page actually being loaded.
                login_url = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A URL ending in this fragment is the dashboard's request to leave, so the
                // activity finishes.
                if (url.endsWith("#back_to_Kiosoft")) {
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // When a network is available a generic load-failed dialog is shown; otherwise the
                // connection error dialog is used.
                if (isNetworkAvailable()) {
                    CommonDialog.openSingleDialog(ReferNeighborActivity.this, getResources().getString(R.string.err_load_failed), getResources().getString(R.string.err_msg_try_again));
                } else {
                    CommonDialog.openSingleDialog(ReferNeighborActivity.this, getResources().getString(R.string.err_refill_title), getResources().getString(R.string.err_refill_msg));
                }
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the overlay is hidden and the title shows a loading-complete text; below
                // 100 the overlay is shown and the title shows a loading text.
                if (newProgress == 100) {
                    setTitle("加载完成");
                    if (progress_bar.getVisibility() != View.GONE) {
                        progress_bar.setVisibility(View.GONE);
                    }
                } else {
                    if (progress_bar.getVisibility() != View.VISIBLE) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                    setTitle("加载中.......");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the referral page, back opens MainActivityV2 and closes this activity, and the event
        // still goes on to super. On other pages it only steps back in history.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            if (wv.getUrl() != null && wv.getUrl().endsWith("tenant/referral")) {
                startActivity(new Intent(ReferNeighborActivity.this, MainActivityV2.class));
                finish();
            } else {
                wv.goBack();
                // Consuming the key here keeps super from also acting on the back press.
                return true;
            }
        }
        // Also reached when the WebView has no history or the key is not back.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Two URLs match when their hosts are equal ignoring case, whatever their scheme or path. A
     * null URL or a URL without a host, such as about:blank, never matches.
     */
    private static boolean isWashboardHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(AppConfig.WASHBOARD_URL).getHost();
        return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
    }
}
