/*
 * Shows the privacy policy from a bundled HTML asset in a WebView, inside the drawer frame that
 * BaseActivity provides. A loading dialog is shown before the first load and again at each page
 * start, and it is dismissed when the page finishes. A load error while no network is available
 * opens a dialog that closes the screen. Back closes an open drawer first and otherwise opens
 * AboutActivity, and onStart reports the screen to analytics under its title.
 */
package com.sytavo.cscswlaundry.ui.home

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.ui.BaseActivity
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.CommonDialog
import com.sytavo.cscswlaundry.utils.LoadingDialog
import com.sytavo.cscswlaundry.utils.Utils
import com.segment.analytics.Properties

import java.util.Locale

class PrivacyActivity : BaseActivity() {
    private lateinit var webView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFrame(R.layout.content_privacy)
        // Marks the About item as checked in the drawer menu while this screen is shown.
        mNavigationView.menu.findItem(R.id.nav_about).isChecked = true
        mTitle.text = "Privacy Policy"
        webView = findViewById(R.id.comm_webview)
        // Shown before loadUrl; onPageStarted shows it again for each page, and onPageFinished
        // dismisses it.
        LoadingDialog.show(this@PrivacyActivity)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        window.setFormat(PixelFormat.TRANSLUCENT)
        // The page is read from the app's assets folder, so loading it does not depend on the
        // network.
        webView.loadUrl("file:///android_asset/cleanpay_privacy_policy_english.html")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LoadingDialog.show(this@PrivacyActivity)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                LoadingDialog.dismiss()
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // A dialog appears only when the device has no network; other load errors show
                // nothing here.
                if (!Utils.isNetworkAvailable(this@PrivacyActivity)) {
                    CommonDialog.openSingleDialog(this@PrivacyActivity, "No Internet Connection",
                            "Make sure your device is connected to the internet", "") { dialog -> finish() }
                }
            }
        }
    }

    /**
     * super is not called, so back never simply closes this screen: it either closes the drawer or
     * changes to AboutActivity through Utils.changeActivity.
     */
    override fun onBackPressed() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            Utils.changeActivity(this@PrivacyActivity, AboutActivity::class.java)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, so the event is sent on every return,
        // named "privacy policy" from the lowercased title.
        AnalyticsUtil.screen(mContext, mTitle.text.toString().lowercase(Locale.getDefault()), Properties())
    }
}
