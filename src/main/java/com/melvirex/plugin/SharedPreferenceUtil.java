/*
 * Reads and writes device and session strings in one private SharedPreferences file of the
 * application, with one setter and getter pair per key in Constants. Every call goes through
 * getAppSp, which gets the file from the application instance. Setters use apply, and getters
 * return an empty string for a key that was never set.
 */
package com.melvirex.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovia.fwapp.FWApplication;

public class SharedPreferenceUtil {

    private static final String SHAREDPREFERENCES_NAME = "sp_fuwai";

    /**
     * The file is looked up on every call instead of cached. Android returns the same
     * SharedPreferences instance for the same name within a process.
     */
    public static SharedPreferences getAppSp() {
        return FWApplication.instance().getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setToken(String token) {
        // apply updates the in-memory copy at once and writes to disk in the background. A getter
        // called right afterwards sees the new value, but the write can be lost if the process
        // dies first.
        getAppSp().edit().putString(Constants.SP_TOKEN, token).apply();
    }

    public static String getToken() {
        // Because the default is an empty string, callers cannot tell an unset token from one that
        // was stored as empty.
        return getAppSp().getString(Constants.SP_TOKEN, "");
    }


    public static void setRom(String rom) {
        getAppSp().edit().putString(Constants.SP_ROM, rom).apply();
    }

    public static String getRom() {
        return getAppSp().getString(Constants.SP_ROM, "");
    }

    public static void setVersion(String version) {
        getAppSp().edit().putString(Constants.SP_VERSION, version).apply();
    }

    public static String getVersion() {
        return getAppSp().getString(Constants.SP_VERSION, "");
    }

    public static void setAndroidVersion(String androidversion) {
        getAppSp().edit().putString(Constants.SP_ANDROID_VERSION, androidversion).apply();
    }

    public static String getAndroidVersion() {
        return getAppSp().getString(Constants.SP_ANDROID_VERSION, "");
    }

    public static void setBrand(String brand) {
        getAppSp().edit().putString(Constants.SP_BRAND, brand).apply();
    }

    public static String getBrand() {
        return getAppSp().getString(Constants.SP_BRAND, "");
    }

    public static void setModel(String model) {
        getAppSp().edit().putString(Constants.SP_MODEL, model).apply();
    }

    public static String getModel() {
        return getAppSp().getString(Constants.SP_MODEL, "");
    }

    public static void setManufacturer(String manufacturer) {
        getAppSp().edit().putString(Constants.SP_MANUFACTURER, manufacturer).apply();
    }

    public static String getManufacturer() {
        return getAppSp().getString(Constants.SP_MANUFACTURER, "");
    }

    public static void setDevice(String device) {
        getAppSp().edit().putString(Constants.SP_DEVICE, device).apply();
    }

    public static String getDevice() {
        return getAppSp().getString(Constants.SP_DEVICE, "");
    }
}
