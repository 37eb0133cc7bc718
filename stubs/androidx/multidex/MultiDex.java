package androidx.multidex;

import android.content.Context;

/**
 * Stand-in for androidx.multidex's MultiDex, which is not served here. From API 21 on the runtime
 * loads every dex file itself, so there is nothing to install.
 */
public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
