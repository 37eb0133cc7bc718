/*
 * Holds app-wide state: onCreate records the instance as the singleton and in CONTEXT, starts
 * HMSAgent, and keeps JPush data collection off until AndroidInitPlugin enables it. MainActivity
 * registers itself through setMainActivity so exit can finish it before ending the process.
 */
package com.evrovia.fwapp;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import cn.jiguang.api.utils.JCollectionAuth;

import com.huawei.android.hms.agent.HMSAgent;

public class FWApplication extends Application {

    private static FWApplication mInstance = null;
    public static Context CONTEXT;

    private static MainActivity mainActivity;

    /**
     * Returns null until onCreate has run.
     */
    public static FWApplication instance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        // 程序创建的时候执行
        super.onCreate();

        mInstance = this;
        //初始化华为推送
        HMSAgent.init(this);
        CONTEXT = this;

        // 默认不授权 JPush 收集设备信息，由插件初始化时再开启
        JCollectionAuth.setAuth(this, false);
    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        exit();
    }

    public void setMainActivity(MainActivity mainActivity) {
        FWApplication.mainActivity = mainActivity;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Finishes the registered MainActivity if one was set, then ends the whole process with status
     * 0.
     */
    public void exit() {
        if (mainActivity != null) {
            mainActivity.finish();
        }

        System.exit(0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
