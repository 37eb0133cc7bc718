/*
 * Opens a WeChat mini program from a Cordova call, passing the caller's callTime, parameter and
 * patId into the mini program's start page path. execute accepts only the "patientMeal" action and
 * hands it to patientMeal, which does all its work on the UI thread. There it reads the three
 * values, builds the launch request and opens WeChat. A handler posted 1 ms later sends the
 * request and reports success or failure to the JavaScript callback.
 */
package group.wincome.plugins.patientMeal;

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
import org.json.JSONObject;

public class PatientMealPlugin extends CordovaPlugin {
    public static final String TAG = "com.example.clientapp";
    /**
     * Reassigned on every call and read later by the delayed runnable, so a second call before
     * that runnable runs changes what it sends.
     */
    private IWXAPI api;
    // 微信appId
    private static final String appId = "YOUR_WECHAT_APP_ID";
    // 微信小程序原始id
    private static final String userName = "YOUR_MINI_PROGRAM_ID";
    // 微信小程序 0 正式版  1 测试版  2 体验版 ;
    private static final int miniprogramType = 0;
    private WXLaunchMiniProgram.Req req;
    /**
     * Stored by execute but not read here; patientMeal uses the context passed to it instead.
     */
    CallbackContext callbackContext;



    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Any other action returns false, which Cordova treats as an unknown action.
        if ("patientMeal".equals(action)) {
            patientMeal(args,callbackContext);
            return true;
        }
        return false;
    }

    private void  patientMeal(final JSONArray args,final CallbackContext callbackContext)throws JSONException{
        Log.d(TAG, "patientMeal: 开始");
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "patientMeal: 初始化开始");
                    // A missing or non-object first argument throws here and is reported through
                    // the outer catch as "调用失败".
                    JSONObject object=args.getJSONObject(0);
                    String callTime;
                    // Each key is read on its own, so a missing key becomes an empty string and
                    // does not stop the launch.
                    try {
                       callTime = object.getString("callTime");
                    }catch (JSONException e){
                        callTime="";
                        Log.d(TAG, "patientMeal: callTime读取失败");
                    }
                    String parameter;
                    try {
                        parameter = object.getString("parameter");
                    }catch (JSONException e){
                        parameter="";
                        Log.d(TAG, "patientMeal: parameter读取失败");
                    }
                    String patId;
                    try {
                        patId = object.getString("patId");
                    }catch (JSONException e){
                        patId="";
                        Log.d(TAG, "patientMeal: patId读取失败");
                    }


                    // A new API instance is created on each call and bound to the fixed app id.
                    api = WXAPIFactory.createWXAPI(cordova.getActivity(),appId);
                    req = new WXLaunchMiniProgram.Req();
                    req.userName = userName; // 原始id不是APPID!
                    // The three values are concatenated unencoded; a missing key still leaves its
                    // name, e.g. callTime=&callFrom=FWAPP&parameter=&patId=.
                    req.path = "pages/nhl_index/nhl_index?callTime="+callTime+"&callFrom=FWAPP&parameter="+parameter+"&patId="+patId;
                    req.miniprogramType = miniprogramType;
                    Log.d(TAG, "patientMeal: 初始化成功");
                    // If WeChat cannot be opened, the request is never sent and only the error
                    // callback fires.
                    if (api.openWXApp()){
                        // 打开微信后延迟执行 sendReq
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                // This runs on a later pass of the main loop, after openWXApp has
                                // returned; success is reported only if sendReq went through.
                                if (api.sendReq(req)) {
                                    callbackContext.success("调用成功");
                                    Log.d(TAG, "patientMeal: 调用成功");
                                } else {
                                    callbackContext.error("调用失败");
                                }
                            }
                        }, 1);
                    }else {
                        callbackContext.error("打开微信失败，请稍后重试");
                    }
                }catch (Exception e){
                    // Errors from reading the arguments and from building or opening the request
                    // all end in this one message.
                    callbackContext.error("调用失败");
                    Log.d(TAG, "patientMeal: 调用失败");
                    Log.d(TAG, e.getMessage());
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
