/*
 * Shows chat messages by handing the view type, holder creation and binding of each message to the
 * ChatMsgTypeManager taken from the VPIMClient instance. The adapter holds only the list, the
 * callback and the config map, which it passes to the manager in onCreate and again in
 * onNotifyData. The host must forward onResume, onStop and onDestroy; onDestroy also removes the
 * read-receipt listener that the constructor registered.
 */
package com.dorlaria.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.ChatMsgTypeManager;
import com.dorlaria.chat.manager.ReadMsgManager;
import com.dorlaria.chat.manager.VPIMClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息列表：每种消息由 msg_type 配置的条目类显示（ChatMsgTypeManager）
 */
public class ChatRecycerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<AbstractMsgHis> list;
    protected IMsgTypeCallBack callBack;
    protected ReadMsgManager.ReadMsgListener readMsgListener;
    protected ChatMsgTypeManager msgTypeManager;
    protected Map<String, Object> config;

    /**
     * @param readMsgListener 单聊已读回执，非空时注册到 ReadMsgManager
     * @param config          交给各条目的配置（readMsgStamp: Long、appId），可为 null
     */
    public ChatRecycerListAdapter(Context context, List<AbstractMsgHis> list, IMsgTypeCallBack callBack,
                                  ReadMsgManager.ReadMsgListener readMsgListener, Map<String, Object> config) {
        this.mContext = context;
        this.list = list;
        this.callBack = callBack;
        this.readMsgListener = readMsgListener;
        // A null config becomes an empty map so notifyConfig can always put into it; a non-null
        // map is kept as given, so later puts land in the caller's map.
        this.config = config == null ? new HashMap<String, Object>() : config;
        msgTypeManager = VPIMClient.getInstance().getChatMsgTypeManager();
        msgTypeManager.onCreate(context, this.config);
        // Pairs with the unregister in onDestroy; if onDestroy is never called, the listener stays
        // registered with ReadMsgManager.
        if (readMsgListener != null) {
            ReadMsgManager.getInstance().registerReadMsgListener(readMsgListener);
        }
    }

    /**
     * 更新条目配置（如对方已读到的 readMsgStamp）并刷新
     */
    public void notifyConfig(String key, Object value) {
        // For example, notifyConfig("readMsgStamp", 1234L) stores the stamp, hands the whole map
        // to the manager, then rebinds every item so read marks can change.
        config.put(key, value);
        msgTypeManager.onNotifyData(mContext, config);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the message, and it must be a code that the manager's
        // onCreateViewHolder accepts.
        return msgTypeManager.getItemViewType(list.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return msgTypeManager.onCreateViewHolder(mContext, parent, viewType, callBack);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        msgTypeManager.onBindViewHolder(mContext, holder, position, list.get(position), callBack);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so RecyclerView never calls the list.get paths above.
        return list == null ? 0 : list.size();
    }

    public void onResume() {
        msgTypeManager.onResume();
    }

    public void onStop() {
        msgTypeManager.onStop();
    }

    public void onDestroy() {
        if (readMsgListener != null) {
            ReadMsgManager.getInstance().unregisterReadMsgListener(readMsgListener);
        }
        msgTypeManager.onDestroy();
    }
}
