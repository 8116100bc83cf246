/*
 * Tab version of the browser: it builds a WebView in code, loads the address from its arguments
 * and can reload the page on demand.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page inside a tab: the address in the argument "nexturl"; links open in the same page.
 */
public class BrowserFragment extends BaseFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Requires an arguments bundle that carries "nexturl".
        webView.loadUrl(getArguments().getString("nexturl"));
        return webView;
    }

    /** 重新加载网页 */
    public void refreshContent() {
        // webView is null until onCreateView has run, so a reload requested earlier does nothing.
        if (webView != null) {
            webView.reload();
        }
    }
}
