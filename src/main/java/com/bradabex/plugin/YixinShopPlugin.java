/*
 * Cordova plugin that, for the "yixinShop" action, opens WeChat and then asks it to launch a mini
 * program whose app id, user name and type are fixed constants. execute dispatches to yixinShop,
 * which does all the work on the UI thread. It creates the WeChat API object, fails if WeChat is
 * missing, builds the launch request, opens WeChat, and posts the request shortly after. Each
 * outcome is reported once through the JS callback, and the api and req fields are shared between
 * the UI runnable and the delayed runnable.
 */
package com.bradabex.plugin;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class YixinShopPlugin extends CordovaPlugin {
    /**
     * 微信appid
     */
    private static final String appId = "YOUR_WECHAT_APP_ID";
    /**
     * 小程序原始id
     */
    private static final String userName = "YOUR_MINIPROGRAM_USERNAME";
    /**
     * 打开微信小程序的版本类型
     */
    private static final int miniprogramType = 0;
    /**
     * Both fields are reassigned on every call, and the delayed runnable reads them when it runs
     * rather than capturing them at posting time.
     */
    private IWXAPI api;
    private WXLaunchMiniProgram.Req req;
    CallbackContext callbackContext;

    public static final String TAG = "com.evrovia.fwapp";

    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Returning false for any other action makes Cordova report the action as invalid to
        // JavaScript.
        if ("yixinShop".equals(action)){
            yixinShop(data,callbackContext);
            return true;
        }
        return false;
    }

    /**
     * 打开医心商店小程序
     */
    private void yixinShop(final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "yixinShop: 开始");
        // Because the work is posted to the UI thread, execute returns true at once and the result
        // arrives later through callbackContext.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "yixinShop: 初始化开始");
                    api = WXAPIFactory.createWXAPI(cordova.getActivity(), appId);
                    // Without WeChat the call ends here, before any request is built or sent.
                    if(!api.isWXAppInstalled()){
                        callbackContext.error("医心商店功能需安装微信后使用");
                        return;
                    }
                    req = new WXLaunchMiniProgram.Req();
                    req.userName = userName;
                    req.miniprogramType = miniprogramType;
                    Log.d(TAG, "yixinShop: 初始化成功");
                    //先打开微信，再延迟发送打开小程序的请求
                    if(api.openWXApp()){
                        // This Handler is created on the UI thread, so it posts to the main
                        // looper. The 1 ms delay queues sendReq until after openWXApp has
                        // returned. Success is reported only if sendReq went through.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(api.sendReq(req)){
                                    callbackContext.success("调用成功");
                                    Log.d(TAG, "yixinShop: 调用成功");
                                }else{
                                    callbackContext.error("调用失败");
                                }
                            }
                        },1);
                    }else{
                        callbackContext.error("打开微信失败，请稍后重试");
                    }
                } catch (Exception e) {
                    // Setup failures such as a WeChat SDK exception get the same generic message
                    // as a rejected sendReq, so the logs are the only way to tell them apart.
                    callbackContext.error("调用失败");
                    Log.d(TAG, "yixinShop: 调用失败");
                    Log.d(TAG, e.getMessage());
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This only delegates to the base class, since the plugin reads no activity result from
        // the mini-program launch.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
