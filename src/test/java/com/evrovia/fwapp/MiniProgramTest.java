/*
 * Drives the mini-program Cordova plugins through CordovaHost and checks both the answer sent to
 * JavaScript and the launch that WeChat's provider recorded. When WeChatApp.install is not called,
 * WeChat is absent and every WeChat-based call rejects. launched() takes out exactly one recorded
 * launch, so each successful call must produce exactly one. The Alipay case needs no WeChat; it
 * checks the VIEW intent the activity started.
 */
package com.evrovia.fwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrovia.fwapp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric supplies the Android framework, so MainActivity, Cordova and the package manager all
 * run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramTest {

    /**
     * A rejection is checked by both its status and its exact message string.
     */
    private static void assertRejects(String message, CordovaHost.Answer answer) {
        assertFalse(answer.resolved());
        assertEquals(message, answer.message());
    }

    /** The only mini program WeChat was asked to launch: appId, userName, path, type, extData. */
    private static String launched() {
        // Requiring exactly one entry catches both a missing launch and a double launch from a
        // single call.
        assertEquals(1, WeChatApp.launches.size());
        // Removing the entry keeps the list empty for the next call. List.toString renders the
        // five fields as "[a, b, c, d, e]", so an empty field shows as nothing between two commas.
        return WeChatApp.launches.remove(0).toString();
    }

    @Test
    public void withoutWeChatEachPluginRejects() throws Exception {
        MainActivity main = CordovaHost.start();
        // YixinShop and AlveNo each reject with their own install message.
        assertRejects("医心商店功能需安装微信后使用", CordovaHost.call(main, "YixinShop", "yixinShop", "[]"));
        assertRejects("院内导航功能需安装微信后使用", CordovaHost.call(main, "AlveNo", "alveNo", "[]"));
        // PatientMeal and MiniProgram share one open-failure message, even when given arguments.
        assertRejects("打开微信失败，请稍后重试", CordovaHost.call(main, "PatientMeal", "patientMeal", "[{}]"));
        assertRejects("打开微信失败，请稍后重试", CordovaHost.call(main, "MiniProgram", "launchMiniProgramV2", "[{type:'chat', param:'a=1'}]"));
    }

    @Test
    public void yixinShopOpensItsMiniProgram() throws Exception {
        // Installs the fake WeChat first, so the SDK's install and signature checks pass.
        WeChatApp.install();
        CordovaHost.Answer answer = CordovaHost.call(CordovaHost.start(), "YixinShop", "yixinShop", "[]");
        assertTrue(answer.resolved());
        assertEquals("调用成功", answer.message());
        // No path and no extData give empty fields, and the type is sent as "0".
        assertEquals("[YOUR_WECHAT_APP_ID, YOUR_MINIPROGRAM_USERNAME, , 0, ]", launched());
    }

    @Test
    public void alveNoAddsThePoiWhenGiven() throws Exception {
        WeChatApp.install();
        MainActivity main = CordovaHost.start();
        assertTrue(CordovaHost.call(main, "AlveNo", "alveNo", "[{targetId:'P9'}]").resolved());
        // targetId is appended as poi=P9 after the fixed id and appKey query parameters.
        assertEquals("[YOUR_WECHAT_APP_ID, YOUR_MINIPROGRAM_USERNAME, pages/index?id=YOUR_ALVENO_MAP_ID&appKey=YOUR_ALVENO_APP_KEY&poi=P9, 0, ]", launched());
        assertTrue(CordovaHost.call(main, "AlveNo", "alveNo", "[]").resolved());
        // Matching the path together with the ", " around it proves nothing follows appKey when no
        // targetId is given.
        assertTrue(launched().contains(", pages/index?id=YOUR_ALVENO_MAP_ID&appKey=YOUR_ALVENO_APP_KEY, "));
    }

    @Test
    public void patientMealPutsItsThreeValuesInThePath() throws Exception {
        WeChatApp.install();
        MainActivity main = CordovaHost.start();
        assertTrue(CordovaHost.call(main, "PatientMeal", "patientMeal", "[{callTime:'0800', patId:'42'}]").resolved());
        // callTime and patId fill their parameters, callFrom is fixed and parameter stays empty
        // because none was passed.
        assertEquals("[YOUR_WECHAT_APP_ID, YOUR_MINI_PROGRAM_ID, pages/nhl_index/nhl_index?callTime=0800&callFrom=FWAPP&parameter=&patId=42, 0, ]", launched());
        // With no argument object, the call rejects with the generic failure message.
        assertRejects("调用失败", CordovaHost.call(main, "PatientMeal", "patientMeal", "[]"));
    }

    @Test
    public void launchMiniProgramNeedsRoomAndApply() throws Exception {
        WeChatApp.install();
        MainActivity main = CordovaHost.start();
        assertTrue(CordovaHost.call(main, "MiniProgram", "launchMiniProgram", "[{roomId:'12', applyId:'7', userId:'3'}]").resolved());
        assertEquals("[YOUR_WECHAT_APP_ID, YOUR_MINI_PROGRAM_USER_NAME, pages/videocall/videocall?roomId=12&applyId=7&userId=3, 0, ]", launched());

        // roomId is checked first, so its message is returned even though applyId is present.
        assertRejects("房间号读取失败", CordovaHost.call(main, "MiniProgram", "launchMiniProgram", "[{applyId:'7'}]"));
        // An empty applyId counts as missing, just as an absent one does.
        assertRejects("订单Id读取失败", CordovaHost.call(main, "MiniProgram", "launchMiniProgram", "[{roomId:'12', applyId:'', userId:'3'}]"));
        // Neither rejected call reached WeChat.
        assertTrue(WeChatApp.launches.isEmpty());
    }

    @Test
    public void launchMiniProgramV2PathsByType() throws Exception {
        WeChatApp.install();
        MainActivity main = CordovaHost.start();
        assertTrue(CordovaHost.call(main, "MiniProgram", "launchMiniProgramV2", "[{type:'chatNew', param:'d=5'}]").resolved());
        // chatNew picks the chat mini program and puts param after the onlineConsultation page's
        // "?", giving "?d=5".
        assertEquals("[YOUR_WECHAT_APP_ID, YOUR_CHAT_MINI_PROGRAM_USER_NAME, pages/onlineConsultation/index?d=5, 0, ]", launched());
        assertTrue(CordovaHost.call(main, "MiniProgram", "launchMiniProgramV2", "[{type:'bjybPayScene', param:'x', path:'pay/index'}]").resolved());
        // bjybPayScene switches to another appId and userName and uses path exactly as given;
        // param 'x' appears nowhere.
        assertEquals("[YOUR_BJYB_WECHAT_APP_ID, YOUR_BJYB_MINI_PROGRAM_USER_NAME, pay/index, 0, ]", launched());

        // Clears activities started by the earlier launches, so the null check at the end sees
        // only what the rejected call started.
        shadowOf(main).clearNextStartedActivities();
        assertRejects("类型不符", CordovaHost.call(main, "MiniProgram", "launchMiniProgramV2", "[{type:'other', param:'x'}]"));
        assertTrue(WeChatApp.launches.isEmpty());
        // An unknown type starts no activity and sends no launch.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void alipayMiniProgramOpensTheEncodedPage() throws Exception {
        MainActivity main = CordovaHost.start();
        CordovaHost.Answer answer = CordovaHost.call(main, "MiniProgram", "launchZFBMiniProgramByPageUrl", "[{type:'BJYB', url:'pages/a?x=1'}]");
        assertTrue(answer.resolved());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The url is percent-encoded into the page parameter, so "pages/a?x=1" becomes
        // "pages%2Fa%3Fx%3D1".
        assertEquals("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=pages%2Fa%3Fx%3D1", intent.getDataString());

        // Only the BJYB type is accepted here.
        assertRejects("类型不符", CordovaHost.call(main, "MiniProgram", "launchZFBMiniProgramByPageUrl", "[{type:'WX', url:'p'}]"));
        // A missing url rejects with the argument-read message and not the type message.
        assertRejects("参数读取失败", CordovaHost.call(main, "MiniProgram", "launchZFBMiniProgramByPageUrl", "[{type:'BJYB'}]"));
    }

    @Test
    public void wxEntryActivityHandsTheResponseOnAndCloses() {
        // Built with an empty intent, so the SDK finds no WeChat message in it during onCreate.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = 0;
        entry.onResp(resp);
        // The first log line under that tag must carry the response's errCode.
        assertTrue(ShadowLog.getLogsForTag("EntryActivity").get(0).msg.contains("errCode = 0"));
        // The entry activity finishes itself after handling the response.
        assertTrue(entry.isFinishing());
    }
}
