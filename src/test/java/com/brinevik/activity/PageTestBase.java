/*
 * Each test gets a fresh activity on URL, its WebView and the bridge object. The helpers run
 * queued main-looper work, read the last URL the WebView loaded and tap keyboard keys by label.
 */
package com.brinevik.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.brinevik.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts WebViewActivity with a page, as Android would, and gives the page's SysClientJs object. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {

    static final String URL = "http://localhost:8080/XAMBank/index.html";

    WebViewActivity activity;
    WebView webView;
    NativePlugin js;

    @Before
    public void openPage() {
        // setup() takes the activity through create, start and resume, so the page load and bridge
        // registration are done before any test runs.
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("loadUrl", URL)).setup().get();
        webView = activity.findViewById(R.id.wv);
        js = (NativePlugin) shadowOf(webView).getJavascriptInterface("SysClientJs");
    }

    static void idle() {
        // Runs every task queued on the main looper, so work posted by bridge calls or clicks is
        // finished before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Taps the keys with these labels on the open secure keyboard. */
    void tap(String... labels) {
        // A label with no key on the board is skipped without error, and every button whose text
        // matches is clicked.
        ViewGroup board = (ViewGroup) js.getKeyBoard().getBoardView();
        for (String label : labels) {
            for (int i = 0; i < board.getChildCount(); i++) {
                Button key = (Button) board.getChildAt(i);
                if (key.getText().toString().equals(label)) {
                    key.performClick();
                }
            }
        }
        idle();
    }
}
