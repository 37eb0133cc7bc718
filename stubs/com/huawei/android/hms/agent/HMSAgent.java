package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

/**
 * Stand-in for Huawei's HMS 2.x agent, which no registry here serves. No HMS service or server is
 * reachable, so connect and getToken report a failure code to their handler at once.
 */
public final class HMSAgent {

    private static final String TAG = "HMSAgent";
    /** The code each request reports: HMS is not available on this device. */
    private static final int NO_HMS = -1000;

    private HMSAgent() {
    }

    public static boolean init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(NO_HMS);
    }

    public static final class Push {

        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(NO_HMS);
        }
    }
}
