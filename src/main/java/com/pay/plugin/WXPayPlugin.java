/*
 * Exposes "callWXPay", which copies seven signed order fields from the first argument's object
 * into an intent for PayActivity and resolves from that activity's integer result. The callback is
 * kept in a field because the answer returns later through onActivityResult with request code 0.
 * Each execute overwrites that field, so only the latest call's callback is answered.
 */
package com.pay.plugin;

import android.content.Intent;

import com.evrovia.fwapp.PayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayPlugin extends CordovaPlugin {

    CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("callWXPay".equals(action)) {
            callWXPay(args, callbackContext);
            return true;
        }
        return false;
    }

    private void callWXPay(final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    // Every one of the seven fields must be present. getString throws on the first
                    // missing one, which rejects with the parse-error message, and no activity is
                    // started.
                    JSONObject payinfo = args.getJSONObject(0);

                    intent.putExtra("appid", payinfo.getString("appid"));
                    intent.putExtra("noncestr", payinfo.getString("noncestr"));
                    intent.putExtra("package", payinfo.getString("package"));
                    intent.putExtra("partnerid", payinfo.getString("partnerid"));
                    intent.putExtra("prepayid", payinfo.getString("prepayid"));
                    intent.putExtra("sign", payinfo.getString("sign"));
                    intent.putExtra("timestamp", payinfo.getString("timestamp"));

                    intent.setClass(cordova.getActivity(), PayActivity.class);
                    // Request code 0 here matches the check in onActivityResult, and passing this
                    // plugin routes the result back to it.
                    cordova.startActivityForResult(WXPayPlugin.this, intent, 0);
                } catch (JSONException e) {
                    callbackContext.error("数据解析异常");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 0) {
            // A missing extra, or a result without code 0 and an intent (the activity closed or
            // cancelled), reads as -2. Only 0 resolves; every other value, including -2, rejects.
            int return_code = resultCode == 0 && intent != null ? intent.getIntExtra("return", -2) : -2;
            // For example, result code 0 with a "return" extra of -1 rejects with -1, and a closed
            // activity with no intent rejects with -2.
            if(return_code == 0) {
                callbackContext.success(return_code);
            }
            else {
                callbackContext.error(return_code);
            }
        }
    }
}
