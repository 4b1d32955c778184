package com.brinevik.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part: starts WebViewActivity with -DloadUrl as Android would, calls the method -Dcall
 * of its SysClientJs object with -Dparam (or none) as the page's script would, and prints what shows.
 * mvn -q test -Dtest=WebViewActivityExample -DloadUrl=... -Dcall=... -Dparam=...
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityExample {

    @Test
    public void run() throws Exception {
        // Without -DloadUrl the extra is null.
        Intent intent = new Intent().putExtra("loadUrl", System.getProperty("loadUrl"));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.wv);
        String call = System.getProperty("call");
        if (call != null) {
            Object js = shadowOf(webView).getJavascriptInterface("SysClientJs");
            String param = System.getProperty("param");
            for (Method method : NativePlugin.class.getMethods()) {
                // Matches by name and argument count, one with -Dparam and none without; every
                // method that fits is invoked.
                if (method.getName().equals(call) && method.getParameterCount() == (param == null ? 0 : 1)) {
                    method.invoke(js, param == null ? new Object[0] : new Object[] {param});
                }
            }
        }
        // the main looper runs what the call posted, and what the payment thread hands back
        for (int i = 0; i < 20; i++) {
            // Sleeping between idles gives the payment thread about two seconds to post back.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        TextView title = activity.findViewById(R.id.title_bar_for_web_title_textview);
        if (title == null) {
            // Without the web title bar, the title is the first child of the register bar.
            title = (TextView) ((LinearLayout) activity.findViewById(R.id.title_bar_layout_register)).getChildAt(0);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("loaded:    " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("title:     " + title.getText());
        // Prints "none" when no alert was shown.
        System.out.println("dialog:    " + (dialog == null ? "none" : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()));
        System.out.println("toast:     " + ShadowToast.getTextOfLatestToast());
        System.out.println("finishing: " + activity.isFinishing());
    }
}
