/*
 * Shows the account profile page of the web dashboard in a WebView and signs in by POSTing the
 * stored user id and token to the dashboard's mobile access endpoint. onCreate configures the
 * WebView, clears cookies, encodes the form body once into postBytes and posts it. The
 * WebViewClient records each started URL in login_url. When a navigation follows the mobile login
 * page and stays on the dashboard host, it posts the same body again and clears both fields. The
 * chrome client shows the progress overlay until loading reaches 100. A URL ending in the back
 * marker, or a back press on the profile page, closes the activity.
 */
package com.sytavo.cscswlaundry.ui.home;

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
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;

import java.io.UnsupportedEncodingException;

public class MyAccountWebActivity extends BaseActivity {
    private WebView wv;
    private RelativeLayout progress_bar;
    /**
     * URL of the page that most recently started loading; shouldOverrideUrlLoading reads it to
     * tell whether the navigation comes from the mobile login page.
     */
    private String login_url = "";
    private String targetUrl = "";
    byte[] postBytes;
    private String TAG = "MyAccountWebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refill);
        mTitle.setText(getText(R.string.navi_myaccount));
        mNavigationView.getMenu().findItem(R.id.nav_my_account).setChecked(true);
        toolbar.setVisibility(View.GONE);

        wv = findViewById(R.id.webView1);

        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        final WebSettings sets = wv.getSettings();
        sets.setAllowFileAccess(true);
        sets.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE sends every load to the network, so the profile is never shown from a
        // stale cached copy.
        sets.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, such as images,
            // that the strictest mode would block.
            sets.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Clearing cookies keeps an earlier dashboard session out of this sign-in, so only the id
        // and token posted below identify the user.
        CookieManager.getInstance().removeAllCookie();
        targetUrl = AppConfig.WASHBOARD_URL +"/tenant/profile";
        // User id and token are URL-encoded. url tells the server which page to open after
        // sign-in.
        String postData = "user_id=" + Uri.encode(AppConfig.USER_ID)
                + "&token=" + Uri.encode(AppConfig.USER_TOKEN)
                + "&url=" + targetUrl;
        mTitle.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);

        // The WebViewClient below reads postBytes as well. It is set to null after its one re-post.
        postBytes = null;

        try {
            // UTF-8 is a charset that every Java platform must support, so the catch is not
            // expected to run; if it did, postBytes would stay null.
            postBytes = postData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The load runs asynchronously, so the client set just below is in place before any of its
        // callbacks fire.
        wv.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", postBytes);
        LogUtils.i(TAG, "onCreate:refer url==" + AppConfig.WASHBOARD_URL + "/auth/mobile_access");
        wv.setWebViewClient(new WebViewClient(){
            // Returning true means the WebView does not load the URL itself, so every link
            // navigation is loaded from here, either by a POST or by a plain GET.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG,"shouldOverrideUrlLoading: url==" + url);
                // After the login page, post the credentials once more to the next url
                if (login_url.endsWith("auth/mobile_login") && isWashboardHost(url)) {
                    // For example, when login_url is the dashboard's auth/mobile_login page and
                    // the next link points to the dashboard's tenant/profile, that URL is loaded
                    // by a POST with the credentials instead of a GET. isWashboardHost keeps this
                    // re-post to the dashboard's own host.
                    view.postUrl(url, postBytes);
                    // Clearing both fields means a later navigation cannot match the login check
                    // through the old login_url value.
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
                // Runs for redirects too, so login_url always holds the latest page start and not
                // only the link that was tapped.
                login_url = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dashboard asks the app to close by navigating to a URL ending in this
                // fragment, so the activity finishes instead of showing that page.
                if (url.endsWith("#back_to_Kiosoft")) {
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // When the network is up, the dialog reports a load failure and asks the user to
                // try again; without a network it shows the connection error strings.
                if (isNetworkAvailable()) {
                    CommonDialog.openSingleDialog(MyAccountWebActivity.this, getResources().getString(R.string.err_load_failed), getResources().getString(R.string.err_msg_try_again));
                } else {
                    CommonDialog.openSingleDialog(MyAccountWebActivity.this, getResources().getString(R.string.err_refill_title), getResources().getString(R.string.err_refill_msg));
                }
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the overlay is hidden and the title is set to a loading-complete text;
                // any lower value shows the overlay again, so it stays visible across redirects.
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
        // Only when the WebView has history: on the profile page the activity finishes, and the
        // press is consumed either way. With no history, super handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            if (wv.getUrl() != null && wv.getUrl().endsWith("tenant/profile")) {
                finish();
            }
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate has set the title, so the screen is reported under the
        // lower-cased title text, for example "My Account" becomes "my account".
        AnalyticsUtil.screen(mContext, mTitle.getText().toString().toLowerCase(), null);
    }

    /**
     * Compares only the hosts, ignoring case, scheme, port and path. A null URL or a URL with no
     * host, such as about:blank, gives false.
     */
    private static boolean isWashboardHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(AppConfig.WASHBOARD_URL).getHost();
        return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
