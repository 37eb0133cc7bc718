package com.evrovia.fwapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Runs the app as Android and Cordova's JS bridge do: MainActivity started by Robolectric, and
 * plugin actions sent to the plugin that Cordova made from config.xml.
 */
public final class CordovaHost {

    private CordovaHost() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static CordovaWebView webView(MainActivity activity) throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(activity);
    }

    /** Calls SERVICE.ACTION(args) as cordova.exec does and runs the main looper for 10 ms. */
    public static Answer call(MainActivity activity, String service, String action, String args) throws Exception {
        CordovaWebView webView = webView(activity);
        Answer answer = new Answer(webView);
        assertTrue(webView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), answer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return answer;
    }

    /** What reaches JavaScript: the first result, as Cordova drops the ones after it. */
    public static class Answer extends CallbackContext {
        public PluginResult result;

        Answer(CordovaWebView webView) {
            super("cb1", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            if (result == null) {
                result = pluginResult;
            }
            super.sendPluginResult(pluginResult);
        }

        public boolean resolved() {
            return result.getStatus() == PluginResult.Status.OK.ordinal();
        }

        /** The answer as JavaScript reads it: a string as it is, anything else as JSON. */
        public String message() {
            return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        }
    }
}
