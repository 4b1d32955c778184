/*
 * Checks what the activity sets up for its page: the first load with JavaScript enabled and the
 * SysClientJs bridge, a default title, native dialogs for page alerts, the wait panel driven by
 * both the bridge and page-load callbacks, and a consumed long press.
 */
package com.brinevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WebViewActivityTest extends PageTestBase {

    @Test
    public void opensThePageWithItsBridgeAndTitleBar() {
        // The activity loads the loadUrl extra exactly as given.
        assertEquals(URL, lastUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(js);
        LinearLayout titleLayout = activity.findViewById(R.id.title_bar_layout_register);
        // Before any updateTitleInfo, the bar's first child shows the default title.
        assertEquals("Brinevik", ((TextView) titleLayout.getChildAt(0)).getText().toString());
    }

    @Test
    public void pageAlertShowsNativeDialogThatConfirms() {
        final boolean[] confirmed = {false};
        // The JsResult listener records whether the alert was confirmed.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // true tells the WebView the alert was handled natively.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, URL, "余额不足", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示：", shadowOf(dialog).getTitle().toString());
        assertEquals("余额不足", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button confirms the JsResult.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void waitPanelShowsAndHidesFromThePageAndWhileAPageLoads() {
        js.showWaitPanel("{}");
        idle();
        // The newest dialog is a WaitDialog, the type the wait panel uses.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js.hideWaitPanel();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The WebViewClient's page start and finish callbacks show and hide the same panel.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(webView, URL);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void longPressIsConsumed() {
        // onLongClick returning true means the long press is consumed.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
    }
}
