/*
 * Receives WeChat payment results through the SDK's intent handling, rebroadcasts the error code
 * inside the app's own package, then closes itself. A fresh launch and a relaunch of an existing
 * instance both route their intent through the same handler.
 */
package com.evrovia.fwapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private static final String ACTION_INTENT = "com.evrovia.fwapp.wxpayresult";

    private IWXAPI api;
	/**
	 * Holds -2 until a pay response arrives; after that it holds that response's errCode.
	 */
	private int result = -2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the latest launch.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 微信支付结果
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.i("WXPayEntryActivity","errCode = "+resp.errCode);
			result = resp.errCode;
			Intent intent = new Intent(ACTION_INTENT);
			intent.setPackage(getPackageName());
			intent.putExtra("WXPayResult", result);
			sendBroadcast(intent);
			finish();
		}
	}
}
