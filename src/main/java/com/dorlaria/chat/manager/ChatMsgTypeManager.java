/*
 * Keeps a registry of chat message item renderers keyed by message type, filled from an XML source
 * by initDefaultItem or one entry at a time, and hands RecyclerView work to them. For each
 * message, getItemViewType and onBindViewHolder scan the registry in the same order. They try a
 * non-default item that supports the message first, then a default-layout item, then a fresh
 * ChatDefaultView. The value from getItemViewType is later inflated as a layout resource by
 * onCreateViewHolder. Lifecycle calls are forwarded to every registered item in list order.
 */
package com.dorlaria.chat.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.bean.MsgTypeBean;
import com.dorlaria.chat.interfaces.IChatItemDetail;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.msgtype.ChatDefaultView;
import com.dorlaria.chat.util.MsgTypePullUtil;
import com.dorlaria.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息项管理器
 * 1.添加item
 * 2.获取item类型
 * 3.显示item
 */

public class ChatMsgTypeManager {

    /**
     * 聊天框个数
     */
    protected int viewSize = 0;
    /**
     * 自定义消息列表
     * 同一消息类型只保留最后添加的类
     */
    private List<ViewConfigItem> itemConfig = new ArrayList<ViewConfigItem>();

    public void initDefaultItem() {
        viewSize = 0;
        MsgTypePullUtil msgTypePullUtil = new MsgTypePullUtil();
        // Reads the type-to-class mappings named msg_type through the application context; a null
        // or empty result leaves the registry as it is.
        List<MsgTypeBean> list = msgTypePullUtil.getMsgTypeDataFromXml(VPClient.getInstance().getApplicationContext(), "msg_type");
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Each entry goes through the String overload, so a class name that cannot be
                // loaded is logged and skipped without stopping the remaining entries.
                addMsgItemType(list.get(i).getType(), list.get(i).getClassName(), list.get(i).getConfigParams());
            }
        }
    }

    /**
     * 添加消息类.
     * 这里会去除重复的消息类型。
     *
     * @param msgType
     * @param clz
     */
    public void addMsgItemType(String msgType, Class clz, List<ChatConfigParams> configParams) {
        // A null type or class is dropped silently; the String overload logs its own
        // empty-argument case before calling here.
        if (clz == null || msgType == null) {
            return;
        }

        if (itemConfig == null) {
            itemConfig = new ArrayList<>();
        }

        // Removes every existing entry with the same type, and stepping i back after each remove
        // stops the loop from skipping the element that shifted into slot i. Example: entries [A,
        // B, A] plus a new A leave [B] before the new A is appended, and viewSize drops by 2 then
        // rises by 1.
        for (int i = 0; i < itemConfig.size(); i++) {
            ViewConfigItem item = itemConfig.get(i);
            //去重
            if (item.getMsgType().equals(msgType)) {
                itemConfig.remove(i);
                --i;
                viewSize--;
            }
        }
        ViewConfigItem item = new ViewConfigItem();
        try {
            // The class needs an accessible no-arg constructor and must implement IChatItemDetail.
            // If construction, the cast or init throws, the error is printed and nothing is added,
            // while older entries for the type have already been removed.
            IChatItemDetail cacheItem = (IChatItemDetail) clz.newInstance();
            cacheItem.init(configParams);
            item.setCacheItem(cacheItem);
            item.setMsgType(msgType);
            itemConfig.add(item);
            viewSize++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMsgItemType(String msgType, String clzName, List<ChatConfigParams> configParams) {
        if (TextUtils.isEmpty(clzName) || msgType == null) {
            LogUtils.e("ChatMsgTypeManager.addMsgItemType.params msgType(" + msgType + ") is empty or clzName(" + clzName + ") is empty");
            return;
        }
        try {
            // Resolves the fully qualified name; an unknown name is logged and the registry is
            // left unchanged.
            Class clz = Class.forName(clzName);
            addMsgItemType(msgType, clz, configParams);
        } catch (ClassNotFoundException e) {
            LogUtils.e("ChatMsgTypeManager.addMsgItemType.params clzName(" + clzName + ") is not found");
            e.printStackTrace();
        }
    }

    /**
     * 获得消息类型
     *
     * @param bean
     * @return
     */
    public int getItemViewType(AbstractMsgHis bean) {
        //自定义的view 优先级最高
        for (int i = 0; i < itemConfig.size(); i++) {
            // Custom items win: the first registered item that supports the bean and is not a
            // default layout supplies the type.
            IChatItemDetail tmp = itemConfig.get(i).getCacheItem();
            if (tmp.isSupport(bean) && !tmp.isDefaultLayout()) {
                return itemConfig.get(i).getCacheItem().getViewType(bean);
            }
        }
        //默认view 优先级最低
        for (int i = 0; i < itemConfig.size(); i++) {
            // The fallback is the first default-layout item whose isSupport returns false for this
            // bean.
            IChatItemDetail tmp = itemConfig.get(i).getCacheItem();
            if (!tmp.isSupport(bean) && tmp.isDefaultLayout()) {
                return itemConfig.get(i).getCacheItem().getViewType(bean);
            }
        }
        // With no match, a new ChatDefaultView is built on each call to supply the type.
        ChatDefaultView chatDefaultView = new ChatDefaultView();
        return chatDefaultView.getViewType(bean);
    }

    public void onStop() {
        // Each lifecycle forwarder returns early on an empty registry and otherwise calls every
        // item in list order.
        if (itemConfig == null || itemConfig.size() == 0) {
            return;
        }
        for (int i = 0; i < itemConfig.size(); i++) {
            itemConfig.get(i).getCacheItem().onStop();
        }
    }

    public void onResume() {
        if (itemConfig == null || itemConfig.size() == 0) {
            return;
        }
        for (int i = 0; i < itemConfig.size(); i++) {
            itemConfig.get(i).getCacheItem().onResume();
        }

    }

    public void onDestroy() {
        if (itemConfig == null || itemConfig.size() == 0) {
            return;
        }
        for (int i = 0; i < itemConfig.size(); i++) {
            itemConfig.get(i).getCacheItem().onDestroy();
        }
    }

    public void onCreate(Context con, Map<String, Object> param) {
        if (itemConfig == null || itemConfig.size() == 0) {
            return;
        }
        for (int i = 0; i < itemConfig.size(); i++) {
            itemConfig.get(i).getCacheItem().onCreate(con, param);
        }
    }

    public void onNotifyData(Context con, Map<String, Object> param) {
        if (itemConfig == null || itemConfig.size() == 0) {
            return;
        }
        for (int i = 0; i < itemConfig.size(); i++) {
            itemConfig.get(i).getCacheItem().onNotifyData(con, param);
        }
    }

    /**
     * viewType is passed straight to inflate as a layout resource id, so the types returned by
     * getViewType must be layout ids.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(Context con, ViewGroup parent, int viewType, IMsgTypeCallBack callBack) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        RecyclerView.ViewHolder item = new RecyclerView.ViewHolder(v) {
        };
        return item;
    }

    public void onBindViewHolder(Context mContext, RecyclerView.ViewHolder holder, int position, AbstractMsgHis bean, IMsgTypeCallBack callBack) {
        //自定义的view 优先级最高
        for (int i = 0; i < itemConfig.size(); i++) {
            // Uses the same two-pass order as getItemViewType, so the item that binds is the one
            // that chose the layout for this message.
            IChatItemDetail tmp = itemConfig.get(i).getCacheItem();
            if (tmp.isSupport(bean) && !tmp.isDefaultLayout()) {
                itemConfig.get(i).getCacheItem().onBindViewHolder(mContext, holder, position, bean, callBack);
                return;
            }
        }
        //默认view 优先级最低
        for (int i = 0; i < itemConfig.size(); i++) {
            IChatItemDetail tmp = itemConfig.get(i).getCacheItem();
            if (!tmp.isSupport(bean) && tmp.isDefaultLayout()) {
                itemConfig.get(i).getCacheItem().onBindViewHolder(mContext, holder, position, bean, callBack);
                return;
            }
        }
        // With no match, a fresh ChatDefaultView binds the row, which mirrors the type fallback.
        ChatDefaultView chatDefaultView = new ChatDefaultView();
        chatDefaultView.onBindViewHolder(mContext, holder, position, bean, callBack);
    }

}
