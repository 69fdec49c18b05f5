/*
 * Holds the app's shared manager objects and creates each one the first time it is asked for.
 * getInstance does not build the object itself. It asks VPClient for its VAppManager once and
 * caches that reference, so every caller gets whatever VPClient supplies. Most getters build their
 * manager on the first call and return the same object after that. getGiftCacheManager returns
 * null while the wallet is off, and getAppLockManager builds a new object on every call. Managers
 * that need a context get the application context from VPClient.
 */
package com.dorlaria.utils;

import com.dorlaria.app.VPClient;
import com.dorlaria.chat.keyboard.manager.ITBEmojiManager;
import com.dorlaria.chat.manager.GiftCacheManager;
import com.dorlaria.chat.manager.UploadFileMsgManager;
import com.dorlaria.chat.manager.UserBaseInfoManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.NoticeMsgManager;
import com.dorlaria.contact.utils.SelectContactManager;
import com.dorlaria.manager.AppLockManager;
import com.dorlaria.mine.UpdateUserInfoManager;
import com.dorlaria.request.AbstractJsonObjectRequest;
import com.dorlaria.request.VolleyJsonObjectRequest;

/**
 *
 * VAppManager
 * <pre>
 *     Application管理类
 * </pre>
 */
public class VAppManager {
    /**
     * volatile makes a reference written under the lock visible to threads that read it in
     * getInstance's first null check, which takes no lock.
     */
    private static volatile VAppManager instance = null;

    /**
     * Does nothing, and getInstance never calls it.
     */
    public VAppManager() {
    }

    public static VAppManager getInstance() {
        if (instance == null) {
            synchronized (VAppManager.class) {
                if (instance == null) {
                    // The second check inside the lock means that when two threads both see null,
                    // only one of them fetches. If VPClient returns null, instance stays null and
                    // the next call asks again.
                    instance = VPClient.getInstance().getVAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * This field and the others below are protected, so a subclass can set one before the first
     * getter call, and the getter then returns that object instead of building one.
     */
    protected AbstractJsonObjectRequest jsonObjectRequest;
    protected VPIMClient mVPIMClient;
    public ITBEmojiManager getEmojiManager() {
        if (emojiManager == null) {
            // Built with the application context rather than an activity, so the manager does not
            // hold on to any one screen.
            emojiManager = new ITBEmojiManager(VPClient.getInstance().getApplicationContext());
        }
        return emojiManager;
    }

    protected ITBEmojiManager emojiManager;

    public UserBaseInfoManager getUserInfoManager() {
        if (userInfoManager == null) {
            userInfoManager = new UserBaseInfoManager(VPClient.getInstance().getApplicationContext());
        }
        return userInfoManager;
    }


    protected UserBaseInfoManager userInfoManager;

    public UploadFileMsgManager getUploadFileReceiveManager() {
        if (uploadFileReceiveManager == null) {
            uploadFileReceiveManager = new UploadFileMsgManager();
        }
        return uploadFileReceiveManager;
    }

    protected UploadFileMsgManager uploadFileReceiveManager;


    public SelectContactManager getSelectContactManager() {
        if (null == selectContactManager) {
            selectContactManager = new SelectContactManager();
        }
        return selectContactManager;
    }

    protected SelectContactManager selectContactManager;

    public AppNoticeDialogManager getAppNoticeDialogManager() {
        if (null == appNoticeDialogManager) {
            appNoticeDialogManager = new AppNoticeDialogManager();
        }
        return appNoticeDialogManager;
    }

    protected AppNoticeDialogManager appNoticeDialogManager;

    public NoticeMsgManager getNoticeMsgManager() {
        if (null == mNoticeMsgManager) {
            mNoticeMsgManager = new NoticeMsgManager();
        }
        return mNoticeMsgManager;
    }

    protected NoticeMsgManager mNoticeMsgManager;

    public UpdateUserInfoManager getUpdateUserInfoManager() {
        if (null == updateUserInfoManager) {
            updateUserInfoManager = new UpdateUserInfoManager();
        }
        return updateUserInfoManager;
    }

    protected UpdateUserInfoManager updateUserInfoManager;


    public GiftCacheManager getGiftCacheManager() {
        // The wallet check comes before the cache, so callers must handle null. A manager created
        // while the wallet was on stays in the field and is returned again if the wallet is turned
        // back on.
        if (!VAppConfigManager.getInstance().isWalletEnable()) {
            return null;
        } else {
            if (giftCacheManager == null) {
                giftCacheManager = new GiftCacheManager();
            }
            return giftCacheManager;
        }
    }

    protected GiftCacheManager giftCacheManager;

    public AbstractJsonObjectRequest getJsonObjectRequest() {
        if (jsonObjectRequest == null) {
            jsonObjectRequest = new VolleyJsonObjectRequest();
        }
        return jsonObjectRequest;
    }


    public VPIMClient getVPIMClient() {
        if (mVPIMClient == null) {
            mVPIMClient = new VPIMClient();
        }
        return mVPIMClient;
    }

    public AppLockManager getAppLockManager() {
        return new AppLockManager();
    }
}
