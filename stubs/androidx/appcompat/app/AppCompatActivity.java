package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, which is not served here. Cordova's
 * CordovaActivity extends it and calls only what android.app.Activity already has.
 */
public class AppCompatActivity extends Activity {
}
