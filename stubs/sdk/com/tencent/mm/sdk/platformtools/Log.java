// Stand-in for the old WeChat SDK's log helper, for local runs and tests: it hands on to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
