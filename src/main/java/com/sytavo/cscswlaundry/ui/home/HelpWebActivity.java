/*
 * Displays a help page in a WebView. onCreate sets up the toolbar and the WebView, then getWebUrl
 * fetches the page link from the API. On success it loads the link and installs clients that route
 * links, report errors and drive the spinner. A 403 triggers one key refresh and a single retry,
 * tracked by keyRenewed. Links in the page load in the same WebView and mail links go to another
 * app. A page URL with a set suffix, or the back key on a set page, closes the activity.
 */
package com.sytavo.cscswlaundry.ui.home;

import android.content.ActivityNotFoundException;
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
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.HelpLinkResponse;
import com.sytavo.cscswlaundry.ui.BaseActivity;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.NewKeyUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpWebActivity extends BaseActivity {

    private String TAG = "HelpWebActivity";

    private String targetUrl;
    private RelativeLayout progress_bar;
    private WebView wv;
    /**
     * Set only after a key refresh succeeds, just before the retry. The next response reads and
     * clears it, so it affects exactly one response.
     */
    private boolean keyRenewed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refill);

        mTitle.setText(getText(R.string.navi_help));
        mNavigationView.getMenu().findItem(R.id.nav_help).setChecked(true);
        toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);

        // Both views come from the layout set above and must be found before getWebUrl, whose
        // callback uses them.
        wv = findViewById(R.id.webView1);
        progress_bar = findViewById(R.id.progress_bar);

        progress_bar.setVisibility(View.VISIBLE);
        /* JavaScript must be enabled if you want it to work, obviously */
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(0);
        WebSettings webSettings = wv.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes loads go to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21, hence the version check. Compatibility mode
        // lets a secure page load some insecure content.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Cookies from earlier sessions are cleared before the help link is fetched and loaded.
        CookieManager.getInstance().removeAllCookie();

        getWebUrl();
    }

    /**
     * Also called once more after a 403 and a new key. Every successful call installs new clients
     * on the WebView. Only a 200 loads a page; any other code just hides the spinner and shows
     * nothing.
     */
    public void getWebUrl(){
        WbApiModule.getHelpLink(new Callback<HelpLinkResponse>() {
            @Override
            public void onResponse(Call<HelpLinkResponse> call, Response<HelpLinkResponse> response) {
                LogUtils.i(TAG, "onResponse: 111");
                progress_bar.setVisibility(View.GONE);
                // The flag is read and cleared at once. Example: on a first 403, renewed is false,
                // so a refresh starts. Its onSuccess sets the flag and calls getWebUrl. If that
                // second response is also 403, renewed is true and nothing more is tried.
                boolean renewed = keyRenewed;
                keyRenewed = false;
                if (response.code() == 200) {
                    targetUrl = response.body().link_url;
                    wv.loadUrl(targetUrl);
                    wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            LogUtils.i(TAG, "shouldOverrideUrlLoading: url==" + url);
                            // mailto links are handed to another app through ACTION_VIEW, if one
                            // is installed. Every other link loads inside this WebView, and
                            // returning true stops the WebView's own handling.
                            if (url.contains("mailto:")) {
                                //特殊处理
                                try {
                                    view.getContext().startActivity(new Intent(
                                            Intent.ACTION_VIEW, Uri.parse(url)));
                                } catch (ActivityNotFoundException e) {
                                    LogUtils.i(TAG, "shouldOverrideUrlLoading: no app for " + url);
                                }
                            } else {
                                //一般加载
                                view.loadUrl(url);
                            }
                            return true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            //加载完成
                            if (url.endsWith("#back_to_Kiosoft")) {
                                // A page can end the help screen by navigating to a URL with this
                                // fragment; the activity closes once that page finishes loading.
                                finish();
                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            super.onReceivedError(view, errorCode, description, failingUrl);
                            // The dialog text depends on isNetworkAvailable at the time of the
                            // error: the load-failed texts when it returns true, the refill texts
                            // otherwise.
                            if (isNetworkAvailable()) {
                                CommonDialog.openSingleDialog(HelpWebActivity.this, getResources().getString(R.string.err_load_failed), getResources().getString(R.string.err_msg_try_again));
                            }else {
                                CommonDialog.openSingleDialog(HelpWebActivity.this, getResources().getString(R.string.err_refill_title), getResources().getString(R.string.err_refill_msg));
                            }
                        }
                    });
                    wv.setWebChromeClient(
                        new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView view, int newProgress) {
                                // Progress 100 hides the spinner and sets the completed title. Any
                                // lower value shows the spinner again, so it follows every page
                                // load, not just the first.
                                if(newProgress == 100){
                                    HelpWebActivity.this.setTitle("加载完成");
                                    if(progress_bar.getVisibility() != View.GONE) {
                                        progress_bar.setVisibility(View.GONE);
                                    }
                                } else {
                                    if(progress_bar.getVisibility() != View.VISIBLE){
                                        progress_bar.setVisibility(View.VISIBLE);
                                    }
                                    HelpWebActivity.this.setTitle("加载中.......");
                                }
                            }
                        }
                    );

                } else if (response.code() == 403 && !renewed) {
                    progress_bar.setVisibility(View.VISIBLE);
                    // A new key requests the link once more, with the spinner visible meanwhile. A
                    // failed refresh, or a second 403, stops with the spinner hidden.
                    NewKeyUtil.getNewKey(new NewKeyUtil.keyResponse() {
                        @Override
                        public void onSuccess() {
                            keyRenewed = true;
                            getWebUrl();
                        }

                        @Override
                        public void onFail() {
                            progress_bar.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<HelpLinkResponse> call, Throwable t) {
                // A transport failure hides the spinner and shows nothing. No key refresh or retry
                // is attempted.
                progress_bar.setVisibility(View.GONE);
                LogUtils.i(TAG, "onFailure: 222");
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with WebView history steps back within the page and consumes the key. Without
        // history, the activity's default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            // On a page ending in tenant/referral the activity finishes, though goBack below still
            // runs and the key is consumed.
            if(wv.getUrl() != null && wv.getUrl().endsWith("tenant/referral")) {
                finish();
            }

            wv.goBack(); // goBack()表示返回WebView的上一页面

            return true;

        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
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
