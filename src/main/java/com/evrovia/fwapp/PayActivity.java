/*
 * onCreate registers the app with IWXAPI and starts PayTask, whose doInBackground copies seven
 * intent extras into a PayReq and calls sendReq off the main thread. The same onCreate registers
 * WXPayResultBroadcast for the action "com.evrovia.fwapp.wxpayresult" as not exported, so other
 * apps cannot deliver to it. The receiver turns the "WXPayResult" code into the activity result,
 * and onDestroy unregisters it.
 */
package com.evrovia.fwapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Sends one WeChat Pay request built from intent extras. It finishes when the result broadcast
 * arrives and returns the code to its caller, or with no result when the request can't be sent.
 */
public class PayActivity extends Activity {
    /**
     * Created and registered in onCreate before PayTask starts, so doInBackground sees it set.
     */
    private IWXAPI api;
    private Intent intent;
    private PayTask payTask;
    WXPayResultBroadcast broadcastReceiver=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api= WXAPIFactory.createWXAPI(this,null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        Log.i("PayActivity","初始化完毕");
        intent=getIntent();
        payTask=new PayTask();
        payTask.execute();

        //注册Receiver
        broadcastReceiver = new WXPayResultBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovia.fwapp.wxpayresult");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


    }


    //微信支付接受广播
    public  class WXPayResultBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "WXPayResult" extra reads as -2, which is passed on like any other code.
            int errCode = intent.getIntExtra("WXPayResult", -2);
            Log.i("PayActivity", "WXPayResultBroadcast" + errCode);
            Intent resultintent = new Intent();
            resultintent.putExtra("return", errCode);
            // The result code is always 0, so callers read the outcome from the int "return"
            // extra; the receiver is an inner class so it can finish its enclosing activity.
            PayActivity.this.setResult(0,resultintent);
            PayActivity.this.finish();

        }

    }

    /**
     * A private AsyncTask unrelated to the SDK class of the same name used in ALiPayActivity;
     * execute() passes no arguments, so params is empty and all input comes from the activity's
     * intent field.
     */
    private  class  PayTask extends AsyncTask<String,Integer,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("PayActivity","开始");
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                Log.i("PayActivity","开始解析");
                PayReq req = new PayReq();
                // Each extra is read twice. A missing extra makes Log.i throw on the null message,
                // which lands in the catch, so sendReq is not called and the activity finishes.
                req.appId = intent.getStringExtra("appid") ;
                Log.i("PayActivity", intent.getStringExtra("appid"));
                req.nonceStr = intent.getStringExtra("noncestr");
                Log.i("PayActivity", intent.getStringExtra("noncestr"));
                req.packageValue = intent.getStringExtra("package");
                Log.i("PayActivity", intent.getStringExtra("package"));
                req.partnerId = intent.getStringExtra("partnerid");
                Log.i("PayActivity", intent.getStringExtra("partnerid"));
                req.prepayId= intent.getStringExtra("prepayid");
                Log.i("PayActivity", intent.getStringExtra("prepayid"));
                req.sign = intent.getStringExtra("sign");
                Log.i("PayActivity", intent.getStringExtra("sign"));
                req.timeStamp = intent.getStringExtra("timestamp");
                Log.i("PayActivity", intent.getStringExtra("timestamp"));
                // The outcome reaches this activity only through WXPayResultBroadcast, not through
                // the return of this call.
                api.sendReq(req);
            }catch(Exception e){
                Log.e("PAY_GET", "支付调起失败："+e.getMessage());
                final String message = "支付调起失败："+e.getMessage();
                // Toast 需要在主线程中显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PayActivity.this,message,Toast.LENGTH_SHORT).show();
                        // No request went out, so no result broadcast will come.
                        finish();
                    }
                });
            }
            // The return value is unused, since PayTask has no onPostExecute.
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();

    }


}
