/*
 * Exposes one Cordova action, "init", that starts JPush, records device and ROM details, and on
 * MIUI or EMUI starts the matching vendor push channel. execute dispatches to init, which moves
 * all work onto the activity's UI thread. There getRomInfo fills a RomInfo by reading system
 * properties through reflection, and init copies its fields into SharedPreferenceUtil before
 * choosing a channel by romName. The Cordova callback is answered from that UI-thread task:
 * success once every step has run, error if any step throws.
 */
package com.android.init.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.melvirex.plugin.SharedPreferenceUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AndroidInitPlugin extends CordovaPlugin {
    public static final String TAG = "com.evrovia.fwapp";

    /**
     * Holds the context of the latest execute call; init takes the context as its own parameter
     * and does not read this field.
     */
    CallbackContext callbackContext;

    /**
     * Returns true only for "init"; any other action returns false, which tells Cordova the action
     * is not handled here.
     */
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("init".equals(action)) {
            init(args, callbackContext);
            return true;
        }
        return false;
    }

    /**
     * Returns at once because the work is only queued on the UI thread, so the JavaScript side
     * learns the outcome solely through the callback.
     */
    private void init(JSONArray args, CallbackContext callbackContext) {
        Log.d(TAG, "init: 开始");//输出到控制台

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // 授权 JPush 收集设备信息后再初始化 JPush
                    JCollectionAuth.setAuth(cordova.getActivity(), true);
                    JPushInterface.init(cordova.getActivity());

                    // A RomInfo field is null for any property that was empty or could not be
                    // read, and the setters below receive it as is.
                    RomInfo romInfo = getRomInfo();
                    SharedPreferenceUtil.setAndroidVersion(romInfo.androidVersion);
                    SharedPreferenceUtil.setBrand(romInfo.brand);
                    SharedPreferenceUtil.setModel(romInfo.model);
                    SharedPreferenceUtil.setManufacturer(romInfo.manufacturer);
                    SharedPreferenceUtil.setDevice(romInfo.device);
                    // 识别到厂商 ROM 时记录 ROM 信息并注册对应的厂商推送通道
                    if (!TextUtils.isEmpty(romInfo.romName)) {
                        SharedPreferenceUtil.setRom(romInfo.romName);
                        // romVersion can be null even when romName is set, for example an EMUI
                        // string with no underscore, so it is stored only when present.
                        if (!TextUtils.isEmpty(romInfo.romVersion)) {
                            SharedPreferenceUtil.setVersion(romInfo.romVersion);
                        }
                        // getRomInfo sets romName only to "MIUI" or "EMUI", and null was ruled out
                        // above, so these two cases cover every value it can produce.
                        switch (romInfo.romName) {
                            //XIAOMI ROM，仅在主进程注册小米推送
                            case "MIUI":
                                ActivityManager am = (ActivityManager) cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                                String mainProcessName = cordova.getActivity().getPackageName();
                                int myPid = android.os.Process.myPid();
                                // Both pid and name are compared, so a process whose pid matches
                                // but whose name differs from the package name does not register.
                                for (ActivityManager.RunningAppProcessInfo info : infos) {
                                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                                        MiPushClient.registerPush(cordova.getActivity(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                                    }
                                }
                                break;

                            //HUAWEI ROM
                            case "EMUI":
                                // connect and getToken are started back to back without waiting on
                                // each other; their handlers only log result codes, and success is
                                // sent without waiting for either.
                                HMSAgent.connect(cordova.getActivity(), new ConnectHandler() {


                                    @Override
                                    public void onConnect(int rst) {
                                        Log.d(TAG, "showMsg:" + "HMS connect end:" + rst);
                                    }
                                });

                                Log.d(TAG, "showMsg:" + "get HWPush token begin");
                                HMSAgent.Push.getToken(new GetTokenHandler() {
                                    @Override
                                    public void onResult(int rtnCode) {
                                        Log.d(TAG, "showMsg:" + "get HWPush token end: code = " + rtnCode);
                                    }
                                });
                                break;

                            default:
                                break;
                        }
                    }
                    // Reached on the MIUI, EMUI or no-channel path alike; it means only that
                    // nothing threw, not that a push channel registered.
                    callbackContext.success();//操作完成

                } catch (Exception e) {

                    // Any exception from JPush start-up, the preference writes or channel
                    // registration lands here; values written before the failure stay written.
                    callbackContext.error("调用失败");
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    Log.d(TAG, e.toString());
                }


            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads each property through the static android.os.SystemProperties.get(String) by
     * reflection; the Class object passed as receiver is ignored for a static method. A property
     * is kept only when non-empty, so missing ones leave the field null. MIUI is tested before
     * EMUI and each returns early, so a device reporting both is treated as MIUI. Any exception
     * stops reading and returns the partly filled object; a failure at the model read, for
     * example, leaves model, manufacturer, device and both ROM fields null.
     */
    private static RomInfo getRomInfo() {
        RomInfo romInfo = new RomInfo();
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String androidVersion = (String) get.invoke(c, "ro.build.version.release");
            if (!TextUtils.isEmpty(androidVersion)) {
                romInfo.androidVersion = androidVersion;
                Log.d(TAG, "android_version is: " + romInfo.androidVersion);
            }
            String brand = (String) get.invoke(c, "ro.product.brand");
            if (!TextUtils.isEmpty(brand)) {
                romInfo.brand = brand;
                Log.d(TAG, "brand is: " + romInfo.brand);
            }
            String model = (String) get.invoke(c, "ro.product.model");
            if (!TextUtils.isEmpty(model)) {
                romInfo.model = model;
                Log.d(TAG, "model is: " + romInfo.model);
            }
            String manufacturer = (String) get.invoke(c, "ro.product.manufacturer");
            if (!TextUtils.isEmpty(manufacturer)) {
                romInfo.manufacturer = manufacturer;
                Log.d(TAG, "manufacturer is: " + romInfo.manufacturer);
            }
            String device = (String) get.invoke(c, "ro.product.device");
            if (!TextUtils.isEmpty(device)) {
                romInfo.device = device;
                Log.d(TAG, "device is: " + romInfo.device);
            }
            String miuiVersion = (String) get.invoke(c, "ro.miui.ui.version.name");
            if (!TextUtils.isEmpty(miuiVersion)) {
                romInfo.romName = "MIUI";
                romInfo.romVersion = miuiVersion;
                Log.d(TAG, "rom_name is: " + romInfo.romName + ", rom_version is: " + romInfo.romVersion);
                return romInfo;
            }
            String huaweiVersion = (String) get.invoke(c, "ro.build.version.emui");
            if (!TextUtils.isEmpty(huaweiVersion)) {
                romInfo.romName = "EMUI";
                // EMUI 版本号取 "_" 之后的部分
                int underscoreIndex = huaweiVersion.indexOf("_");
                if (underscoreIndex > -1) {
                    String subString = huaweiVersion.substring(underscoreIndex + 1);
                    if (!TextUtils.isEmpty(subString)) {
                        romInfo.romVersion = subString;
                    }
                }
                Log.d(TAG, "rom_name is: " + romInfo.romName + ", rom_version is: " + romInfo.romVersion);
                return romInfo;
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, " getRomInfo wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            Log.e(TAG, " getRomInfo wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, " getRomInfo wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            Log.e(TAG, " getRomInfo wrong, NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, " getRomInfo wrong");
        }
        return romInfo;
    }

    /**
     * Plain holder for the values getRomInfo reads; each field starts null and is set only from a
     * non-empty property.
     */
    private static class RomInfo {
        public String androidVersion;//安卓版本
        public String brand;//手机厂商，例如 Xiaomi, Meitu, Huawei
        public String model;//手机型号
        public String manufacturer;//制造商
        public String device;//手机设备名
        public String romName;//手机厂商代号：MIUI\EMUI
        public String romVersion;//手机ROM版本
    }
}
