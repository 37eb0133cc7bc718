package androidx.core.splashscreen;

import android.app.Activity;

/**
 * Stand-in for androidx.core's SplashScreen, which is not served here. The activity keeps its own
 * theme: there is no splash to show or hide.
 */
public final class SplashScreen {

    private SplashScreen() {
    }

    public static SplashScreen installSplashScreen(Activity activity) {
        return new SplashScreen();
    }
}
