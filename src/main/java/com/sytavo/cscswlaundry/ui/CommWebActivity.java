package com.sytavo.cscswlaundry.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytavo.cscswlaundry.R;

/**
 * Shows the web page given as extra "openUrl" under the title given as extra "title" (a String
 * or a CharSequence).
 */
public class CommWebActivity extends NewBaseAcivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_web);
        CharSequence title = getIntent().getCharSequenceExtra("title");
        setTitleWithLeft("Back", title == null ? "" : title.toString());
        WebView webView = findViewById(R.id.comm_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("openUrl"));
    }
}
