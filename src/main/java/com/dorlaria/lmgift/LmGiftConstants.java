/*
 * Holds gift-module constants, plus a cache key for the last gift update time that includes the
 * current user id.
 */
package com.dorlaria.lmgift;

import com.dorlaria.app.VPClient;

public class LmGiftConstants {
    /**
     * 礼物更新时间的缓存键，按用户区分
     */
    public static String getGiftLastUpdateTime() {
        return "gift_last_update_" + VPClient.getUserId();
    }
    public static final String LM_TYPE_NORMAL = "NORMAL";
    public static final String LM_TYPE_RANDOM = "RANDOM";
}
