/*
 * Static values shared across the app; the bridge code sets the two mutable fields.
 */
package com.brinevik.consts;

public class Constans {

    /** 页面标题栏左按钮的方法，由页面最后一次设置 */
    public static String callBackFun;

    /** 最近一次微信支付的appId */
    public static String WXAPPID;

    /** 支付宝支付结果页，其后接订单号 */
    public static final String ZFB_PAY_CALLBACK_URL = "/XAMBank/pay/zfbPayResult.html?orderNo=";
}
