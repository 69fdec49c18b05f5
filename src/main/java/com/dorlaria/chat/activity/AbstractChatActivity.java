package com.dorlaria.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.adapter.ChatRecycerListAdapter;
import com.dorlaria.chat.keyboard.weight.ITBEditText;
import com.dorlaria.chat.keyboard.weight.ITBLayout;
import com.dorlaria.chat.manager.ChatHisManager;
import com.dorlaria.chat.manager.ReadMsgManager;
import com.dorlaria.chat.manager.UploadFileMsgManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.MsgRequestManager;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.msg.IPushReceiver;
import com.dorlaria.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天界面的公共部分：消息列表、下拉加载历史、输入栏、发送，推送和文件上传的监听。
 * Extras: id（会话对方 id）、name（标题）、noticeMsgId（@我的消息）、appointedClientId（定位到的消息）。
 */
public abstract class AbstractChatActivity extends BaseActivity implements IPushReceiver,
        ChatHisManager.OnLoadHisListener, UploadFileMsgManager.UploadMsgListener {

    protected long chatActivityId;
    protected long userId;
    protected long noticeMsgId;
    protected String appointedClientId;
    protected String title;

    protected List<AbstractMsgHis> msgHisList = new ArrayList<>();
    protected ChatRecycerListAdapter adapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView tvNotice;
    protected ChatHisManager dataManager;
    protected ITBLayout mITBLayout;
    protected MsgRequestManager mMsgRequestManager;
    /** 待转发的消息（选人界面返回后转发） */
    protected AbstractMsgHis forwardMsg;
    /** 收到的消息是否直接记为已读 */
    protected boolean isHandleMsgReaded = true;
    protected boolean isVisiable;
    protected boolean isFirstLoad = true;
    /** 单聊的已读回执监听，其他会话为 null */
    protected ReadMsgManager.ReadMsgListener chatMsgReadedListener;
    /** 新到而未看的别人的消息 */
    protected List<AbstractMsgHis> newMsgUnreadHis = new ArrayList<>();

    /**
     * 创建 dataManager、adapter 并开始加载历史
     */
    public abstract void initMsgHisData();

    /**
     * 把会话中的未读消息报告为已读
     */
    public abstract void updateMessageAsRead();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        chatActivityId = intent.getLongExtra("id", 0);
        title = intent.getStringExtra("name");
        // noticeMsgId 有时以 int 传入
        Object notice = intent.getExtras() == null ? null : intent.getExtras().get("noticeMsgId");
        noticeMsgId = notice instanceof Number ? ((Number) notice).longValue() : 0;
        appointedClientId = intent.getStringExtra("appointedClientId");
        userId = VPClient.getUserId();
        createCenterTitle(title == null ? "" : title);

        tvNotice = (TextView) findViewById(R.id.chat_tv_notice);
        recyclerView = (RecyclerView) findViewById(R.id.chat_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_refresh);
        mITBLayout = (ITBLayout) findViewById(R.id.chat_itb_layout);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataManager.loadFirstMsgHis();
            }
        });

        mMsgRequestManager = VPIMClient.getInstance().getMsgRequestManager();
        VPIMClient.getInstance().getPushMessageDispatcher().registerPushReceiver(this);
        VPClient.getInstance().getUploadFileReceiveManager().registerUploadMsgListener(this);
        initMsgHisData();
    }

    public ITBEditText getEditText() {
        return mITBLayout.getEditText();
    }

    public Button getSendBtn() {
        return mITBLayout.getSendBtn();
    }

    /**
     * 在列表末尾加一条消息（已在列表中的按 clientId 跳过）并滚到底部
     */
    public void addNewMsg(AbstractMsgHis his) {
        if (his == null || indexOf(his.clientId) >= 0) {
            return;
        }
        dataManager.addNewMsg(his);
        msgHisList.add(his);
        adapter.notifyItemInserted(msgHisList.size() - 1);
        recyclerView.scrollToPosition(msgHisList.size() - 1);
    }

    public void addNewMsg(List<AbstractMsgHis> list) {
        if (list == null) {
            return;
        }
        for (AbstractMsgHis his : list) {
            if (his.fromId != userId && !"Y".equalsIgnoreCase(his.isRead)) {
                newMsgUnreadHis.add(his);
            }
            addNewMsg(his);
        }
    }

    /**
     * 显示、保存并发送一条消息
     */
    public void sendMessage(AbstractMsgHis his) {
        addNewMsg(his);
        VPIMClient.getInstance().addPendingMsg(his.clientId);
        DBSyncHandler.push(8, his);
        VPIMClient.getInstance().getConversationManager().updateConversionDate(his);
        if (mMsgRequestManager == null) {
            mMsgRequestManager = VPIMClient.getInstance().getMsgRequestManager();
        }
        mMsgRequestManager.sendMessage(his, userId, his.clientId);
        VPIMClient.getInstance().refreshMessageList();
    }

    public String getHisWebPath(AbstractMsgHis his) {
        return CollectionUtils.getHisWebPath(his);
    }

    public void removeNewMsgUnreadHis(String clientId) {
        Iterator<AbstractMsgHis> it = newMsgUnreadHis.iterator();
        while (it.hasNext()) {
            AbstractMsgHis his = it.next();
            if (his.clientId != null && his.clientId.equals(clientId)) {
                it.remove();
            }
        }
    }

    /**
     * 把更早的历史插到列表顶部并重算日期分隔
     */
    public void addMoreHisMsg(List<AbstractMsgHis> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        msgHisList.addAll(0, list);
        dataManager.showMoreHisDate(msgHisList);
        adapter.notifyDataSetChanged();
        if (!isFirstLoad) {
            layoutManager.scrollToPositionWithOffset(list.size(), 0);
        }
    }

    public void setHasMoreHis(boolean hasMore) {
        swipeRefreshLayout.setEnabled(hasMore);
    }

    protected int indexOf(String clientId) {
        if (clientId == null) {
            return -1;
        }
        for (int i = msgHisList.size() - 1; i >= 0; i--) {
            if (clientId.equals(msgHisList.get(i).clientId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mITBLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisiable = true;
        if (adapter != null) {
            adapter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisiable = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        VPIMClient.getInstance().getPushMessageDispatcher().unregisterPushReceiver(this);
        VPClient.getInstance().getUploadFileReceiveManager().unregisterUploadMsgListener(this);
        if (adapter != null) {
            adapter.onDestroy();
        }
        super.onDestroy();
    }
}
