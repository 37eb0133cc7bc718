package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Xiaomi's push client, which no registry here serves. No Xiaomi push server is
 * reachable, so a registration is only logged.
 */
public final class MiPushClient {

    private static final String TAG = "MiPushClient";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush " + context.getPackageName() + " appId=" + appId);
    }
}
