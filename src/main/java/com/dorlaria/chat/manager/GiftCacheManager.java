/*
 * Keeps gift data in the local database. queryGiftList sends request 521. handleGiftResponse,
 * registered with the default EventBus when the manager is built, saves the returned gift list
 * when a completion event with that same code arrives. queryGiftById reads back from the stored
 * gifts, and getLastUpdateTime reads a timestamp from shared preferences.
 */
package com.dorlaria.chat.manager;

import com.tencent.mm.sdk.platformtools.Log;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGifts;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.lmgift.LmGiftConstants;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.CheckUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GiftCacheManager {
    public static final String TAG = "GiftCacheManager";

    public GiftCacheManager() {
        // The check stops the same instance from being registered twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 根据Id查找礼物
     *
     * @param gid
     * @return
     */
    public MpGifts queryGiftById(long gid) {
        List<MpGifts> giftes = DAOUtils.queryDataSimple(MpGifts.class, "GIFT_ID", gid);
        // Returns the first row with a matching GIFT_ID, or null when there is none.
        if (CheckUtils.checkIfListValid(giftes)) {
            return giftes.get(0);
        }
        return null;
    }

    /**
     * 向服务器请求礼物列表
     */
    public void queryGiftList() {
        Log.i(TAG, "queryGift");
        VPClient.sendRequest(521,
                new Object[]{"fromUserId", VPClient.getUserId(), "toUserId", 0, "groupId", 0});
    }

    public long getLastUpdateTime() {
        // Defaults to 0 when no time has been stored.
        return SharedPreferencesUtils.getLong(LmGiftConstants.getGiftLastUpdateTime(), 0L);
    }

    @Subscribe
    public void handleGiftResponse(Object object) {
        // The parameter type is Object, so this subscriber receives every posted event. Only a
        // RequestCompleteEvent with what 521 is handled, and its response must be a HashMap
        // holding a gifts list.
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent rce = (RequestCompleteEvent) object;
            if (rce.what == 521) {
                Map<String, Object> responseMap = (HashMap<String, Object>) rce.response;
                List<MpGifts> mpGiftes = (List<MpGifts>) responseMap.get("gifts");
                // The subscriber uses the default thread mode, so the database save runs on
                // whichever thread posted the event, which this log shows.
                Log.i(TAG, "Thread.currentThread().getName():" + Thread.currentThread().getName());
                DbOperationUtils.saveListData2DataBase(mpGiftes);
            }
        }
    }

}
