/*
 * Exposes the Cordova action "callALiPay", which passes the order string from the first argument
 * to ALiPayActivity and resolves from that activity's result. The callback is kept in a field
 * because the answer arrives later in onActivityResult. Each execute overwrites the field, so only
 * the latest call's callback receives a result.
 */
package com.pay.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.evrovia.fwapp.ALiPayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ALiPayPlugin extends CordovaPlugin {

    CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("callALiPay".equals(action)) {
            callALiPay(args, callbackContext);
            return true;
        }
        return false;
    }

    private void callALiPay(final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    // A missing first argument throws and is caught below, which rejects with the
                    // parse-error message and starts no activity.
                    String payinfo = args.getString(0);
                    intent.putExtra("payinfo", payinfo);
                    intent.setClass(cordova.getActivity(), ALiPayActivity.class);
                    // Passing this plugin makes Cordova route the result back to onActivityResult
                    // here, and request code 0 is the value that method checks.
                    cordova.startActivityForResult(ALiPayPlugin.this, intent, 0);
                } catch (Exception e) {
                    callbackContext.error("数据解析异常");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 0) {
            // Only result code 0 with an intent carries a status. Any other result, such as the
            // user backing out, reads as null.
            String return_code = resultCode == 0 && intent != null ? intent.getStringExtra("return") : null;
            // Only the exact string "9000" resolves, with that string as the value. Any other code
            // rejects with that code, for example "8000" gives error("8000"), and a null code
            // rejects with null.
            if(TextUtils.equals(return_code, "9000")) {
                callbackContext.success(return_code);
            }
            else {
                callbackContext.error(return_code);
            }
        }
    }
}
