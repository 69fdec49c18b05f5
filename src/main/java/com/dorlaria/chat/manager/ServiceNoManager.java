/*
 * Fetches a service account's menus from the server and replaces the local copy. queryServiceMenus
 * stores the listener and sends a request whose flag is the appId. The EventBus handler,
 * registered in the constructor, picks out that reply by request code. It then deletes the stored
 * menus for that appId, saves the new ones and notifies the stored listener.
 */
package com.dorlaria.chat.manager;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpServiceMenus;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 服务号：从服务器取服务号的菜单并存入本地（MP_SERVICE_MENUS）
 */
public class ServiceNoManager {

    /** 取服务号菜单：appId, userId -> menus[] */
    public static final int REQUEST_SERVICE_MENUS = 411;

    public interface ServiceMenusListener {
        void onServiceMenus(long appId, List<MpServiceMenus> menus);
    }

    protected ServiceMenusListener listener;

    public ServiceNoManager() {
        EventBus.getDefault().register(this);
    }

    public void queryServiceMenus(long appId, ServiceMenusListener listener) {
        this.listener = listener;
        VPClient.sendRequest(appId, REQUEST_SERVICE_MENUS, "appId", appId, "userId", VPClient.getUserId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RequestCompleteEvent event) {
        // Other requests share the same completion event, and the Long flag is the appId set in
        // queryServiceMenus.
        if (event.what != REQUEST_SERVICE_MENUS || !(event.requestFlag instanceof Long)) {
            return;
        }
        long appId = (Long) event.requestFlag;
        JSONObject json = event.response instanceof JSONObject ? (JSONObject) event.response
                : event.response instanceof Map ? new JSONObject((Map) event.response) : null;
        if (json == null) {
            return;
        }
        List<MpServiceMenus> menus = (List<MpServiceMenus>) RequestUtils.convertToBean(json, "menus", new TypeToken<List<MpServiceMenus>>() {
        }.getType());
        // Old menus are deleted first, so a reply without a menus list leaves none stored for the
        // appId, and the listener then gets null.
        DbOperationUtils.deleteServiceMenu(appId);
        if (menus != null) {
            DbOperationUtils.saveServiceMenusByAppId(menus);
        }
        if (listener != null) {
            listener.onServiceMenus(appId, menus);
        }
    }
}
