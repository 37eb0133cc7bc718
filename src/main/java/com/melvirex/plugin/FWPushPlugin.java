/*
 * Exposes the Cordova action "callFWPush", which returns the device details kept in shared
 * preferences as one JSON object. On the UI thread it reads each of the eight values through
 * SharedPreferenceUtil and puts each under its Constants key. It then resolves the callback with
 * the object.
 */
package com.melvirex.plugin;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FWPushPlugin extends CordovaPlugin {

    CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("callFWPush".equals(action)) {
            callFWPush(args, callbackContext);
            return true;
        }
        return false;
    }


    private void callFWPush(final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unset values come back as empty strings, so the object holds all eight keys even
                // before anything has been stored.
                JSONObject deviceInfo = new JSONObject();
                try {
                    deviceInfo.put(Constants.SP_TOKEN, SharedPreferenceUtil.getToken());
                    deviceInfo.put(Constants.SP_ROM, SharedPreferenceUtil.getRom());
                    deviceInfo.put(Constants.SP_VERSION, SharedPreferenceUtil.getVersion());
                    deviceInfo.put(Constants.SP_ANDROID_VERSION, SharedPreferenceUtil.getAndroidVersion());
                    deviceInfo.put(Constants.SP_BRAND, SharedPreferenceUtil.getBrand());
                    deviceInfo.put(Constants.SP_MODEL, SharedPreferenceUtil.getModel());
                    deviceInfo.put(Constants.SP_MANUFACTURER, SharedPreferenceUtil.getManufacturer());
                    deviceInfo.put(Constants.SP_DEVICE, SharedPreferenceUtil.getDevice());
                } catch (JSONException e) {
                    Log.e("push plugin", "JSONException");
                }
                callbackContext.success(deviceInfo);
            }
        });
    }
}
