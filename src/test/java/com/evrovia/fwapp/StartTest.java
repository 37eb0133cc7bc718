/*
 * Checks app start-up. FWApplication exposes the application and the main activity, Cordova holds
 * one plugin of the expected class per service name, and the WebView loads the launch URL that
 * Cordova's client serves from assets. The notification permission is requested only while
 * ungranted; a denial shows a toast and a grant shows nothing.
 */
package com.evrovia.fwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alveno.plugin.AlveNoPlugin;
import com.android.init.plugin.AndroidInitPlugin;
import com.bradabex.plugin.YixinShopPlugin;
import com.melvirex.plugin.FWPushPlugin;
import com.pay.plugin.ALiPayPlugin;
import com.pay.plugin.WXPayPlugin;
import com.tencent.trtc.wxmini.MiniProgramPlugin;

import group.wincome.plugins.patientMeal.PatientMealPlugin;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Robolectric provides the application, the WebView shadow and the permission state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsCordovaWithItsPluginsAndAsksForNotifications() throws Exception {
        MainActivity activity = CordovaHost.start();

        // The application Robolectric created is the one FWApplication reports.
        assertSame(RuntimeEnvironment.getApplication(), FWApplication.instance());
        assertSame(activity, FWApplication.instance().getMainActivity());

        // Plugins are looked up by service name, as cordova.exec does.
        PluginManager plugins = CordovaHost.webView(activity).getPluginManager();
        assertTrue(plugins.getPlugin("AndroidInit") instanceof AndroidInitPlugin);
        assertTrue(plugins.getPlugin("FWPush") instanceof FWPushPlugin);
        assertTrue(plugins.getPlugin("ALiPay") instanceof ALiPayPlugin);
        assertTrue(plugins.getPlugin("WXPay") instanceof WXPayPlugin);
        assertTrue(plugins.getPlugin("YixinShop") instanceof YixinShopPlugin);
        assertTrue(plugins.getPlugin("AlveNo") instanceof AlveNoPlugin);
        assertTrue(plugins.getPlugin("PatientMeal") instanceof PatientMealPlugin);
        assertTrue(plugins.getPlugin("MiniProgram") instanceof MiniProgramPlugin);

        WebView webView = (WebView) CordovaHost.webView(activity).getView();
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        // The page must actually be served, not just requested.
        assertTrue(launchPage(webView).contains("<html>"));

        // The first requested permission must be POST_NOTIFICATIONS.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Feeding a denial back shows the failure toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限不通过!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedNotificationsAreNotAskedForAndAGrantShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Already granted, so start-up makes no request at all.
        assertNull(shadowOf(CordovaHost.start()).getLastRequestedPermission());

        // Revoking it makes the second start ask again.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = CordovaHost.start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    /** The page Cordova's WebView client serves for the launch URL, from assets/www. */
    private static String launchPage(WebView webView) throws Exception {
        // A main-frame GET for the launch URL without a gesture or redirect; headers are null.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://localhost/index.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // Cordova's WebView client intercepts the request and returns the asset as the response.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
        try (InputStream in = response.getData()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole stream before decoding as UTF-8, so multi-byte characters are not
            // split.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
