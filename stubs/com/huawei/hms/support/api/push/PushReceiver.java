package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for HMS 2.x's PushReceiver, which no registry here serves. It hands the broadcasts the
 * HMS service sends (new token, pass-through message, notification click, push state) to the
 * callbacks a subclass overrides.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case "com.huawei.android.push.intent.REGISTRATION":
                onToken(context, intent.getStringExtra("device_token"), extras);
                break;
            case "com.huawei.android.push.intent.RECEIVE":
                onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
                break;
            case "com.huawei.android.push.intent.CLICK":
                String event = intent.getStringExtra("event");
                onEvent(context, event != null ? Event.valueOf(event) : Event.NOTIFICATION_OPENED, extras);
                break;
            case "com.huawei.intent.action.PUSH_STATE":
                onPushState(context, intent.getBooleanExtra("push_state", false));
                break;
            default:
                break;
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
