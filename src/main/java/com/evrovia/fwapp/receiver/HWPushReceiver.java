/*
 * Relays push-SDK callbacks to the app's UI. A new token is posted as a Handler message to the
 * main activity, which is fetched from the application singleton. Connection-state changes go out
 * as a broadcast limited to this package. Opening a notification or tapping its button cancels
 * that notification before the base class sees the event. Pass-through messages are only decoded
 * and logged.
 */
package com.evrovia.fwapp.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrovia.fwapp.FWApplication;
import com.evrovia.fwapp.MainActivity;
import com.huawei.hms.support.api.push.PushReceiver;

public class HWPushReceiver extends PushReceiver {

    public static final String TAG = "HuaweiPushRevicer";

    public static final String ACTION_UPDATEUI = "action.updateUI";

    /**
     * Posts to the main activity's handler only if both the activity and its handler exist,
     * otherwise the content is dropped; the 1 ms delay queues it to run later on the handler's
     * thread instead of inside this callback.
     */
    public void showPushMessage(int what, String content){
        MainActivity mainAty = FWApplication.instance().getMainActivity();// 获取主界面Activity
        if(mainAty != null) {
            Handler h = mainAty.getHandler();
            if(h != null){
                Message msg = h.obtainMessage();
                msg.what = what;
                msg.obj = content;
                h.sendMessageDelayed(msg, 1);
            }
        }
    }

    /**
     * 当应用程序申请token时，会调用此接口返回接入终端标识。
     */
    @Override
    public void onToken(Context context,String token,Bundle extras){
        Log.i(TAG, "belongId为:" + extras.getString("belongId"));
        Log.i(TAG, "Token为:" + token);
        // 通知主界面显示token
        showPushMessage(MainActivity.RECEIVE_TOKEN_MSG, token);
    }


    /**
     * 这个方法用来接收透传消息。
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // UTF-8 decoding failures are caught below, so this method returns false either way.
            String content=new String(msg,"UTF-8");
            Log.i(TAG, "收到PUSH透传消息,消息内容为:".concat(content));

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 该方法用来接收通知栏事件，点击通知或通知按钮时取消对应的通知。
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if(PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)){
            // A missing id defaults to 0, which the check below treats as nothing to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.i(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);
            if(0 != notifyId){
                NotificationManager notiMag = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notiMag.cancel(notifyId);
            }
        }
        extras.getString("pushMsg");
        super.onEvent(context, event, extras);
    }

    /**
     * 该接口用来获取PUSH服务器与接入终端的连接状态。
     * 连接状态通过广播通知界面。
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.i("TAG","Push连接状态为:" + pushState);
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(ACTION_UPDATEUI);
        notificationIntent.setPackage(context.getPackageName());
        // Type 2 marks this as a connection-state update for listeners of ACTION_UPDATEUI.
        notificationIntent.putExtra("type", 2);
        notificationIntent.putExtra("pushState", pushState);
        context.sendBroadcast(notificationIntent);
    }

}
