/*
 * Shows a web page in a WebView under the standard header, with JavaScript enabled. The back key
 * walks back through the page history before it closes the screen.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.dazhihui.R;

/**
 * A web page: the address in "nexturl", the title in "names"; links open in the same page.
 */
public class BrowserActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.browser_activity);
        setupHeader(R.id.browser_header, getIntent().getStringExtra("names"));
        webView = (WebView) findViewById(R.id.browser_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("nexturl"));
    }


    @Override
    public void onBackPressed() {
        // Back steps through the page history first, and the activity closes only when no history
        // is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
