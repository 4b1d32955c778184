/*
 * Ties the plugin's wait panel to page loading: it is shown when a page starts loading and hidden
 * when the page finishes.
 */
package com.brinevik.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 链接在本WebView内打开（不覆盖shouldOverrideUrlLoading），加载时显示等待框
 */
public class PluginWebViewClient extends WebViewClient {

    private NativePlugin plugin;

    public PluginWebViewClient(Activity activity, NativePlugin plugin, Object tag) {
        this.plugin = plugin;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Passes null as the parameter, where the page itself passes a JSON string such as "{}".
        plugin.showWaitPanel(null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        plugin.hideWaitPanel();
    }
}
