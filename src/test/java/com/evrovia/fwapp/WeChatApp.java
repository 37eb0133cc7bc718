/*
 * Fakes an installed WeChat for the open SDK. install adds a com.tencent.mm package signed with
 * the signature the SDK expects, a launcher activity, and a content provider under the SDK's
 * authority. The SDK's mini-program launch arrives as a query on that provider and is recorded in
 * the static launches list, which tests read and empty.
 */
package com.evrovia.fwapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the installed WeChat app for the open SDK: a com.tencent.mm package with the signature the
 * SDK checks, a launcher activity, and the provider that receives mini-program launches.
 */
public class WeChatApp extends ContentProvider {

    /** Each launch the SDK sent: appId, userName, path, type, extData. */
    public static final List<List<String>> launches = new ArrayList<>();

    /**
     * Must run before the plugin call, so the SDK sees WeChat as installed.
     */
    public static void install() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the SDK's own expected signature by reflection, so the fake package matches it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // The package carries that signature, so the SDK's signature check passes.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter main = new IntentFilter("android.intent.action.MAIN");
        main.addCategory("android.intent.category.LAUNCHER");
        // A MAIN/LAUNCHER filter on WeChat's launcher activity lets a launch intent for the
        // package resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        ProviderInfo provider = new ProviderInfo();
        // The SDK's queries go to this authority, so it must match exactly.
        provider.authority = "com.tencent.mm.sdk.comm.provider";
        // Registers the provider with Robolectric, so ContentResolver queries reach query().
        Robolectric.buildContentProvider(WeChatApp.class).create(provider);
        // Each install starts with an empty record of launches.
        launches.clear();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only mini-program launch queries are recorded; their selectionArgs hold the five launch
        // fields in order.
        if (uri.getPath().endsWith("launchWXMiniprogram")) {
            launches.add(Arrays.asList(selectionArgs));
        }
        // The SDK gets no cursor back.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider was created.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
