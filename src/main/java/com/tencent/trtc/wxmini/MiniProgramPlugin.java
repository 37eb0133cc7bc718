/*
 * Bridges Cordova calls to WeChat or Alipay mini programs by building a launch request from the
 * first JSON argument and handing it to the installed app. execute routes each action name to one
 * of three launchers; each launcher switches to the UI thread, reads and checks its keys, picks
 * the target mini program and page, and reports the outcome through the CallbackContext it was
 * given. The WeChat launchers first bring WeChat to the front and then send the request on a later
 * turn of the main looper, while the Alipay launcher opens a URI with an intent.
 */
package com.tencent.trtc.wxmini;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniProgramPlugin extends CordovaPlugin {
    public static final String TAG = "com.example.medapp";

    /**
     * Set on every execute call to the context of the most recent call; the launchers report
     * through the parameter they were passed instead.
     */
    CallbackContext callbackContext;

    /**
     * WeChat app id, mini program user name, page path and build type used by launchMiniProgram;
     * launchMiniProgramV2 reuses only miniprogramType.
     */
    private static final String appId = "YOUR_WECHAT_APP_ID";
    private static final String userName = "YOUR_MINI_PROGRAM_USER_NAME";
    private static final String path = "pages/videocall/videocall";
    private static final int miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("launchMiniProgram".equals(action)) {
            this.launchMiniProgram(args, callbackContext);
        } else if ("launchMiniProgramV2".equals(action)) {
            this.launchMiniProgramV2(args, callbackContext);
        } else if ("launchZFBMiniProgramByPageUrl".equals(action)) {
            this.launchZFBMiniProgramByPageUrl(args, callbackContext);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread so the Handler created below binds to the main looper and the WeChat
     * API is used from the main thread; a missing first argument throws inside run and ends up in
     * the outer catch.
     */
    private void launchMiniProgram(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "launchMiniProgram: 开始");
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = args.getJSONObject(0);
                    // Each key defaults to an empty string, so a missing key reports an error and
                    // then falls through to the emptiness checks below instead of stopping.
                    String roomId = "";
                    try {
                        roomId = jsonObject.getString("roomId");
                    } catch (JSONException e) {
                        callbackContext.error("房间号读取失败");
                        Log.d(TAG, "launchMiniProgram: 房间号读取失败");
                    }
                    Log.d(TAG, "launchMiniProgram: roomId = '" + roomId + "'");
                    String applyId = "";
                    try {
                        applyId = jsonObject.getString("applyId");
                    } catch (JSONException e) {
                        callbackContext.error("订单Id读取失败");
                        Log.d(TAG, "launchMiniProgram: 订单Id读取失败");
                    }
                    Log.d(TAG, "launchMiniProgram: applyId = '" + applyId + "'");
                    String userId = "";
                    try {
                        userId = jsonObject.getString("userId");
                    } catch (JSONException e) {
                        callbackContext.error("用户Id读取失败");
                        Log.d(TAG, "launchMiniProgram: 用户Id读取失败");
                    }
                    Log.d(TAG, "launchMiniProgram: userId = '" + userId + "'");

                    // Only roomId and applyId are required; an empty userId is still appended to
                    // the path as an empty value.
                    if (TextUtils.isEmpty(roomId)) {
                        callbackContext.error("房间号读取失败");
                        Log.d(TAG, "launchMiniProgram: 房间号读取失败");
                    } else if (TextUtils.isEmpty(applyId)) {
                        callbackContext.error("订单Id读取失败");
                        Log.d(TAG, "launchMiniProgram: 订单Id读取失败");
                    } else {
                        Log.d(TAG, "launchMiniProgram: 初始化开始");
                        IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), appId);

                        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = userName;
                        // Values are appended as given; for roomId 123, applyId A9 and userId u1
                        // the path becomes
                        // pages/videocall/videocall?roomId=123&applyId=A9&userId=u1.
                        req.path = path + "?roomId=" + roomId + "&applyId=" + applyId + "&userId=" + userId;
                        req.miniprogramType = miniprogramType;

                        Log.d(TAG, "launchMiniProgram: userName = '" + req.userName + "'");
                        Log.d(TAG, "launchMiniProgram: path = '" + req.path + "'");
                        Log.d(TAG, "launchMiniProgram: miniprogramType = '" + req.miniprogramType + "'");
                        Log.d(TAG, "launchMiniProgram: 初始化成功");

                        // The request is sent only if WeChat could be brought up; otherwise the
                        // caller gets the retry error and nothing is posted.
                        if (api.openWXApp()) {
                            // Posting with a 1 ms delay makes sendReq run on a later pass of the
                            // main message loop, after openWXApp has returned.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (api.sendReq(req)) {
                                        callbackContext.success("调用成功");
                                        Log.d(TAG, "launchMiniProgram: 调用成功");
                                    } else {
                                        callbackContext.error("调用失败");
                                    }
                                }
                            }, 1);
                        } else {
                            callbackContext.error("打开微信失败，请稍后重试");
                        }
                    }
                } catch (Exception e) {
                    callbackContext.error("调用失败");
                    Log.d(TAG, "launchMiniProgram: 调用失败");
                    Log.d(TAG, e.getMessage());
                    Log.d(TAG, e.toString());

                }
            }
        });
    }

    /**
     * Generalised WeChat launcher in which the type key chooses the app id, mini program and page,
     * and param is appended as the page query string.
     */
    private void launchMiniProgramV2(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "launchMiniProgramV2: 开始");
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = args.getJSONObject(0);
                    String type = "";
                    try {
                        type = jsonObject.getString("type");
                    } catch (JSONException e) {
                        callbackContext.error("类型读取失败");
                        Log.d(TAG, "launchMiniProgramV2: 类型读取失败");
                    }
                    Log.d(TAG, "launchMiniProgramV2: type = '" + type + "'");
                    String param = "";
                    try {
                        param = jsonObject.getString("param");
                    } catch (JSONException e) {
                        callbackContext.error("参数读取失败");
                        Log.d(TAG, "launchMiniProgramV2: 参数读取失败");
                    }
                    Log.d(TAG, "launchMiniProgramV2: param = '" + param + "'");

                    // Both keys must be non-empty for every type, including types whose path
                    // ignores param.
                    if (TextUtils.isEmpty(type)) {
                        callbackContext.error("类型读取失败");
                        Log.d(TAG, "launchMiniProgramV2: 类型读取失败");
                    } else if (TextUtils.isEmpty(param)) {
                        callbackContext.error("参数读取失败");
                        Log.d(TAG, "launchMiniProgramV2: 参数读取失败");
                    } else {
                        Log.d(TAG, "launchMiniProgramV2: 初始化开始");
                        String finalUserName;
                        String finalAppId;
                        // The four bjyb types use their own app id and user name, chatNew uses the
                        // chat mini program under the default app id, and every other type uses
                        // the defaults; each branch assigns both values, so later reads compile.
                        if (type.equals("bjybPayScene") || type.equals("bjybRefundScene") || type.equals("bjybCodeScene") || type.equals("bjybCardScene")) {
                            finalAppId = "YOUR_BJYB_WECHAT_APP_ID";
                            finalUserName = "YOUR_BJYB_MINI_PROGRAM_USER_NAME";
                        } else if (type.equals("chatNew")) {
                            finalAppId = "YOUR_WECHAT_APP_ID";
                            finalUserName = "YOUR_CHAT_MINI_PROGRAM_USER_NAME";
                        } else {
                            finalAppId = "YOUR_WECHAT_APP_ID";
                            finalUserName = "YOUR_MINI_PROGRAM_USER_NAME";
                        }
                        IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), finalAppId);

                        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        // For type chat with param a=1 the path becomes pages/TUI-Index/index?a=1
                        // under the default app id and user name.
                        if (type.equals("videocall")) {
                            req.path = "pages/videocall/videocall?" + param;
                        } else if (type.equals("chat")) {
                            req.path = "pages/TUI-Index/index?" + param;
                        }else if (type.equals("chatNew")) {
                            req.path = "pages/onlineConsultation/index?" + param;
                        } else if (type.equals("olTreatVisit")) {
                            // This page carries a fixed query, so the supplied param is checked
                            // but not used.
                            req.path = "pages/Hospital/register/register?sgtype=2&gtype=13";
                        } else if (type.equals("bjybPayScene") || type.equals("bjybRefundScene") || type.equals("bjybCodeScene") || type.equals("bjybCardScene")) {
                            // The bjyb types take the whole path from the path key; if it is
                            // absent getString throws and the outer catch reports a generic
                            // failure.
                            req.path = jsonObject.getString("path");
                        } else if (type.equals("ipPreCollection")) {
                            req.path = "auto/pages/ip-pre/ipPre?" + param;
                        } else if (type.equals("donateBlood")) {
                            req.path = "pages/bloodDonation/index/index";
                            // These two types switch to the chat mini program's user name but keep
                            // the API created above with the default app id.
                            finalUserName = "YOUR_CHAT_MINI_PROGRAM_USER_NAME";
                        } else if (type.equals("submitCard")) {
                            req.path = "pages/personalCenter/addFaceStyle/index?" + param;
                            finalUserName = "YOUR_CHAT_MINI_PROGRAM_USER_NAME";
                        } else {
                            callbackContext.error("类型不符");
                            Log.d(TAG, "launchMiniProgramV2: 调用失败，类型不符");
                            // An unrecognised type returns before WeChat is opened, so no request
                            // is sent.
                            return;
                        }
                        // User name and build type are set after the path switch because
                        // finalUserName can still change inside it.
                        req.userName = finalUserName;
                        req.miniprogramType = miniprogramType;

                        Log.d(TAG, "launchMiniProgramV2: userName = '" + req.userName + "'");
                        Log.d(TAG, "launchMiniProgramV2: path = '" + req.path + "'");
                        Log.d(TAG, "launchMiniProgramV2: miniprogramType = '" + req.miniprogramType + "'");
                        Log.d(TAG, "launchMiniProgramV2: 初始化成功");

                        // Same open-then-post sequence as in launchMiniProgram, reporting success
                        // only when sendReq returns true.
                        if (api.openWXApp()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (api.sendReq(req)) {
                                        callbackContext.success("调用成功");
                                        Log.d(TAG, "launchMiniProgramV2: 调用成功");
                                    } else {
                                        callbackContext.error("调用失败");
                                    }
                                }
                            }, 1);
                        } else {
                            callbackContext.error("打开微信失败，请稍后重试");
                        }

                    }
                } catch (Exception e) {
                    callbackContext.error("调用失败");
                    Log.d(TAG, "launchMiniProgramV2: 调用失败");
                    Log.d(TAG, e.getMessage());
                    Log.d(TAG, e.toString());

                }
            }
        });
    }

    /**
     * Opens an Alipay mini program page through the alipays URI scheme; only the BJYB type is
     * accepted.
     */
    private void launchZFBMiniProgramByPageUrl(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "launchZFBMiniProgramByPageUrl: 开始");
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = args.getJSONObject(0);
                    String type = "";
                    try {
                        type = jsonObject.getString("type");
                    } catch (JSONException e) {
                        callbackContext.error("类型读取失败");
                        Log.d(TAG, "launchZFBMiniProgramByPageUrl: 类型读取失败");
                    }
                    Log.d(TAG, "launchZFBMiniProgramByPageUrl: type = '" + type + "'");
                    String url = "";
                    try {
                        url = jsonObject.getString("url");
                    } catch (JSONException e) {
                        callbackContext.error("参数读取失败");
                        Log.d(TAG, "launchZFBMiniProgramByPageUrl: 路径读取失败");
                    }
                    Log.d(TAG, "launchZFBMiniProgramByPageUrl: url = '" + url + "'");

                    // As in the WeChat launchers, a missing key reports an error, then the empty
                    // default fails this check and reports again.
                    if (TextUtils.isEmpty(type)) {
                        callbackContext.error("类型读取失败");
                        Log.d(TAG, "launchZFBMiniProgramByPageUrl: 类型读取失败");
                    } else if (TextUtils.isEmpty(url)) {
                        callbackContext.error("参数读取失败");
                        Log.d(TAG, "launchZFBMiniProgramByPageUrl: 路径读取失败");
                    } else {
                        Log.d(TAG, "launchZFBMiniProgramByPageUrl: 初始化开始");

                        if (type.equals("BJYB")) {
                            // The page URL is percent-encoded as UTF-8 so its own separators stay
                            // inside the page parameter; for pages/index?x=1 the value becomes
                            // pages%2Findex%3Fx%3D1.
                            String schemeStr = "alipays://platformapi/startapp" + "?appId=" + "YOUR_ALIPAY_APP_ID" + "&page=" + URLEncoder.encode(url, "utf-8");
                            Uri alipayUri = Uri.parse(schemeStr);
                            Intent intent = new Intent(Intent.ACTION_VIEW, alipayUri);
                            // Started with request code 0 and this plugin as the result receiver;
                            // an exception thrown while starting the activity reaches the outer
                            // catch.
                            cordova.startActivityForResult(MiniProgramPlugin.this, intent, 0);
                            // Success is reported as soon as the intent is started, not when
                            // Alipay returns.
                            callbackContext.success("调用成功");
                            Log.d(TAG, "launchZFBMiniProgramByPageUrl: 调用成功");
                        } else {
                            callbackContext.error("类型不符");
                            Log.d(TAG, "launchZFBMiniProgramByPageUrl: 调用失败，类型不符");
                        }

                    }
                } catch (Exception e) {
                    callbackContext.error("调用失败");
                    Log.d(TAG, "launchZFBMiniProgramByPageUrl: 调用失败");
                    Log.d(TAG, e.getMessage());
                    Log.d(TAG, e.toString());

                }
            }
        });
    }

    /**
     * Only forwards to the base class, so the result of the Alipay activity started with request
     * code 0 is not read and does not change what the caller was told.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }
}
