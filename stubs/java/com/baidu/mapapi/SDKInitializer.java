// Stand-in for the Baidu map SDK, so the app compiles and runs on a plain JVM (Robolectric).
// No native map engine is loaded: initialize() only records that it was called.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
