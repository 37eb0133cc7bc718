/*
 * Checks push handling. Huawei HMS broadcasts go to the app's receivers, the token they store is
 * read back through FWPush, and AndroidInit picks a vendor ROM from system properties, stores
 * device data and registers the matching push service. SharedPreferenceUtil holds the state each
 * step writes and the assertions read. ROM properties are set with ShadowSystemProperties, and
 * side effects are checked through ShadowLog text.
 */
package com.evrovia.fwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import com.melvirex.plugin.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric delivers broadcasts, system properties and logs in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application context is the one the app's receivers and preferences use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Idling 10 ms lets the registered receiver run before the caller asserts.
     */
    private void hmsBroadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Matches any line under the tag that contains the text, not just the first one.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void hmsTokenIsStoredAndAnsweredByFWPush() throws Exception {
        MainActivity activity = CordovaHost.start();
        // The token arrives in the "device_token" extra and is stored for FWPush to answer.
        hmsBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "hw-token-1"));

        // FWPush answers a JSON string, so the message is parsed before the keys are read.
        JSONObject info = new JSONObject(CordovaHost.call(activity, "FWPush", "callFWPush", "[]").message());
        assertEquals("hw-token-1", info.getString("TOKEN"));
        // No init ran in this test, and every device key answers an empty string rather than being
        // absent.
        for (String key : new String[]{"ROM", "VERSION", "ANDROID_VERSION", "BRAND", "MODEL", "MANUFACTURER", "DEVICE"}) {
            assertEquals("", info.getString(key));
        }

        // Only RECEIVE_TOKEN_MSG is handled.
        activity.getHandler().obtainMessage(MainActivity.RECEIVE_PUSH_MSG, "other").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hw-token-1", SharedPreferenceUtil.getToken());
    }

    @Test
    public void hmsMessagesClicksAndPushState() {
        CordovaHost.start();
        hmsBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE")
                .putExtra("msg_data", "你好".getBytes(StandardCharsets.UTF_8)));
        assertTrue(logged("HuaweiPushRevicer", "消息内容为:你好"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(app, "push").build();
        manager.notify(7, notification);
        // Without the click-button event, id 0 cancels nothing, so notification 7 stays.
        hmsBroadcast(new Intent("com.huawei.android.push.intent.CLICK").putExtra("pushNotifyId", 0));
        assertNotNull(shadowOf(manager).getNotification(7));
        // With NOTIFICATION_CLICK_BTN, the given pushNotifyId is canceled.
        hmsBroadcast(new Intent("com.huawei.android.push.intent.CLICK").putExtra("event", "NOTIFICATION_CLICK_BTN").putExtra("pushNotifyId", 7));
        assertNull(shadowOf(manager).getNotification(7));

        List<Intent> updates = new ArrayList<>();
        // Listens for the app's UI update broadcast, which PUSH_STATE is forwarded as.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("action.updateUI"), Context.RECEIVER_NOT_EXPORTED);
        hmsBroadcast(new Intent("com.huawei.intent.action.PUSH_STATE").putExtra("push_state", true));
        assertEquals(1, updates.size());
        // Type 2 marks a push-state update and carries push_state as pushState.
        assertEquals(2, updates.get(0).getIntExtra("type", 0));
        assertTrue(updates.get(0).getBooleanExtra("pushState", false));
    }

    @Test
    public void initStoresTheDeviceAndNoRomWithoutAVendorRom() throws Exception {
        // Without any vendor ROM property, init still resolves and stores the Build values.
        CordovaHost.Answer answer = CordovaHost.call(CordovaHost.start(), "AndroidInit", "init", "[]");

        assertTrue(answer.resolved());
        assertEquals(Build.VERSION.RELEASE, SharedPreferenceUtil.getAndroidVersion());
        assertEquals(Build.BRAND, SharedPreferenceUtil.getBrand());
        assertEquals(Build.MODEL, SharedPreferenceUtil.getModel());
        assertEquals(Build.MANUFACTURER, SharedPreferenceUtil.getManufacturer());
        assertEquals(Build.DEVICE, SharedPreferenceUtil.getDevice());
        // No vendor match leaves the ROM empty, and no Xiaomi registration runs.
        assertEquals("", SharedPreferenceUtil.getRom());
        assertFalse(logged("MiPushClient", "registerPush"));
    }

    @Test
    public void miuiRegistersXiaomiPushInTheMainProcessOnly() throws Exception {
        // The MIUI property's value is stored whole as the version, "V12".
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        MainActivity activity = CordovaHost.start();
        // A process with this pid but the ":pushservice" name is not the main process, so init
        // stores the ROM but skips registration.
        ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo(
                "com.evrovia.fwapp:pushservice", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(service));
        assertTrue(CordovaHost.call(activity, "AndroidInit", "init", "[]").resolved());
        assertEquals("MIUI", SharedPreferenceUtil.getRom());
        assertEquals("V12", SharedPreferenceUtil.getVersion());
        assertFalse(logged("MiPushClient", "registerPush"));

        // Once the current pid maps to the package name itself, registerPush runs with that
        // package.
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(
                "com.evrovia.fwapp", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(main));
        assertTrue(CordovaHost.call(activity, "AndroidInit", "init", "[]").resolved());
        assertTrue(logged("MiPushClient", "registerPush com.evrovia.fwapp"));
    }

    @Test
    public void emuiConnectsHmsAndTakesTheVersionAfterTheUnderscore() throws Exception {
        // The EMUI property keeps only the text after "_", so "EmotionUI_10.1" gives "10.1".
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.1");
        MainActivity activity = CordovaHost.start();
        assertTrue(CordovaHost.call(activity, "AndroidInit", "init", "[]").resolved());
        assertEquals("EMUI", SharedPreferenceUtil.getRom());
        assertEquals("10.1", SharedPreferenceUtil.getVersion());
        assertTrue(logged(MainActivity.TAG, "HMS connect end"));
        assertTrue(logged(MainActivity.TAG, "get HWPush token end"));

        // Without an underscore, the stored version stays at the earlier "10.1".
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI");
        assertTrue(CordovaHost.call(activity, "AndroidInit", "init", "[]").resolved());
        assertEquals("10.1", SharedPreferenceUtil.getVersion());
    }

    @Test
    public void initFailureAnswersTheFixedError() throws Exception {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        MainActivity activity = CordovaHost.start();
        // A single null process entry makes init fail during the process lookup.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(null));

        CordovaHost.Answer answer = CordovaHost.call(activity, "AndroidInit", "init", "[]");
        assertFalse(answer.resolved());
        // The failure reaches JavaScript as the fixed message and not as the exception text.
        assertEquals("调用失败", answer.message());
    }
}
