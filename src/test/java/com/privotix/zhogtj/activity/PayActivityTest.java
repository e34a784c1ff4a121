/*
 * Checks PayActivity, which takes out_trade_no and order_type extras, asks the server for a WeChat
 * order, hands that order to WeChat and later shows the payment result in a dialog. WXAPIFactory
 * exposes the static fields wxAppInstalled and lastReq, which these tests set and read; the @After
 * hook resets them. Server calls go through Loopback, keyed by the weixinPay method parameter.
 * result feeds a payment result back through newIntent, then reads the dialog and the MainActivity
 * start that follows.
 */
package com.privotix.zhogtj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.privotix.zhogtj.Loopback;
import com.privotix.zhogtj.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @After
    public void unpaid() {
        WXAPIFactory.wxAppInstalled = false;
        WXAPIFactory.lastReq = null;
    }

    /**
     * setup runs create, start and resume, so validation and the order request begin at once.
     */
    private static ActivityController<PayActivity> pay(String tradeNo, String type) {
        return Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("out_trade_no", tradeNo).putExtra("order_type", type)).setup();
    }

    @Test
    public void withoutWeChatGoesToMain() {
        PayActivity activity = pay("80", "10").get();
        // Without WeChat, the activity shows a toast, opens MainActivity and finishes.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weixinPayHandsTheServersOrderToWeChatOrToastsItsMessage() throws Exception {
        WXAPIFactory.wxAppInstalled = true;
        try (Loopback server = new Loopback()) {
            // Code "1" marks success; each field of datas is copied into the PayReq, which is
            // checked below as one joined string.
            server.answer("weixinPay", "{\"code\":\"1\",\"msg\":\"\",\"datas\":{\"appid\":\"wx1\",\"partnerid\":\"p1\","
                    + "\"prepayid\":\"pp1\",\"noncestr\":\"n1\",\"timestamp\":\"t1\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}}");
            pay("80", "10");
            Loopback.waitFor(() -> WXAPIFactory.lastReq != null);
            // queries holds the decoded query, so the trade number and type appear as plain
            // key=value pairs.
            assertTrue(server.queries.get(0).contains("out_trade_no=80&order_type=10"));
            PayReq req = (PayReq) WXAPIFactory.lastReq;
            assertEquals("wx1 p1 pp1 n1 t1 Sign=WXPay s1", req.appId + " " + req.partnerId + " " + req.prepayId + " "
                    + req.nonceStr + " " + req.timeStamp + " " + req.packageValue + " " + req.sign);

            // Code "0" makes the activity show msg as a toast instead of paying.
            server.answer("weixinPay", "{\"code\":\"0\",\"msg\":\"订单已支付\",\"datas\":\"\"}");
            pay("81", "10");
            Loopback.waitFor(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));

            // An empty trade number and a blank type are rejected before any request: the toasts
            // are set at once, and queries stays at 2.
            pay("", "10");
            assertEquals("订单号为空，请重新支付", ShadowToast.getTextOfLatestToast());
            pay("82", " ");
            assertEquals("订单类型为空，请重新支付", ShadowToast.getTextOfLatestToast());
            assertEquals(2, server.queries.size());
        }
    }

    private static String result(ActivityController<PayActivity> pay, String errCode, String errStr, int button) {
        // The result arrives through onNewIntent with errCode and errStr extras.
        pay.newIntent(new Intent().putExtra("errCode", errCode).putExtra("errStr", errStr));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String tip = ((TextView) dialog.findViewById(R.id.tv_dialog_layout_content)).getText().toString();
        dialog.findViewById(button).performClick();
        Intent main = shadowOf(pay.get()).getNextStartedActivity();
        // Returns the dialog text and FragmentIndex joined by "|"; for example, "-1", "余额不足" and
        // the cancel button give "支付失败:余额不足|4".
        return tip + "|" + main.getStringExtra("FragmentIndex");
    }

    @Test
    public void payResultDialogTellsTheOutcomeAndReturnsToMain() {
        WXAPIFactory.wxAppInstalled = true;
        // An empty trade number only produces a toast, leaving the activity alive to receive
        // results.
        ActivityController<PayActivity> pay = pay("", "10");
        // OK returns to MainActivity without FragmentIndex, and cancel returns with "4". An empty
        // errStr drops the colon suffix, and "-2" reads as a cancelled payment.
        assertEquals("支付成功|null", result(pay, "0", null, R.id.btn_dialog_ok));
        assertEquals("支付失败:余额不足|4", result(pay, "-1", "余额不足", R.id.btn_dialog_cancel));
        assertEquals("支付失败|4", result(pay, "-1", "", R.id.btn_dialog_cancel));
        assertEquals("支付失败：取消支付|null", result(pay, "-2", null, R.id.btn_dialog_ok));
        // Reset so that a dialog left from the calls above can't pass the null check.
        ShadowDialog.reset();
        // An intent without errCode shows no dialog.
        pay.newIntent(new Intent());
        assertNull(ShadowDialog.getLatestDialog());

        // The back button opens MainActivity with FragmentIndex "3".
        pay.get().findViewById(R.id.bt_back).performClick();
        assertEquals("3", shadowOf(pay.get()).getNextStartedActivity().getStringExtra("FragmentIndex"));
    }
}
