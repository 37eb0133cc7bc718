/*
 * Runs one payment with the Alipay SDK using the order string from the "payinfo" extra, then
 * returns the SDK's status to the caller and closes. onCreate starts the payV2 call on a new
 * thread, and that thread hands the result map to mHandler. mHandler runs on the main thread,
 * wraps the map in PayResult, sets the activity result and finishes.
 */
package com.evrovia.fwapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.evrovia.fwapp.aliapi.PayResult;

import java.util.Map;

public class ALiPayActivity extends Activity {


    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent=getIntent();
        Log.i("ALiPayActivity","进入支付宝支付Activity");
        final String orderInfo = intent.getStringExtra("payinfo");   // 订单信息
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ALiPayActivity.this);
                // payV2 blocks until the payment flow ends, which is why it runs on its own thread
                // instead of the main one.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在后台线程中调起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so it binds to the main looper and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            PayResult payResult;
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultString = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.i("ALiPayActivity","支付成功");
                    } else {
                        Log.i("ALiPayActivity","支付失败");
                    }

                    Intent resultintent = new Intent();
                    resultintent.putExtra("return",resultStatus);
                    // The result code is always 0; the outcome travels only in the "return" extra.
                    ALiPayActivity.this.setResult(0,resultintent);
                    ALiPayActivity.this.finish();

                    break;
                }

                default:
                    break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
