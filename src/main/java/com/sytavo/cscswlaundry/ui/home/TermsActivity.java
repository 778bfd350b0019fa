/*
 * Displays the terms and conditions from an HTML file bundled in the app assets inside a WebView,
 * placed in the drawer frame that BaseActivity supplies through initFrame, mNavigationView and
 * mTitle. A loading dialog goes up in onCreate and again whenever a page starts, and the
 * WebViewClient takes it down when the page finishes. If a load error arrives while the device has
 * no network, a one-button dialog appears, and closing it ends the activity. Back closes an open
 * drawer first and otherwise moves to AboutActivity. onStart reports the screen to analytics under
 * the lowercased title.
 */
package com.sytavo.cscswlaundry.ui.home;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.ui.BaseActivity;
import com.sytavo.cscswlaundry.utils.AnalyticsUtil;
import com.sytavo.cscswlaundry.utils.CommonDialog;
import com.sytavo.cscswlaundry.utils.LoadingDialog;
import com.sytavo.cscswlaundry.utils.Utils;
import com.segment.analytics.Properties;

public class TermsActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content_privacy layout must hold a WebView with id comm_webview, since the lookup
        // below depends on it.
        initFrame(R.layout.content_privacy);

        // Checks the nav_about drawer item so the menu highlights that entry while this screen is
        // open.
        mNavigationView.getMenu().findItem(R.id.nav_about).setChecked(true);

        mTitle.setText(getText(R.string.title_terms));

        webView = findViewById(R.id.comm_webview);

        // Shown at once so the screen is covered before the first onPageStarted callback;
        // onPageFinished is what dismisses it.
        LoadingDialog.show(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        webView.loadUrl("file:///android_asset/cleanpay_terms_and_conditions_english.html");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingDialog.show(TermsActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only a missing network triggers the dialog; other load errors show nothing
                // extra.
                if (!Utils.isNetworkAvailable(TermsActivity.this)) {
                    CommonDialog.openSingleDialog(TermsActivity.this, "No Internet Connection",
                            "Make sure your device is connected to the internet", "", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Moves to AboutActivity through Utils.changeActivity instead of the default back
            // handling, so back always lands on the About screen.
            Utils.changeActivity(this, AboutActivity.class);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen name is the title lowercased, so renaming title_terms also renames the
        // reported screen.
        AnalyticsUtil.screen(mContext, mTitle.getText().toString().toLowerCase(), new Properties());
    }
}
