// Stand-in for the Baidu map SDK's initializer, for local runs and tests: it keeps the context the
// stand-in geocoder uses.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
