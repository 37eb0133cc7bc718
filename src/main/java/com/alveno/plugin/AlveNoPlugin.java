/*
 * Exposes one Cordova action, "alveNo", that launches a WeChat mini program from the web page. On
 * the UI thread it creates the SDK API for a fixed app id and checks that WeChat is installed. It
 * then builds a launch request whose path carries the map id, the app key and an optional target
 * id from the first argument. Finally it opens WeChat and sends the request from a handler after a
 * short delay, reporting each outcome once through the callback given to execute.
 */
package com.alveno.plugin;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AlveNoPlugin extends CordovaPlugin {

    public static final String TAG = "com.evrovia.fwapp";

    private static final String appId = "YOUR_WECHAT_APP_ID";
    private static final String userName = "YOUR_MINIPROGRAM_USERNAME";
    private static final String mapId = "YOUR_ALVENO_MAP_ID";
    private static final String appKey = "YOUR_ALVENO_APP_KEY";
    private static final int miniprogramType = 0;

    private IWXAPI api;
    /**
     * These are fields so that the delayed runnable reads the same instances the UI-thread block
     * has just built, and each call overwrites them.
     */
    private WXLaunchMiniProgram.Req req;

    CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Any other action returns false, so Cordova reports it as not found.
        if ("alveNo".equals(action)) {
            alveNo(args, callbackContext);
            return true;
        }
        return false;
    }

    private void alveNo(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "alveNo: 开始");
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Log.d(TAG, "alveNo: 初始化开始");
                    api = WXAPIFactory.createWXAPI(cordova.getActivity(), appId);
                    if (!api.isWXAppInstalled()) {
                        callbackContext.error("院内导航功能需安装微信后使用");
                        return;
                    }

                    req = new WXLaunchMiniProgram.Req();
                    req.userName = userName;
                    // For example, with id "m1", key "k1" and targetId "p9", the final path is
                    // "pages/index?id=m1&appKey=k1&poi=p9".
                    req.path = "pages/index?id=" + mapId + "&appKey=" + appKey;

                    // 尝试获取poi
                    String poi = null;
                    // A missing first argument, a non-object argument or a missing targetId throws
                    // JSONException, which is only logged, so the launch goes on without a poi
                    // parameter. An empty targetId is skipped the same way.
                    try {
                        poi = args.getJSONObject(0).getString("targetId");
                        if (!TextUtils.isEmpty(poi)) {
                            req.path += "&poi=" + poi;
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "alveNo: poi读取失败");
                    }

                    req.miniprogramType = miniprogramType;

                    Log.d(TAG, "alveNo: 初始化成功");

                    if (api.openWXApp()) {

                        // The request is sent only after openWXApp returns true. The Handler is
                        // created on the UI thread, so its runnable also runs there, about 1 ms
                        // later, and resolves or rejects from the result of sendReq.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (api.sendReq(req)) {
                                    callbackContext.success("调用成功");
                                    Log.d(TAG, "alveNo: 调用成功");
                                } else {
                                    callbackContext.error("调用失败");
                                }
                            }
                        }, 1);

                    } else callbackContext.error("打开微信失败，请稍后重试");
                } catch (Exception e) {
                    // Any exception from creating the API, building the request or opening WeChat
                    // rejects with the generic failure message.
                    callbackContext.error("调用失败");
                    Log.d(TAG, "alveNo: 调用失败");
                    Log.d(TAG, e.getMessage());
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Only delegates to Cordova, because nothing here starts an activity for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
