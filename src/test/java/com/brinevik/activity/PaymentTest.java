/*
 * Checks the payment bridge calls. weiXinPay stores the app id and order number and finishes the
 * activity. zhiFuBaoPay without Alipay reports failure and opens the result page. Fed Alipay
 * answers drive the success and cancel branches, and getPayState hands a URL back to the calling
 * activity.
 */
package com.brinevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;

import com.brinevik.consts.Constans;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends PageTestBase {

    /**
     * The result page on the test page's host, with order number A100 appended.
     */
    static final String RESULT_PAGE = "http://localhost:8080" + Constans.ZFB_PAY_CALLBACK_URL + "A100";

    @Test
    public void weiXinPayHandsTheRequestToWeChatAndFinishes() {
        js.weiXinPay("{\"appId\":\"wx123\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"nonceStr\":\"n\","
                + "\"timeStamp\":\"1\",\"package\":\"Sign=WXPay\",\"paySign\":\"s\",\"outTradeNo\":\"W200\"}");
        idle();
        assertEquals("wx123", Constans.WXAPPID);
        // outTradeNo ends up in the static NativePlugin.ORDERNO.
        assertEquals("W200", NativePlugin.ORDERNO);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zhiFuBaoPayWithoutAlipayShowsFailureAndTheResultPage() throws InterruptedException {
        js.zhiFuBaoPay("{\"RESPONSE_STR\":\"app_id=1&biz_content=x\",\"ORDER_NO\":\"A100\"}");
        // The answer arrives from another thread, so the test polls for up to 30 s, running the
        // main looper every 50 ms until a toast appears.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        assertEquals(RESULT_PAGE, lastUrl());
    }

    private void alipayAnswers(String resultStatus) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        // Sends message 1 carrying the result map to zfbmhandler, the way an Alipay answer is
        // handed back, then runs it.
        js.zfbmhandler.sendMessage(Message.obtain(js.zfbmhandler, 1, result));
        idle();
    }

    @Test
    public void alipaySuccessLoadsTheResultPageAndCancelFinishes() {
        // Set directly, since the result page URL ends with the static order number.
        NativePlugin.ORDERNO = "A100";
        // Status 9000: a success toast and the result page load, and the activity stays open.
        alipayAnswers("9000");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(RESULT_PAGE, lastUrl());
        assertFalse(activity.isFinishing());

        // Status 6001: a cancel toast, and the activity finishes.
        alipayAnswers("6001");
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getPayStateReturnsTheUrlToTheCaller() {
        // The URL comes back under extra "URL" with RESULT_OK, and the activity finishes.
        js.getPayState("http://localhost:8080/XAMBank/payDone.html");
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://localhost:8080/XAMBank/payDone.html", shadowOf(activity).getResultIntent().getStringExtra("URL"));
        assertTrue(activity.isFinishing());
    }
}
