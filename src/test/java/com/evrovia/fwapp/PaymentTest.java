/*
 * Drives the ALiPay and WXPay Cordova plugins from end to end. Each plugin starts a payment
 * activity for result with the order in its extras. The test builds that activity from the same
 * request intent, waits for it to finish, and hands its result back to MainActivity. The result's
 * "return" extra decides the answer: Alipay resolves only on "9000" and WeChat Pay only on code 0,
 * and any other value rejects with that value as the message.
 */
package com.evrovia.fwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrovia.fwapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric runs the activities and the main looper in the JVM; payment activities are built by
 * hand from the captured intents.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * org.json accepts single quotes and unquoted keys. The prepayid 'pp' is what the request
     * extra is checked against.
     */
    private static final String WX_ORDER = "{appid:'wx1', noncestr:'n', package:'Sign=WXPay', partnerid:'p', prepayid:'pp', sign:'s', timestamp:'1'}";

    /** Runs the main looper until the activity finishes, as its background work ends. */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. Each idle runs anything the background work has
        // posted to the main looper, such as a finish.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    /** Hands the started activity's result back to MainActivity, as Android does. */
    private static void returnResult(MainActivity main, Intent request, Activity started) {
        ShadowActivity shadow = shadowOf(started);
        // Passing the captured request intent matches the pending startActivityForResult, so
        // MainActivity's result handling answers the plugin call.
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void aliPayCarriesTheSdkStatusBack() throws Exception {
        MainActivity main = CordovaHost.start();
        CordovaHost.Answer answer = CordovaHost.call(main, "ALiPay", "callALiPay", "['app_id=1&biz_content=order']");

        // getNextStartedActivityForResult consumes the entry, so each call must take its own.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The order string is passed through unchanged in the "payinfo" extra.
        assertEquals("app_id=1&biz_content=order", request.getStringExtra("payinfo"));
        ALiPayActivity pay = Robolectric.buildActivity(ALiPayActivity.class, request).setup().get();
        awaitFinish(pay);
        returnResult(main, request, pay);

        // No Alipay app or server here: the SDK answers an unpaid status.
        String status = shadowOf(pay).getResultIntent().getStringExtra("return");
        assertNotNull(status);
        assertNotEquals("9000", status);
        assertFalse(answer.resolved());
        // On rejection the SDK status string itself becomes the message JavaScript receives.
        assertEquals(status, answer.message());
    }

    @Test
    public void aliPayResolvesOnly9000() throws Exception {
        MainActivity main = CordovaHost.start();
        CordovaHost.Answer answer = CordovaHost.call(main, "ALiPay", "callALiPay", "['order']");
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Result code 0 equals RESULT_CANCELED, yet the call resolves, so the "return" extra
        // decides and not the code.
        shadowOf(main).receiveResult(request, 0, new Intent().putExtra("return", "9000"));
        assertTrue(answer.resolved());
        assertEquals("9000", answer.message());

        // The user backs out of the payment activity: no result intent, and the call rejects.
        answer = CordovaHost.call(main, "ALiPay", "callALiPay", "['order']");
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Same code as the resolved case; only the null intent differs, and it rejects.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(answer.resolved());
    }

    @Test
    public void wxPayReturnsWeChatsCodeAndUnregisters() throws Exception {
        MainActivity main = CordovaHost.start();
        CordovaHost.Answer answer = CordovaHost.call(main, "WXPay", "callWXPay", "[" + WX_ORDER + "]");

        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // prepayid is copied from the order JSON into its own extra.
        assertEquals("pp", request.getStringExtra("prepayid"));
        // The controller is kept so that PayActivity can be destroyed later and its receiver count
        // checked.
        ActivityController<PayActivity> payController = Robolectric.buildActivity(PayActivity.class, request).setup();
        PayActivity pay = payController.get();

        // WeChat's part: the payment response the SDK hands to WXPayEntryActivity.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        awaitFinish(pay);
        returnResult(main, request, pay);
        assertTrue(answer.resolved());
        // The numeric code 0 arrives in JavaScript as the string "0".
        assertEquals("0", answer.message());

        // Counting the receivers before and after destroy shows that PayActivity holds exactly one
        // registered receiver and releases it on destroy.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        payController.pause().stop().destroy();
        assertEquals(receivers - 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void wxPayRejectsOtherCodesAndMissingFields() throws Exception {
        // With notifications already granted, MainActivity makes no permission request at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = CordovaHost.start();
        CordovaHost.Answer answer = CordovaHost.call(main, "WXPay", "callWXPay", "[" + WX_ORDER + "]");
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // An int extra, so the non-zero code -2 reaches JavaScript as "-2".
        shadowOf(main).receiveResult(request, 0, new Intent().putExtra("return", -2));
        assertFalse(answer.resolved());
        assertEquals("-2", answer.message());

        // The payment activity is closed before WeChat answers.
        answer = CordovaHost.call(main, "WXPay", "callWXPay", "[" + WX_ORDER + "]");
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, request).setup().get();
        // Finishing before WeChat answers still produces -2, the same rejection as a returned -2.
        pay.finish();
        returnResult(main, request, pay);
        assertFalse(answer.resolved());
        assertEquals("-2", answer.message());

        // An order without the remaining fields fails to parse before any activity starts.
        answer = CordovaHost.call(main, "WXPay", "callWXPay", "[{appid:'wx1'}]");
        assertFalse(answer.resolved());
        assertEquals("数据解析异常", answer.message());
        // Null shows that no payment activity was started for the bad order.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
