/*
 * Hosts the Cordova web app: onCreate installs the splash screen before the superclass sets up the
 * window, loads launchUrl, and registers with FWApplication so FWApplication.exit can finish it.
 * It then asks for the notification permission. Other code reaches mHandler through getHandler to
 * post push events, and only RECEIVE_TOKEN_MSG is acted on. JPush is told of each resume and pause
 * so its state follows the activity's visibility.
 */
package com.evrovia.fwapp;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.splashscreen.SplashScreen;

import cn.jpush.android.api.JPushInterface;

import com.melvirex.plugin.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    public static final String TAG = "com.evrovia.fwapp";
    /**
     * Static and defaults to false; showToast displays a toast only while it is true.
     */
    private static boolean isDev;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // msg.obj must be a String token; it is logged, shown as a toast when isDev is
                // true, and saved through SharedPreferenceUtil, and a non-String obj throws
                // ClassCastException here.
                case RECEIVE_TOKEN_MSG:
                    showMsg((String) msg.obj);
                    showToast((String) msg.obj);
                    SharedPreferenceUtil.setToken((String) msg.obj);
                    break;

                // RECEIVE_PUSH_MSG, RECEIVE_NOTIFY_CLICK_MSG and RECEIVE_TAG_LBS_MSG reach this
                // branch and are ignored.
                default:
                    break;
            }
        }
    };
    public static final String XM_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XM_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    /**
     * 接收到推送下来的消息
     */
    public static final int RECEIVE_PUSH_MSG = 0x100;
    /**
     * 接收到新的Token
     */
    public static final int RECEIVE_TOKEN_MSG = 0x101;
    /**
     * 接收到推送的通知被用户点击的消息
     */
    public static final int RECEIVE_NOTIFY_CLICK_MSG = 0x102;
    /**
     * 接收到用户上报的标签列表
     */
    public static final int RECEIVE_TAG_LBS_MSG = 0x103;

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        loadUrl(launchUrl);
        FWApplication.instance().setMainActivity(this);
        requestPermission();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The Activity has become visible (it is now "resumed").
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Another activity is taking focus (this activity is about to be
        // "paused").
        JPushInterface.onPause(this);
    }

    public void showMsg(final String msg) {
        try {
            // The timestamp is formatted when the posted task runs on the handler's thread, not
            // when showMsg is called, and content is rebuilt on each run.
            mHandler.post(new Runnable() {
                String content;

                @Override
                public void run() {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
                    content = "接收时间：" + sDateFormat.format(new Date(System.currentTimeMillis())) + " , 消息内容：" + msg;
                    Log.d(TAG, "showMsg:" + content);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String msg) {
        Log.d(TAG, "showToast:" + msg);
        if (isDev) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The granted callback does nothing; the other shows a short toast.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
        }

        @Override
        public void forbitPermissons() {
            Toast.makeText(MainActivity.this, "权限不通过!", Toast.LENGTH_SHORT).show();
        }
    };

    protected void requestPermission() {
        String[] permissions = {
                Manifest.permission.POST_NOTIFICATIONS,
        };

        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the same PermissionsUtils singleton that made the request in
        // requestPermission.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode,
                permissions, grantResults);
    }
}
