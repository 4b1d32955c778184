/*
 * Exposes native services to the page in a WebView: each @JavascriptInterface method takes a JSON
 * string from page script, does its work on the UI thread or a worker thread, and answers by
 * loading a "javascript:" URL into the same WebView. It rebuilds the title bar, shows wait panels
 * and alert dialogs, opens a custom keyboard whose input comes back through updateDigitNumber,
 * encrypts data for the page, and starts WeChat or Alipay payments. Results pass through fields
 * shared between a bridge call and the Handler that delivers them, so a later call overwrites
 * values an earlier one has not yet delivered. One of the show*KeyBoard methods must run first,
 * because it sets the keyboard and input_callback that updateDigitNumber uses.
 */
package com.brinevik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brinevik.ResourceUtil;
import com.brinevik.consts.Constans;
import com.brinevik.mbank.util.security.AESToCoder;
import com.brinevik.mbank.util.security.CrypKeyUtil;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mbank.util.security.activity.keyboard.AllKeyToBoard;
import com.brinevik.mbank.util.security.activity.keyboard.KeyBoardJsImpl;
import com.brinevik.utils.PayResult;

import java.security.Key;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to each AllKeyToBoard it creates; updateDigitNumber, from KeyBoardJsImpl, turns
 * the keyboard's text into a page callback.
 */
public class NativePlugin implements KeyBoardJsImpl {

    /**
     * Message code for a finished Alipay result; zfbmhandler's only real case matches it.
     */
    private static final int SDK_PAY_FLAG   = 1;
    private static final int SDK_AUTH_FLAG  = 2;

    /**
     * Order number of the last payment started by weiXinPay or zhiFuBaoPay. It is static, so all
     * instances share it and it lasts beyond this activity; zfbmhandler appends it to the payment
     * callback URL.
     */
    public  static String ORDERNO  = "";

    public  static String TAG      = "TAG";

    /**
     * Created anew on every weiXinPay call with the app id the page sends.
     */
    private IWXAPI wxApi;

    /**
     * Title-bar views, replaced each time updateTitleInfo inflates a new bar.
     */
    ImageView leftButton;
    Button rightButton;
    TextView titleView;

    Activity activity;

    WebView webView;

    /**
     * Builders reused across calls; each alert call sets the title, message and buttons again
     * before showing, so the dialog reflects only the latest call.
     */
    private AlertDialog.Builder alertBuilder, chooseAlertBuilder;

    LinearLayout titleLayout;

    AllKeyToBoard keyBoard;

    /**
     * JavaScript callback from the last show*KeyBoard call; updateDigitNumber either puts the
     * typed text in place of "@" in it or calls it as a function with two string arguments.
     */
    private String input_callback;

    private WaitDialog waitDialog;

    /**
     * JSON of the right button; its "func" is read at click time and is only replaced when a later
     * title update has a right button.
     */
    JSONObject rightButtonInfo;


