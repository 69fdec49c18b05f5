// Stand-in for the HeyTap (OPPO) push SDK, for local runs and tests: this device has no vendor push service.
package com.heytap.mcssdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    /** No registration happens without the vendor service, so there is no id. */
    public String getRegisterID() {
        return null;
    }

    public void requestNotificationPermission() {
    }
}
