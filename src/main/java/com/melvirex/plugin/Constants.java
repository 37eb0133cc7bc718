/*
 * Key names shared by the preference store and the device-info JSON sent to the web page, so each
 * stored value appears under the same name in both places.
 */
package com.melvirex.plugin;

public class Constants {

    public static final String SP_TOKEN = "TOKEN";
    public static final String SP_ROM = "ROM";
    public static final String SP_VERSION = "VERSION";
    public static final String SP_ANDROID_VERSION = "ANDROID_VERSION";
    public static final String SP_BRAND = "BRAND";
    public static final String SP_MODEL = "MODEL";
    public static final String SP_MANUFACTURER = "MANUFACTURER";
    public static final String SP_DEVICE = "DEVICE";
}
