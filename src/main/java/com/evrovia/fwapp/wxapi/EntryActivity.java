/*
 * Receives WeChat open SDK intents and has the SDK dispatch them to onReq and onResp. The IWXAPI
 * made in onCreate is reused when a new intent arrives.
 */
package com.evrovia.fwapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's requests and responses for the open SDK and hands them to onReq and onResp.
 */
public class EntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "EntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onNewIntent relies on this field being set here.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent, so later getIntent calls return it and not the one that started
        // the activity.
        setIntent(intent);
        // The SDK parses the intent and calls back into onReq or onResp on this activity.
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are accepted and ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The "errCode = " text is what the tests search for under the "EntryActivity" tag.
        Log.i(TAG, "type = " + resp.getType() + ", errCode = " + resp.errCode);
    }
}