    /**
     * Written by encryptTransData on the bridge thread and read later by mHandler when it runs the
     * page callback.
     */
    String callbackName;
    String key;
    String encryptedData;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the plugin, so the
     * WebView call moves off the JavaScript bridge thread, since WebView methods must run on the
     * thread that owns the WebView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only encryptTransData sends this code. With callbackName "onEnc" the page
                // receives javascript:onEnc('<cipher>','<key>').
                case 1:
                    // 把加密结果和key回传给JS回调
                    webView.loadUrl("javascript:" + callbackName + "('" + encryptedData + "','" + key + "')");
                    break;
            }
        }
    };

    String encryptedText;

    /**
     * Delivers encryptKeyData's result on the plugin's creating thread, the same way mHandler does
     * for encryptTransData.
     */
    private Handler jsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    webView.loadUrl("javascript:" + callback + "('" + encryptedText + "')");
                    break;
            }
        }
    };


    /**
     * Callback name from encryptKeyData, read later by jsHandler.
     */
    String callback;

    /**
     * titleLayout is the container that updateTitleInfo empties and refills; the activity supplies
     * the UI thread, resources and finish().
     */
    public NativePlugin(Activity activity, WebView webView, LinearLayout titleLayout) {
        this.activity = activity;
        this.webView = webView;
        this.titleLayout = titleLayout;
    }

    /**
     * Null until a show*KeyBoard call; WebViewActivity uses it to hide the keyboard on touch.
     */
    public AllKeyToBoard getKeyBoard() {
        return keyBoard;
    }

    public void setKeyBoard(AllKeyToBoard keyBoard) {
        this.keyBoard = keyBoard;
    }

    @JavascriptInterface
    public void showWaitPanel(final String parameter) {
        // The parameter is never read. The dialog is built once, with its style looked up by name
        // at runtime, and reused; a touch outside cannot close it but the back key can. Skipping
        // show() while the activity is finishing avoids opening a window for a closing activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog == null) {
                    waitDialog = new WaitDialog(activity, activity.getResources()
                            .getIdentifier("CustomProgressDialog", "style", activity.getPackageName()));
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.setCancelable(true);
                }
                if (!activity.isFinishing()) {
                    waitDialog.show();
                }
            }
        });
    }

    @JavascriptInterface
    public void hideWaitPanel() {

        // Does nothing if showWaitPanel has never run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });

    }

    @JavascriptInterface
    public void updateTitleInfo(final String parameter) {
        // Expects JSON such as
        // {"title":"T","leftButton":{"exist":true,"func":"App.backToIndex()"},"rightButton":{"exist":true,"name":"Help","func":"help()"}}.
        // A missing key throws after the layout has been made visible and emptied, so the catch
        // below leaves an empty title bar.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                //隐藏键盘
                hideKeyboard();

                try {
                    JSONObject paraJSON = new JSONObject(parameter);
                    titleLayout.setVisibility(View.VISIBLE);
                    // removeAllViewsInLayout drops the previous bar without a layout request;
                    // addView at the end triggers one.
                    titleLayout.removeAllViewsInLayout();

                    View view = LayoutInflater.from(activity).inflate(ResourceUtil
                            .getLayoutId(activity, "title_bar_for_web"), null);
                    leftButton = view.findViewById(ResourceUtil
                            .getId(activity, "title_bar_for_web_left_button"));
                    titleView = view.findViewById(ResourceUtil
                            .getId(activity, "title_bar_for_web_title_textview"));
                    rightButton = view.findViewById(ResourceUtil
                            .getId(activity, "title_bar_for_web_right_button"));
                    titleView.setText(paraJSON.getString("title"));

                    if (paraJSON.getJSONObject("leftButton").getBoolean("exist")) {
                        leftButton.setVisibility(View.VISIBLE);
                        // The function goes into the shared Constans.callBackFun. The click
                        // handler only acts when it equals "App.backToIndex()", which finishes the
                        // activity; any other value makes the click do nothing.
                        Constans.callBackFun = paraJSON.getJSONObject("leftButton").getString("func");
                    }else {
                        leftButton.setVisibility(View.INVISIBLE);
                    }

                    leftButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if ("App.backToIndex()".equals(Constans.callBackFun)){
                                activity.finish();
                            }
                        }
                    });

                    if (paraJSON.getJSONObject("rightButton").getBoolean("exist")) {
                        rightButton.setVisibility(View.VISIBLE);
                        rightButtonInfo = paraJSON.getJSONObject("rightButton");
                        rightButton.setText(rightButtonInfo.getString("name"));
                    }else {
                        rightButton.setVisibility(View.INVISIBLE);
                    }

                    // Runs the stored func as script; with "func":"help()" the page receives
                    // javascript:help().
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                webView.loadUrl("javascript:" +
                                        rightButtonInfo.getString("func"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    titleLayout.addView(view);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @JavascriptInterface
    public void alertInfo(String parameter) {

        // Runs on the bridge thread: parsing and builder setup happen here and only show() is
        // posted to the UI thread. title, msg and ok_text are required and ok_func is optional. An
        // ok_func of "fingerPrintClose" finishes the activity instead of running script, any other
        // non-empty value is loaded as javascript:, and an empty one only dismisses.
        try {
            JSONObject paraJSON = new JSONObject(parameter);
            String ok_func = "";
            if (paraJSON.has("ok_func")) {
                ok_func = paraJSON.getString("ok_func");
            }
            if (alertBuilder == null) {
                alertBuilder = new AlertDialog.Builder(activity);
            }
            alertBuilder.setTitle(paraJSON.getString("title"));
            alertBuilder.setMessage(paraJSON.getString("msg"));

            final String okCallback = ok_func;
            alertBuilder.setPositiveButton(paraJSON.getString("ok_text"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (okCallback != null && !"".equals(okCallback)) {
                                if ("fingerPrintClose".equals(okCallback)) {
                                    activity.finish();
                                } else {
                                    webView.loadUrl("javascript:" + okCallback);
                                }
                            }
                            dialog.dismiss();
                        }
                    });
            alertBuilder.create();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        alertBuilder.show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void alertChooseInfo(String parameter) {

        // The fixed positive button ("取消", cancel) only dismisses; the page's ok_text labels the
        // negative button, which runs ok_func when it is not empty. setCancelable(false) stops the
        // back key from closing it, so the user must pick a button.
        try {
            JSONObject paraJSON = new JSONObject(parameter);
            String ok_func = "";
            if (paraJSON.has("ok_func")) {
                ok_func = paraJSON.getString("ok_func");
            }
            if (chooseAlertBuilder == null) {
                chooseAlertBuilder = new AlertDialog.Builder(activity);
            }
            chooseAlertBuilder.setTitle(paraJSON.getString("title"));
            chooseAlertBuilder.setMessage(paraJSON.getString("msg"));

            chooseAlertBuilder.setPositiveButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            final String okCallback = ok_func;
            chooseAlertBuilder.setNegativeButton(paraJSON.getString("ok_text"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (okCallback != null && !"".equals(okCallback)) {
                                    webView.loadUrl("javascript:" + okCallback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
            chooseAlertBuilder.create();
            chooseAlertBuilder.setCancelable(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chooseAlertBuilder.show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void goLastPage() {
        // Closes the hosting activity on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void goLogin() {
        // Behaves the same as goLastPage: it only finishes the activity.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void showAllKeyBoard(final String parameter) {
        // Expects {"length":n,"callback":"..."}. Each call builds a fresh keyboard and resets the
        // static AllKeyToBoard.inputValue to empty, so no text from an earlier keyboard carries
        // over; length caps the input.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    JSONObject paraJSON = new JSONObject(parameter);
                    int length = paraJSON.getInt("length");
                    input_callback = ((String)paraJSON.get("callback"));

                    keyBoard = new AllKeyToBoard(activity, false, 1, NativePlugin.this, true, "0", webView);

                    AllKeyToBoard.inputValue = new StringBuffer("");
                    keyBoard.setCurrentLength(0);
                    keyBoard.setInputMaxLength(length);
                    keyBoard.showKeyboard();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @JavascriptInterface
    public void showNumberKeyBoard(final String parameter) {
        // encry, length and callback are required; "Y" picks the encrypting keyboard and then also
        // needs randKey. An optional text preloads the buffer and sets the current length so
        // typing continues after it: text "12" gives inputValue "12" and current length 2.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    JSONObject paraJSON = new JSONObject(parameter);
                    String encry = ((String)paraJSON.get("encry"));
                    String text = "";
                    int textLength = 0;
                    if (paraJSON.has("text")) {
                        text = ((String)paraJSON.get("text"));
                        textLength = paraJSON.get("text").toString().length();
                    }
                    int length = paraJSON.getInt("length");
                    input_callback = ((String)paraJSON.get("callback"));

                    if (encry.equals("Y")) {
                        keyBoard = new AllKeyToBoard(activity, true, 2, NativePlugin.this, true, "9", webView);
                        keyBoard.setKey(paraJSON.getString("randKey"));
                    } else {
                        keyBoard = new AllKeyToBoard(activity, false, 2, NativePlugin.this, true, "9", webView);
                    }
                    AllKeyToBoard.inputValue = new StringBuffer(text);
                    keyBoard.setCurrentLength(textLength);
                    keyBoard.setInputMaxLength(length);
                    keyBoard.showKeyboard();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @JavascriptInterface
    public void showMoneyKeyBoard(final String parameter) {
        // left and right are required and passed on as strings, so left 8 and right 2 become "8"
        // and "2"; unlike the other keyboards no max length is set.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject paraJSON = new JSONObject(parameter);
                    int left = paraJSON.getInt("left");
                    int right = paraJSON.getInt("right");
                    input_callback = ((String)paraJSON.get("callback"));
                    keyBoard = new AllKeyToBoard(activity, false, 2, NativePlugin.this, true, "11", webView);
                    AllKeyToBoard.inputValue = new StringBuffer("");
                    keyBoard.setCurrentLength(0);
                    keyBoard.setLeftLength(left + "");
                    keyBoard.setRightLength(right + "");
                    keyBoard.showKeyboard();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void encryptTransData(String param) {
        // Expects {"key":"...","gParam":"<JSON string>"}, where gParam is itself a JSON string
        // holding data and _callback. data is encrypted with CryptoUtil, the key from the page is
        // passed back unchanged next to the cipher text, and delivery is handed to mHandler
        // because this runs on the bridge thread.
        try {
            //接收js加密请求，激活接口并返回加密串
            JSONObject paraJSON = new JSONObject(param);
            String gParam = paraJSON.getString("gParam");
            key = paraJSON.getString("key");

            JSONObject gParamJson = new JSONObject(gParam);
            String data = gParamJson.getString("data");
            callbackName = gParamJson.getString("_callback");

            encryptedData = CryptoUtil.encrypt(activity.getApplication(), data);
            mHandler.sendEmptyMessage(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void encryptKeyData(String param){

        // Decrypts the page's text with a key built by AESToCoder.toKey from the key string's
        // bytes, re-encrypts the plain text under the same key with CrypKeyUtil.encryptAll, and
        // hands the result to jsHandler.
        try {
            JSONObject paraJSON = new JSONObject(param);
            callback = paraJSON.getString("callback");
            String encry = paraJSON.getString("text");

            String AESKey = paraJSON.getString("key");
            /*AES解密后重新加密*/
            Key key = AESToCoder.toKey(AESKey.getBytes());//密钥
            encryptedText = CrypKeyUtil.encryptAll(CrypKeyUtil.decrypt(encry, key).toString(), key);
            jsHandler.sendEmptyMessage(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a listener that runs func as page script on each click.
     */
    private View.OnClickListener createClickListener(final String func) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                webView.loadUrl("javascript:" + func);
            }
        };
    }


    @Override
    public void updateDigitNumber(final StringBuffer text, final int length, final boolean isPwd) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isPwd) {
                    webView.loadUrl("javascript:" + input_callback.replace("@", text.toString()));
                } else {
                    StringBuffer arg = new StringBuffer("");
                    for (int i = 0; i < length; i++) {
                        arg.append("*");
                    }
                    webView.loadUrl("javascript:" + input_callback + "('"+arg.toString()+"','"+text.toString()+"')");
                }
            }
        });

    }

    /**
     * Does nothing when no keyboard has been shown or its view is not visible.
     */
    private void hideKeyboard() {
        if (keyBoard != null) {
            {
                if (keyBoard.getBoardView().getVisibility() == View.VISIBLE) {
                    keyBoard.hideKeyboard();
                }
            }
        }
    }



    /**
     * 获取微信或支付宝完成回调
     */
    @JavascriptInterface
    public void getPayState(final String url) {
        // Hands the page's URL back to this activity's caller in the "URL" extra with RESULT_OK,
        // then closes; only a caller that used startActivityForResult receives it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("URL", url);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

    }

    /**
     * 调用微信支付
     */
    @JavascriptInterface
    public void weiXinPay(final String param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // appId is required (getString), while the other fields use optString and become
                // empty strings when missing. The app id is also stored in Constans.WXAPPID and
                // the order number in ORDERNO, so both remain after the activity finishes right
                // after sendReq.
                try {
                    JSONObject paraJSON = new JSONObject(param);
                    PayReq request = new PayReq();
                    wxApi = WXAPIFactory.createWXAPI(activity, paraJSON.getString("appId"));
                    wxApi.registerApp(paraJSON.getString("appId"));
                    Constans.WXAPPID = paraJSON.getString("appId");

                    request.appId = paraJSON.optString("appId");
                    request.partnerId = paraJSON.optString("partnerid");
                    request.prepayId = paraJSON.optString("prepayid");
                    request.nonceStr = paraJSON.optString("nonceStr");
                    request.timeStamp = paraJSON.optString("timeStamp");
                    request.packageValue = paraJSON.optString("package");
                    request.sign = paraJSON.optString("paySign");
                    ORDERNO = paraJSON.optString("outTradeNo");

                    wxApi.sendReq(request);
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Alipay order string, written on the bridge thread and read by the worker thread started in
     * zhiFuBaoPay.
     */
    String payResponse;

    /**
     * 调用支付宝APP支付
     */
    @JavascriptInterface
    public void zhiFuBaoPay(String param) {

        // A parse failure is only logged; the payment thread below still runs with whatever
        // payResponse already holds.
        try {
            JSONObject paraJSON = new JSONObject(param);
            payResponse = paraJSON.optString("RESPONSE_STR");
            ORDERNO = paraJSON.optString("ORDER_NO");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // payV2 waits for the payment to finish and returns its result map, so it runs on
                // a new thread rather than the UI thread.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(activity);
                        Map<String, String> result = alipay.payV2(payResponse, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // Sends the result map back to the plugin's creating thread through
                        // zfbmhandler.
                        zfbmhandler.sendMessage(msg);
                    }
                };

                new Thread(payRunnable).start();
            }
        });
    }


    @SuppressLint("HandlerLeak")
    Handler zfbmhandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    String webUrl = webView.getUrl();
                    // domain is everything in the current page URL before "/XAMBank", so for a
                    // page at <origin>/XAMBank/pay it is <origin>; the callback URL is domain +
                    // Constans.ZFB_PAY_CALLBACK_URL + ORDERNO.
                    String domain = webUrl.substring(0, webUrl.indexOf("/XAMBank"));
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        webView.loadUrl(domain + Constans.ZFB_PAY_CALLBACK_URL + ORDERNO);
                    } else {
                        // "6001"代表用户取消支付
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(activity, "取消支付", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "支付失败" + resultStatus, Toast.LENGTH_SHORT).show();
                            webView.loadUrl(domain + Constans.ZFB_PAY_CALLBACK_URL + ORDERNO);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Always returns null and ignores its argument; the parameter makes it an overload, not an
     * override, of Object.getClass().
     */
    public Object getClass(Object o) {

        return null;
    }
}
