// Stand-in for the Pgyer update SDK, for local runs and tests: there is no release service here,
// so every check answers "no update".
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {
    public static void register(Activity activity, final UpdateManagerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoUpdateAvailable();
            }
        });
    }
}
