/*
 * Hosts one web page in a WebView and wires it to a NativePlugin that page script reaches as
 * "SysClientJs". onCreate builds the layout, puts a default title bar in the title container,
 * enables JavaScript and DOM storage without caching, and loads the URL from the "loadUrl" extra.
 * A touch on the WebView hides the plugin's custom keyboard, and JavaScript alert() calls appear
 * as native dialogs.
 */
package com.brinevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brinevik.ResourceUtil;

public class WebViewActivity extends Activity implements View.OnTouchListener {

    private WebView webView;

    private LinearLayout titleLayout;
    private String tag;
    private NativePlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_webview"));

        webView = findViewById(ResourceUtil.getIdentifier(this,"id","wv"));
        webView.setOnTouchListener(this);
        View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "title_bar"), null);
        titleLayout = findViewById(ResourceUtil.getIdentifier(this,"id","title_bar_layout_register"));
        titleLayout.removeAllViews();
        titleLayout.addView(view);

        // The caller must put the page address in the "loadUrl" extra.
        String url = getIntent().getStringExtra("loadUrl");

        LongClickHandler longClickHandler = new LongClickHandler();
        // The plugin gets the same title container, so a page call to updateTitleInfo replaces the
        // bar added above.
        plugin = new NativePlugin(this, webView, titleLayout);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLongClickable(true);
        webView.setOnLongClickListener(longClickHandler);
        webView.requestFocusFromTouch();
        webView.setFocusable(true);
        // 注册给页面JS调用的本地接口
        webView.addJavascriptInterface(plugin, "SysClientJs");
        webView.setWebViewClient(new PluginWebViewClient(this, plugin, null));
        setSupportJsAlert(true);

        webView.loadUrl(url);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * Hides the custom keyboard only when one exists and its view is visible.
     */
    private void hideKeyboard() {
        if (plugin.getKeyBoard() != null) {
            if (plugin.getKeyBoard().getBoardView().getVisibility() == View.VISIBLE) {
                plugin.getKeyBoard().hideKeyboard();
            }
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (plugin.getKeyBoard() != null) {
                if (plugin.getKeyBoard().getBoardView()
                        .getVisibility() == View.VISIBLE) {
                    plugin.getKeyBoard().hideKeyboard();
                }
            }
        }
        return false;
    }


    @Override
    public void finish() {
        super.finish();

    }


    /**
     * 设置Js的Alert是否生效
     * @param alert  true生效
     */
    public void setSupportJsAlert(boolean alert){

        // false removes the chrome client entirely.
        if(!alert){
            webView.setWebChromeClient(null);
            return;
        }

        // Each alert opens a dialog that cannot be cancelled and whose only button confirms the
        // JsResult, which lets the page's script continue past alert().
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this)
                        .setTitle("提示：")
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);// 禁止任何取消操作
                builder.create();
                builder.show();
                return true;//如果返回false,依然会弹出alert面板。所以这里一定要返回true。
            }
        });
    }

}
