/*
 * Runs the group chat screen. It loads the group's message history into a RecyclerView through a
 * ChatHisManager and builds outgoing text, voice, file and topic messages for the group. It keeps
 * the on-screen list, the local database and the conversation list in step. Incoming pushes, send
 * results and history loads arrive through handlePushMsg, onEventMainThread and the
 * onLoad...Finish callbacks, and each one edits the shared msgHisList and tells the adapter which
 * rows changed. Membership is held in isMemeber and mpGroups, set first from the cached group row
 * and then corrected by a server check and by group-change events; it gates the send button,
 * uploads and the group info menu item. A mention is typed as a name followed by a tab, which lets
 * one delete remove the whole mention and lets sending rewrite names to ids.
 */
package com.dorlaria.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupTopicMsgHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.adapter.ChatRecycerListAdapter;
import com.dorlaria.chat.bean.MsgCallBackEvent;
import com.dorlaria.chat.interfaces.IITBAddMsgListener;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.keyboard.bean.ITBActivityInfo;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.chat.keyboard.weight.ITBLayout;
import com.dorlaria.chat.manager.ChatHisManager;
import com.dorlaria.chat.manager.ChatMsgUploadManager;
import com.dorlaria.chat.manager.GroupManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.circle.widget.TopicLinearLayout;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.file.FileUtils;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.manager.MsgNoticeUtil;
import com.dorlaria.utils.CollectionUtils;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊
 */
public class GroupChatActivity extends AbstractChatActivity {

    /**
     * Request code for the group info screen; the three result codes below tell onActivityResult
     * whether the history was cleared, the group was renamed or the user left.
     */
    final int REQUESTCODE_GROUPINFO = 10000;
    final int RESULT_CODE_CLEARHIS=20001;
    final int RESULT_CODE_RENAMEGROUP=20002;
    final int RESULT_CODE_EXIT=20003;

    /**
     * Cached group row for chatActivityId. It is reloaded on membership checks and group changes,
     * and getDefaultMsgBean attaches it to every message it builds.
     */
    MpGroups mpGroups = null;
    /**
     * Kept from onCreateOptionsMenu so that membership changes arriving later can show or hide the
     * group info item; it is null until the menu exists, so each use checks it.
     */
    Menu optionsMenu;
    GroupManager groupChatManager;//群信息管理

    /**
     * Starts true and is recomputed in initMsgHisData, by the server membership check and by
     * group-change events. It blocks the send button and file uploads, but the input-panel send
     * paths only show a toast.
     */
    boolean isMemeber = true;
    /**
     * Stamp last reported as read; onDestroy compares against it so the same read flag is not sent
     * twice.
     */
    protected long lastUnreadMsgStamp;//最后一条未读消息的msgStamp
    /**
     * Set when a mention is inserted. The send button converts mention names to ids only while it
     * is true, and it is cleared after each send.
     */
    boolean hasAtStr = false;
    /**
     * Result code expected from the member picker that typing @ opens; it is paired with
     * REQUESTCODE_AT.
     */
    int RESULT_CODE_AT = 20007;
    int REQUESTCODE_AT = 3;
    /**
     * Default limit, replaced in onCreate by the chat_send_count integer resource; the send button
     * refuses texts longer than this.
     */
    protected int chatSendCount = 800;//最多发送800个字符

    private TopicLinearLayout mTopicView;

    /**
     * Row actions from the message list adapter; each action casts the bean to MpGroupMsgHis
     * because this screen shows only group messages.
     */
    private IMsgTypeCallBack msgTypeCallBack = new IMsgTypeCallBack() {
        /**
         * 消息重发
         */
        @Override
        public void onReSendClickListener(AbstractMsgHis bean) {
            MpGroupMsgHis his = (MpGroupMsgHis) bean;
            // Marks the message pending with a fresh send date, then swaps it back into its row by
            // client id so the row redraws.
            his.sendState = "PENDING";
            his.sendDate = new Date();
            checkSendMsgState(his);
        }

        /**
         * 删除消息
         *
         * @param bean
         */
        @Override
        public void onDeleteMsgHis(AbstractMsgHis bean) {
            MpGroupMsgHis his = (MpGroupMsgHis) bean;
            // Queues the row for the database with operation code 4, then refreshes the
            // conversation preview and only then removes the row from the list.
            DBSyncHandler.push(4, his);
            if (msgHisList != null && adapter != null) {
                updateConversionListAfterDeletehis(his);
                checkHisToDelete(his);
            }
        }

        //撤销消息
        @Override
        public void onRevokeMessageClickListener(AbstractMsgHis bean) {
            MpGroupMsgHis his = (MpGroupMsgHis)bean;
            if( mMsgRequestManager==null )
                mMsgRequestManager = VPIMClient.getInstance().getMsgRequestManager();
            // Only the revoke request for the server msgId is sent here; the list is not touched.
            mMsgRequestManager.revokeMessage(his.msgId,userId,his.moduleType);
        }

        @Override
        public void onAvatarLongClickListener(AbstractMsgHis bean) {
            if (bean == null)
                return;
            // The mention targets the other party: the recipient when the current user sent the
            // message, otherwise the sender.
            long toId;
            if (bean.fromId == userId) {
                toId = bean.toId;
            } else {
                toId = bean.fromId;
            }
            if (toId > 0) {
                String name = VPClient.getInstance().getUserInfoManager().getName(toId);
                if (!StringUtils.isNullOrEmpty(name)) {
                    String s = getEditText().getEditableText().toString();
                    // The mention ends with a tab; deleteText relies on that tab to remove the
                    // whole mention with one key press.
                    s = s + "@" + name + "\t";
                    getEditText().setText(s);
                    getEditText().setSelection(s.length());
                    hasAtStr = true;
                }
            }
        }

        @Override
        public void onForwardMsgClickListener(AbstractMsgHis bean) {
            forwardMsg = bean;
            if (forwardMsg != null)
                VPClient.getInstance().getSelectContactManager().forwardMsg(GroupChatActivity.this, SingleChatActivity.REQUESTCODE_FORWARD);
        }

        @Override
        public void onSaveImageClickListener(AbstractMsgHis bean) {
            FileUtils.savePicAsync(GroupChatActivity.this, getHisWebPath(bean));
        }

        /**
         * 收藏
         */
        @Override
        public void onCollectClickListener(AbstractMsgHis bean) {
            // Removes any earlier collection of this msgId before collecting it again, so the
            // message is stored once.
            CollectionUtils.delectCollectionBySoureId(VPClient.getUserId(), bean.msgId);
            CollectionUtils.collectMsg(bean, GroupChatActivity.this);
        }

        @Override
        public void onTopicClickListener(AbstractMsgHis bean) {

            try {
                JSONObject obj = new JSONObject();
                // Topic payload: the mention flag text, the source message content as the topic,
                // and the current user's nickname.
                obj.put("flag", "@[0!所有人] |||");
                obj.put("topic", bean.messageContent);
                obj.put("username", VPClient.getInstance().getCurrentUser().nickName);

                // specialFlag is 1 when the source message had no flags and 3 otherwise; sendType
                // 3 matches the other send paths.
                MpGroupMsgHis his = getDefaultMsgBean(null, chatActivityId,
                        userId, "GROUP", "TOPIC",
                        (bean.specialFlag == 0 ? 1 : 3), 3L,
                        obj.toString(), getString(R.string.input_display_topic));
                // Sent straight to the server without adding a row; the row appears in
                // onEventMainThread when the success callback for this TOPIC arrives.
                VPIMClient.getInstance().getMsgRequestManager().sendMessage(his, userId, his.clientId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onVoiceToText(AbstractMsgHis bean) {
            Intent intent = new Intent(GroupChatActivity.this, VoiceRegnizeActivity.class);
            intent.putExtra("AbstractMsgHis", bean);
            startActivity(intent);
        }

        @Override
        public void onRevokeMessage4EditClickListener(AbstractMsgHis bean) {
            // Does nothing unless the revoked message kept its editable source text in attribute1.
            if (bean == null ||StringUtils.isNullOrEmpty(bean.attribute1))
                return;

            EditText edit = getEditText();
            CharSequence str = bean.attribute1;
            // Turns stored mention ids back into names and emoji codes into images sized by the
            // input's paint before putting the text back.
            str = VPClient.getInstance().getUserInfoManager().changeAtNameStr(str.toString());
            str = EmojiUtil.getEmojiText(str.toString(), edit.getPaint());

            edit.setText(str);
            edit.setSelection(edit.getText().toString().length());

            // Flags 1 and 3 carry the mention bit, so the next send must convert the names back to
            // ids.
            if (bean.specialFlag == 1 || bean.specialFlag == 3) {
                hasAtStr = true;
            }
        }

    };

    /**
     * Callbacks from the input panel for building messages of any type for this group and sending
     * them.
     */
    public IITBAddMsgListener iTBAddMsgListener = new IITBAddMsgListener() {
        @Override
        public AbstractMsgHis sendMsgListener(long contactId, long userId, String moduleType, String msgType, long specialFlag, long sendType, String messageContent, String displayText) {
            // The toast only warns; the message is still built and sent.
            if (!isMemeber)
                Toast.makeText(GroupChatActivity.this, getString(R.string.toast_group_chat_isnot_member), Toast.LENGTH_SHORT).show();

            MpGroupMsgHis his = getDefaultMsgBean(null, contactId, userId, moduleType, msgType, specialFlag, sendType, messageContent, displayText);
            sendMessage(his);
            return his;
        }

        @Override
        public AbstractMsgHis sendMsgListener(String sourceId, String sourceCode, long contactId, long userId, String moduleType, String msgType, long specialFlag, long sendType, String messageContent, String displayText) {
            if (!isMemeber)
                Toast.makeText(GroupChatActivity.this, getString(R.string.toast_group_chat_isnot_member), Toast.LENGTH_SHORT).show();

            MpGroupMsgHis his = getDefaultMsgBean(null, contactId, userId, moduleType, msgType, specialFlag, sendType, messageContent, displayText);
            // Same as the overload above, but it also records the source code and source id of the
            // content.
            his.sourceCode = sourceCode;
            his.sourceId = sourceId;
            sendMessage(his);
            return his;
        }

        //更新状态  客户端主动刷新，只显示群的消息
        @Override
        public void updateMsgListener(AbstractMsgHis his) {
            checkSendMsgState((MpGroupMsgHis) his);
        }

        @Override
        public AbstractMsgHis sendLocalMsgListener(String messageContentClientId, long contactId, long userId, String moduleType, String msgType, long specialFlag, long sendType, String messageContent, String displayText) {
            // Used for file messages: the message is shown, registered under the file's client id
            // with the upload receive manager, marked pending, saved with code 8 and set as the
            // conversation date, but it is not sent from here.
            MpGroupMsgHis his = getDefaultMsgBean(messageContentClientId, contactId, userId, moduleType, msgType, specialFlag, sendType, messageContent, displayText);
            addNewMsg(his);
            VPClient.getInstance().getUploadFileReceiveManager().addFileMsgInfo(messageContentClientId, his, moduleType);
            //保存消息
            VPIMClient.getInstance().addPendingMsg(his.clientId);
            DBSyncHandler.push(8, his);
            //更新conversion
            VPIMClient.getInstance().getConversationManager().updateConversionDate(his);

            if (!isMemeber)
                Toast.makeText(GroupChatActivity.this, getString(R.string.toast_group_chat_isnot_member), Toast.LENGTH_SHORT).show();
            return his;
        }

        @Override
        public AbstractMsgHis uploadFile(MpPhysicalFiles file) {
            // Members get the file queued for upload; for non-members the upload receive manager
            // is told the file failed under its client id. This always returns null.
            if (isMemeber) {
                if (file != null)
                    UploadQueueMgr.getIntance().addPendingFile(file);
            } else {
                if (file != null)
                    VPClient.getInstance().getUploadFileReceiveManager().notifyFileError(file.clientId, getString(R.string.group_chat_isnot_member));
            }
            return null;
        }
    };

    /**
     * Recording callbacks; only the unencoded path does work, and onRecordEncodeFinish is empty.
     */
    protected ITBLayout.OnRecordListener recordListener = new ITBLayout.OnRecordListener() {
        @Override
        public Map<String, Object> onRecordFinishWithoutEncode(String filePath, int duration) {
            // Returns null when the path is empty, the file no longer exists or building the JSON
            // fails; otherwise it returns the map of ids built at the end.
            if (!TextUtils.isEmpty(filePath)) {
                File localFile = new File(filePath);
                //如果文件不存在，则不发送消息
                if (localFile == null || !localFile.exists()) {
                    return null;
                }
                //1.异步上传文件,生成fileClientId和本地路径。获取上传后的远程路径。
                MpPhysicalFiles file = uploadFile(filePath);
                //2.发送消息，需要fileClientId
                try {
                    // webPath starts as the local path; the callback below overwrites it with the
                    // processed file's localPath.
                    JSONObject voiceJson = new JSONObject();
                    voiceJson.put("clientId", file.clientId);
                    voiceJson.put("webPath", file.localPath);
                    voiceJson.put("duration", duration);
                    // Declared final because the upload callback below reads and updates it.
                    final MpGroupMsgHis his = getDefaultMsgBean(file.clientId, chatActivityId, VPClient.getUserId(),
                            "GROUP", "VOICE",
                            0L, 3L,
                            voiceJson.toString(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.input_display_voice));
                    // The message is shown, registered, marked pending and saved before the file
                    // work starts, the same sequence as sendLocalMsgListener.
                    addNewMsg(his);
                    VPClient.getInstance().getUploadFileReceiveManager().addFileMsgInfo(file.clientId, his, "GROUP");
                    //保存消息
                    VPIMClient.getInstance().addPendingMsg(his.clientId);
                    DBSyncHandler.push(8, his);
                    //更新conversion
                    VPIMClient.getInstance().getConversationManager().updateConversionDate(his);

                    //3.复制本地文件，然后处理音频文件。
                    VPIMClient.getInstance().getChatMsgUploadManager().uploadRecodeFile(filePath, file.clientId, new ChatMsgUploadManager.IUploadRecodeFileListener() {
                        @Override
                        public void disposeMpPhysicalFiles(MpPhysicalFiles file) {
                            // When the processed file comes back, members queue it for upload and
                            // non-members get an error on the file plus a toast; in both cases the
                            // message content is then updated and its row refreshed.
                            if (file != null) {
                                if (isMemeber) {

                                    if (file != null)
                                        UploadQueueMgr.getIntance().addPendingFile(file);
                                } else {
                                    if (file != null)
                                        VPClient.getInstance().getUploadFileReceiveManager().notifyFileError(file.clientId, getString(R.string.group_chat_isnot_member));
                                    Toast.makeText(GroupChatActivity.this, getString(R.string.group_chat_isnot_member), Toast.LENGTH_SHORT).show();
                                }
                                try {
                                    // Rewrites only webPath inside the stored JSON; a parse
                                    // failure is ignored and leaves the row unchanged.
                                    JSONObject joSummary = new JSONObject(his.messageContent);
                                    joSummary.put("webPath", file.localPath);
                                    his.messageContent = joSummary.toString();
                                    checkSendMsgState(his);
                                } catch (Exception e) {
                                }

                            }
                        }
                    });
                    //4.返回发送的消息的id
                    Map<String, Object> map = new HashMap<>();
                    // The map carries the file client id under the key fileCilentId and the
                    // message client id under msgId.
                    map.put("fileCilentId", file.clientId);
                    map.put("msgId", his.clientId);

                    return map;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onRecordEncodeFinish(String filePath, int duration, Map<String, Object> map) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the topic bar before anything else so that showTopicPanel decides later whether it
        // appears.
        initViews();
        //获取最新群列表
        VPIMClient.getInstance().getGroupManager().updateGroupList();

        // Tells the input panel this chat's id and the GROUP module type, then attaches the send
        // and record callbacks defined above.
        ITBActivityInfo info = new ITBActivityInfo();
        info.setId(chatActivityId);
        info.setModuleType("GROUP");
        mITBLayout.setITBActivityInfo(info);
        mITBLayout.setITBAddMsgListener(iTBAddMsgListener);
        mITBLayout.setRecordListener(recordListener);

        initDraft();//加载草稿

        // The resource value replaces the 800 default.
        chatSendCount = this.getResources().getInteger(R.integer.chat_send_count);

        // Registered here and unregistered in onDestroy.
        VPIMClient.getInstance().getGroupManager().registerGroupChangeListener(groupChangeListener);
        // Requests the IS_SILENCE preference for this user and group.
        VPIMClient.getInstance().getGroupManager().queryUserGroupPreferences(userId,chatActivityId,"IS_SILENCE");
    }

    private void initViews() {
        // The topic bar is looked up only when topics are enabled, so mTopicView stays null
        // otherwise and every later use checks it.
        if(AppConfigConstance.isTopicEnable){
            mTopicView = (TopicLinearLayout) findViewById(R.id.tvTopic);
            if(mTopicView != null){
                mTopicView.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void initMsgHisData() {
        // Membership starts from the cached row: only a group with status A counts, and a missing
        // row or empty status means not a member.
        mpGroups = DbOperationUtils.getGroupsByGroupId(chatActivityId);
        isMemeber = mpGroups != null && !StringUtils.isNullOrEmpty(mpGroups.groupStatus) && mpGroups.groupStatus.equalsIgnoreCase("A"); //在本地是否是用户组的成员

        groupChatManager = VPIMClient.getInstance().getGroupManager();

        // The server check runs as a callback and corrects isMemeber; errors are ignored, so the
        // cached value stays.
        groupChatManager.checkUserIsMemberWithListener(userId, chatActivityId, new GroupManager.CheckUserIsMemberListener() {
            @Override
            public void onCheckUserIsMemberError(String msg) {

            }

            @Override
            public void onCheckUserIsMember(boolean isTure, String status) {
                isMemeber = isTure;
                if (!isMemeber) {
                    //退出聊天
                    outGroup(chatActivityId);
                } else {
                    mpGroups = DbOperationUtils.getGroupsByGroupId(chatActivityId);
                    // A member with no cached row triggers a group list refresh; otherwise the row
                    // is forced back to status A and saved.
                    if (mpGroups == null) {
                        VPIMClient.getInstance().getGroupManager().updateGroupList();
                    } else {
                        mpGroups.groupStatus = "A";
                        DAOUtils.saveEntity(mpGroups, 2);
                    }
                    if (optionsMenu != null)
                        optionsMenu.findItem(R.id.menu_chat_group_info).setVisible(true);
                }
            }

        });

        // The history manager and the adapter share msgHisList; load results come back through the
        // onLoad...Finish callbacks.
        dataManager = new ChatHisManager("GROUP", chatActivityId, this);
        adapter = new ChatRecycerListAdapter(this, msgHisList, msgTypeCallBack, chatMsgReadedListener, null);
        recyclerView.setAdapter(adapter);

        // initFirstLoadHis calls dataManager, so it must run after dataManager is created.
        initFirstLoadHis();

        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // Android passes the number of characters just added as the fourth argument, named
                // after here. When one character was added and the text now ends with @, the
                // member picker opens to choose a mention.
                if (after == 1) {
                    if (s.toString().substring(s.length() - 1, s.length())
                            .equals("@")) {
                        toActivity(GroupMemberListActivity.class, REQUESTCODE_AT, "groupId", chatActivityId,
                                "isSelect", false,
                                "isShowCurrentUser", false,"type",GroupMemberListActivity.TYPE_AT);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mITBLayout.checkSendBtnState();//控制发送btn的状态
            }
        });

        getSendBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-members cannot send text; unlike the input-panel paths, this returns before
                // any message is built.
                if (!isMemeber) {
                    Toast.makeText(GroupChatActivity.this, getString(R.string.group_chat_isnot_member), Toast.LENGTH_SHORT).show();
                    return;
                }
                //获取文本内容
                String text = getEditText().getText().toString();
                // Example: with a limit of 800, an 801-character text is refused with a toast and
                // stays in the box.
                if (!StringUtils.isNullOrEmpty(text) && text.length() > chatSendCount) {
                    Toast.makeText(GroupChatActivity.this, String.format(getString(R.string.toast_chat_send_text_length_litmit), chatSendCount), Toast.LENGTH_SHORT).show();
                    return;
                }
                // changeStr becomes the stored content and text the display text; the two differ
                // only when mentions were converted.
                String changeStr = text;
                long specialFlag = 0;
                // Flag bits: 1 when mention names were rewritten to ids, 2 when the emoji manager
                // calls the text emoji. A mention plus emoji therefore gives 3.
                if (hasAtStr) {
                    changeStr = VPClient.getInstance().getUserInfoManager().changeAtIdStr(text);
                    if (!changeStr.equalsIgnoreCase(text))
                        specialFlag += 1;//含@时加1

                }
                if (VPClient.getInstance().getEmojiManager().isEmoji(text)) {
                    specialFlag += 2;
                }
                // The input is cleared and hasAtStr reset only after the message is handed to
                // sendMessage.
                MpGroupMsgHis his = getDefaultMsgBean(null, chatActivityId, userId, "GROUP", "TEXT", specialFlag, 3L, changeStr, text);
                sendMessage(his);
                getEditText().setText("");
                hasAtStr = false;

            }
        });

        // Marks the group read as soon as the screen is set up.
        updateMessageAsRead();//更新已读或者已读未发送的消息

        getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The delete key goes to deleteText; returning true consumes the key, so the
                    // default one-character delete does not also run.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {

                        return deleteText();
                    }
                }
                return false;
            }
        });
    }


    protected void initFirstLoadHis() {
        // With an appointed client id, history is loaded for that message; otherwise the newest
        // page loads and msgHisList is created if it is still null.
        if (!StringUtils.isNullOrEmpty(appointedClientId)) {
            dataManager.loadAppointedClientId(appointedClientId);
        } else {
            dataManager.loadFirstMsgHis();
            if (msgHisList == null) {
                msgHisList = new ArrayList<>();
            }
        }
    }

    protected void initNoticeData() {
        // Nothing happens without a pending @ notice id or without loaded messages.
        if (noticeMsgId <= 0) {
            return;
        }
        final long msgId = noticeMsgId;
        if (msgHisList == null || msgHisList.size() == 0) {
            return;
        }
        int pos = -1;
        // Looks for the noticed message in the loaded list; pos stays -1 when it is not loaded.
        for (int i = 0; i < msgHisList.size(); i++) {
            AbstractMsgHis his = msgHisList.get(i);
            if (msgId == his.msgId) {
                pos = i;
                break;
            }
        }

        final int p = pos;
        // Visible positions are read 300 ms later rather than at once, after the list has had time
        // to lay out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The notice bar shows when the message is not loaded or lies outside the visible
                // range. For example, p 5 with items 20 to 30 visible shows it, while p 25 does
                // not.
                if (p == -1 || (p < firstItemPosition || lastItemPosition < p)) {
                    tvNotice.setVisibility(View.VISIBLE);
                    tvNotice.setText(getString(R.string.chat_group_notice_at));
                    tvNotice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tvNotice.setVisibility(View.GONE);
                            // A tap asks dataManager to load the @ message when it is not in the
                            // list, with the result arriving in onLoadAtMsgFinish; otherwise it
                            // scrolls to the message.
                            if (p == -1) {
                                swipeRefreshLayout.setRefreshing(true);
                                dataManager.loadAtMessage(msgId);
                            } else {
                                recyclerView.smoothScrollToPosition(p);
                            }
                        }
                    });
                }
            }
        }, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared history empties both the on-screen list and the manager's state.
        if( REQUESTCODE_GROUPINFO==requestCode&&resultCode == RESULT_CODE_CLEARHIS){//删除消息记录的消息
            if( msgHisList!=null&&adapter!=null ){
                msgHisList.clear();
                adapter.notifyDataSetChanged();
            }
            if( dataManager!=null )
                dataManager.clear();
        } else if( REQUESTCODE_GROUPINFO==requestCode&&resultCode == RESULT_CODE_RENAMEGROUP){//群名称修改
            if( data!=null ){
                String groupName = data.getStringExtra("groupName");
                if( !TextUtils.isEmpty(groupName))
                    createCenterTitle(groupName);
            }
        }else if( REQUESTCODE_GROUPINFO==requestCode&&resultCode == RESULT_CODE_EXIT){//退出群
            this.finish();
        }else if (REQUESTCODE_AT == requestCode && resultCode == RESULT_CODE_AT) {
            MpGroupMembers member = (MpGroupMembers)data.getSerializableExtra("member");

            // Members without a sourceId are not inserted.
            if (!StringUtils.isNullOrEmpty(member.sourceId)) {
                String s = getEditText().getEditableText().toString();
                s = s + member.memberName + "\t";
                getEditText().setText(s);
                getEditText().setSelection(s.length());
                hasAtStr = true;
            }

        }else if(SingleChatActivity.REQUESTCODE_FORWARD == requestCode && resultCode == RESULT_OK){
            if(forwardMsg != null) {
                // Forwards the remembered message to every contact chosen in the picker.
                List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
                if( mMsgRequestManager==null )
                    mMsgRequestManager = VPIMClient.getInstance().getMsgRequestManager();
                mMsgRequestManager.forwardMsg(forwardMsg.msgId,userId,forwardMsg.moduleType,list );
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_chat_group_info, menu);

        // The info item follows current membership; later changes update it through optionsMenu.
        if (isMemeber)
            menu.findItem(R.id.menu_chat_group_info).setVisible(true);
        else
            menu.findItem(R.id.menu_chat_group_info).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_chat_group_info) {
            toActivity(GroupChatInfoActivity.class, REQUESTCODE_GROUPINFO, "id", chatActivityId);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * 监听消息
     */
    @Override
    protected void registerRequestHandler() {
    }

    /**
     * Replaces the list row that has the same client id with the given object, searching from the
     * newest end, and keeps that row's date-header flag; a message not in the list changes
     * nothing.
     */
    private void checkSendMsgState(MpGroupMsgHis his) {
        if (his == null || his.clientId == null) {
            return;
        }
        for (int i = msgHisList.size() - 1; i >= 0; i--) {
            MpGroupMsgHis mpGroupMsgHis = (MpGroupMsgHis) msgHisList.get(i);
            if (mpGroupMsgHis.clientId != null && mpGroupMsgHis.clientId.equals(his.clientId)) {
                his.isShowDate = mpGroupMsgHis.isShowDate;
                msgHisList.set(i, his);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public boolean handlePushMsg(String type, List msg) {
        boolean result;

        // Returns true for any non-empty push, even one of another module type; only GROUP
        // messages for this group are processed.
        if (!TextUtils.isEmpty(type) && msg != null && msg.size() != 0) {
            if (type.equals("GROUP")) {
                List<AbstractMsgHis> list = new ArrayList<>();
                AbstractMsgHis newHis = null;
                for (int i = 0; i < msg.size(); i++) {
                    newHis = (MpGroupMsgHis) msg.get(i);
                    if (((MpGroupMsgHis) newHis).groupId == chatActivityId) {
                        // When isHandleMsgReaded is set, each message for this group is marked
                        // read before it is handled.
                        if (isHandleMsgReaded) {
                            newHis.isRead = "Y";
                        }

                       // Withdrawals are applied in place and return null; every other message is
                       // collected.
                       AbstractMsgHis msgHis =  handleMessage(newHis);

                       if(msgHis != null){
                           list.add(msgHis);
                       }

                    }
                }
                // The collected messages are not added directly. Their presence makes dataManager
                // load new history, which arrives in onLoadNewMsgFinish; an empty list uses
                // loadFirstNewHis instead.
                if(list.size() > 0) {
                  if(msgHisList != null && msgHisList.size() > 0) {
                      dataManager.loadNewHis();
                  }else {
                      dataManager.loadFirstNewHis();
                  }
                }

            }
            showTopicPanel();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void updateMessageAsRead() {
        lastUnreadMsgStamp = dataManager.getUnreadMsgStamp();
        // A stamp of 0 skips the whole update.
        if (lastUnreadMsgStamp != 0) {
            if (mMsgRequestManager == null)
                mMsgRequestManager = VPIMClient.getInstance().getMsgRequestManager();
            // Reports the stamp to the server, then sets IS_READ to Y on every stored message of
            // this group, not only those up to the stamp.
            mMsgRequestManager.setReadFlag(lastUnreadMsgStamp, userId, "MOBILE", "GROUP", chatActivityId);
            try {
                UpdateBuilder builder = VPClient.getDao(MpGroupMsgHis.class).updateBuilder();
                builder.updateColumnValue("IS_READ", "Y");
                Where<AbstractMsgHis, String> where = builder.where();
                where.eq("GROUP_ID", chatActivityId);

                builder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The conversation list is refreshed after the local update.
            VPIMClient.getInstance().getConversationManager().refreshConversationList();
        }
    }


    /**
     * After a deletion, the conversation preview is rebuilt from the newest stored message. If
     * none remain, its text and draft are cleared, and lastMsgStamp takes the last list item's
     * stamp when that stamp is positive.
     */
    public void updateConversionListAfterDeletehis(AbstractMsgHis his) {
        if (his == null)
            return;

        //取本群最新一条消息
        MpGroupMsgHis latestHis = DbOperationUtils.getLastestGroupHis(chatActivityId);
        if (latestHis != null) {
            MpConversationHis bean = VPIMClient.getInstance().getConversationManager().getMpConversationHis(latestHis);
            DBSyncHandler.push(8, bean);
        } else {
            MpConversationHis bean = DbOperationUtils.getMpConversationHisByCId(VPIMClient.getInstance().getChatMouduleTypeManager().getContactType(his), chatActivityId);
            if (bean == null)
                return;

            bean.displayText = "";
            bean.draft = "";
            // Reads the last list item, so msgHisList must not be empty; both callers run this
            // before they remove the row.
            if (msgHisList.get(msgHisList.size() - 1).msgStamp > 0) {
                bean.lastMsgStamp = msgHisList.get(msgHisList.size() - 1).msgStamp;
            }
            DBSyncHandler.push(8, bean);
        }
        VPIMClient.getInstance().refreshMessageList();
    }

    /**
     * Clears the preview and draft of this group's conversation; like the method above it reads
     * the last list item, so the list must not be empty.
     */
    public void updateConversionListAfterCleanAllHis() {
        MpConversationHis bean = DbOperationUtils.getMpConversationHisByCId("GROUP", chatActivityId);
        if (bean != null) {
            bean.displayText = "";
            bean.draft = "";
            if (msgHisList.get(msgHisList.size() - 1).msgStamp > 0) {
                bean.lastMsgStamp = msgHisList.get(msgHisList.size() - 1).msgStamp;
            }
            DBSyncHandler.push(8, bean);
            VPIMClient.getInstance().refreshMessageList();
        }
    }

    /**
     * EventBus handler for send results: S means success and E failure, and any other value is
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(MsgCallBackEvent event) {
        if (event == null || TextUtils.isEmpty(event.getCallBackResult()))
            return;

        if ( event.getCallBackResult().equals("S")) {
            if (event.getMsgHis() != null) {
                MpGroupMsgHis groupHis = (MpGroupMsgHis) event.getMsgHis();
                // Topic messages are not listed when sent, so on success they are added to both
                // the screen list and dataManager before the row update.
                if ("TOPIC".equalsIgnoreCase(groupHis.msgType)) {
                    addNewMsg(groupHis);
                    dataManager.addNewMsg(groupHis);
                    VPIMClient.getInstance().refreshMessageList();
                }
                checkSendMsgState(groupHis);
                // Every successful group message is passed to saveTopicMsg, and then the topic bar
                // is checked again.
                DAOUtils.saveTopicMsg(groupHis);
                showTopicPanel();
            }
        } else if ( event.getCallBackResult().equals( "E")) {
            if (event.getMsgHis() != null) {
                MpGroupMsgHis groupHis = (MpGroupMsgHis) event.getMsgHis();
                // On failure the row is refreshed with its failed state. A failed topic is also
                // deleted from the database, the conversation and the list, and a toast is shown.
                checkSendMsgState(groupHis);
                if ( groupHis.msgType.equalsIgnoreCase("TOPIC") ) {
                    DBSyncHandler.push(4, groupHis);
                    if (msgHisList != null && adapter != null) {
                        updateConversionListAfterDeletehis(groupHis);
                        checkHisToDelete(groupHis);
                    }
                    Toast.makeText(this, R.string.create_topic_fail, Toast.LENGTH_SHORT).show();
                }
            }
            if( null!=event.getErrMsg() )
                LogUtils.e(event.getErrMsg());
        }


    }

    @Override
    protected void onDestroy() {
        // Sends a final read flag only when the stamp has moved since updateMessageAsRead last
        // ran, then unregisters the group listener and saves the draft before super.onDestroy.
        if (msgHisList != null && msgHisList.size() > 0) {
            long msgStamp = dataManager.getUnreadMsgStampForDestory();

            if (msgStamp != lastUnreadMsgStamp) {
                if (mMsgRequestManager == null)
                    mMsgRequestManager = VPIMClient.getInstance().getMsgRequestManager();
                mMsgRequestManager.setReadFlag(msgStamp, userId, "MOBILE", "GROUP", chatActivityId);
            }
        }

        VPIMClient.getInstance().getGroupManager().unregisterGroupChangeListener(groupChangeListener);

        updateDraft();

        super.onDestroy();

    }

    /**
     * 更新草稿
     */
    protected void updateDraft() {
        String text = getEditText().getText().toString();
        MpConversationHis bean = DbOperationUtils.getMpConversationHisByCId("GROUP", chatActivityId);

        if (mpGroups == null || "I".equalsIgnoreCase(mpGroups.groupStatus) || "N".equalsIgnoreCase(mpGroups.groupStatus)) {
            return;
        }

        String avatar = null;
        // The avatar comes from the existing conversation, otherwise from the group.
        if (bean != null) {
            avatar = bean.contactAvatar;
        } else if (mpGroups != null) {
            avatar = mpGroups.groupAvatar;
        }

        // Same flag bits as sending, 1 for converted mentions plus 2 for emoji, but here mentions
        // are checked whether or not hasAtStr is set.
        long specialFlag = 0;
        String changeText = VPClient.getInstance().getUserInfoManager().changeAtIdStr(text);
        if (!changeText.equalsIgnoreCase(text))
            specialFlag = 1;
        if (VPClient.getInstance().getEmojiManager().isEmoji(text)) {
            specialFlag += 2;
        }
        // lastMsgStamp stays 0 when no messages are loaded.
        long lastMsgStamp = 0;
        if (msgHisList != null && msgHisList.size() > 0)
            lastMsgStamp = msgHisList.get(msgHisList.size() - 1).msgStamp;

        VPIMClient.getInstance().updateDraft("GROUP", chatActivityId, title, avatar, "GROUP", specialFlag, text, lastMsgStamp);

    }

    private void initDraft() {
        String draft = VPIMClient.getInstance().getDraft("GROUP", chatActivityId);
        EditText edit = getEditText();
        // A null draft gives an empty box, and the cursor moves to the end.
        edit.setText(draft == null ? "" : EmojiUtil.getEmojiText(draft, edit.getPaint()));
        edit.setSelection(edit.getText().toString().length());
    }

    /**
     * 获取默认的消息
     *
     * @param messageContentClientId
     * @param contactId
     * @param userId                 当前用户的id
     * @param moduleType
     * @param msgType
     * @param specialFlag
     * @param sendType
     * @param messageContent         临时的内容
     * @param displayText            显示内容
     * @return
     */
    protected MpGroupMsgHis getDefaultMsgBean(String messageContentClientId, long contactId, long userId, String moduleType, String msgType, long specialFlag, long sendType, String messageContent, String displayText) {
        // Delegates to VPIMClient with mpGroups attached and casts the result to MpGroupMsgHis.
        return (MpGroupMsgHis) VPIMClient.getInstance().getDefaultMsgBean(messageContentClientId, contactId, userId, moduleType, msgType, specialFlag, sendType, messageContent, displayText, mpGroups);
    }

    /**
     * Finds the newest list row whose attribute1 equals the given file client id; returns -1 for
     * an empty id, an empty list or no match.
     */
    protected int getPositionInHisByAttribute1(String fileClientId) {
        int position = -1;
        if (TextUtils.isEmpty(fileClientId) || msgHisList == null || msgHisList.size() <= 0)
            return position;
        MpGroupMsgHis h = null;
        for (int i = msgHisList.size() - 1; i >= 0; i--) {
            h = (MpGroupMsgHis) msgHisList.get(i);
            if (TextUtils.isEmpty(h.attribute1))
                continue;
            if (h.attribute1.equals(fileClientId)) {
                position = i;
                break;
            }
        }

        return position;
    }

    @Override
    public void onUploadProgressListener(String flag, AbstractMsgHis his, int pro) {

    }

    @Override
    public void onUploadMsgSuccessListener(String flag, AbstractMsgHis his) {

    }

    @Override
    public void onUploadMsgFailListener(String flag, String errMsg, AbstractMsgHis his) {
        // Only failures redraw the row; the progress and success callbacks do nothing here.
        checkSendMsgState((MpGroupMsgHis) his);
    }

    /**
     * 上传文件
     *
     * @param fileUrl
     * @return
     */
    protected MpPhysicalFiles uploadFile(String fileUrl) {
        // Builds the upload record for a voice file in the CHAT module for the current user.
        return VPIMClient.getInstance().getDefaultUploadFile(fileUrl, "CHAT", "VOICE", null, userId);
    }

    /**
     * Runs when the server says the user is not a member. It shows a toast, loads the group if
     * needed, marks it I, queues the change with code 2, broadcasts the exit and hides the info
     * menu item.
     */
    protected void outGroup(final long groupId) {
        Toast.makeText(this, getString(R.string.toast_group_chat_isnot_member), Toast.LENGTH_SHORT).show();
        if (mpGroups == null) {
            mpGroups = DbOperationUtils.getGroupsByGroupId(chatActivityId);
        }
        if (mpGroups != null) {
            mpGroups.groupStatus = "I";
            DBSyncHandler.push(2, mpGroups);
            VPIMClient.getInstance().getGroupManager().broadcastGroupExit(mpGroups);
        }
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.menu_chat_group_info).setVisible(false);
        }
    }

    /**
     * Removes the row with the given client id, searching from the newest end. If that row showed
     * the date header and a later row exists, the later row inherits it. For example, removing row
     * 4 of 10 with isShowDate Y sets row 5's flag, and that row then moves to index 4.
     */
    protected void checkHisToDelete(MpGroupMsgHis his) {
        if (his == null || his.clientId == null) {
            return;
        }
        for (int i = msgHisList.size() - 1; i >= 0; i--) {
            MpGroupMsgHis mpGroupMsgHis = (MpGroupMsgHis) msgHisList.get(i);
            if (mpGroupMsgHis.clientId != null && mpGroupMsgHis.clientId.equals(his.clientId)) {
                int nextSize = i + 1;
                if (nextSize < msgHisList.size() && !StringUtils.isNullOrEmpty(his.isShowDate) && his.isShowDate.equalsIgnoreCase("Y")) {
                    MpGroupMsgHis nextHis = (MpGroupMsgHis) msgHisList.get(nextSize);
                    nextHis.isShowDate = "Y";
                }
                msgHisList.remove(i);
                adapter.notifyItemRemoved(i);
                // After the removal, index i holds the former next row, so it is redrawn to show
                // any inherited header.
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 撤回消息替换列表中的原消息并返回 null，其他消息原样返回
     *
     * @param his
     * @return
     */
    protected AbstractMsgHis handleMessage(AbstractMsgHis his) {
        // A WITHDRAWAL replaces the row with the same client id, keeps its date header and drops
        // it from unread tracking. It returns null whether or not a row matched, so it is never
        // added as a new message.
        if (his == null) {
            return null;
        } else if (his.msgType.equals("WITHDRAWAL")) {
            //用撤回通知替换原消息，并从未读消息中移除
            MpGroupMsgHis h = null;
            for (int i = msgHisList.size() - 1; i >= 0; i--) {
                h = (MpGroupMsgHis)msgHisList.get(i);
                if ( h != null && his.clientId.equalsIgnoreCase(h.clientId)) {
                    if (msgHisList != null && adapter != null) {
                        his.isShowDate = h.isShowDate;
                        msgHisList.set(i,his);
                        adapter.notifyItemChanged(i);
                        removeNewMsgUnreadHis(h.clientId);
                        break;
                    }
                }
            }

            return null;
        } else {
            return his;
        }
    }

    @Override
    public void onLoadHisMsgFinish(List<AbstractMsgHis> list) {
        // Stops the refresh spinner and prepends the older history.
        swipeRefreshLayout.setRefreshing(false);
        addMoreHisMsg(list);
        // When no older history remains, pull-to-refresh is disabled.
        if(!dataManager.isHasMoreHis()){
            swipeRefreshLayout.setEnabled(false);//加载完所有的消息了，将下拉刷新状态删除了
            setHasMoreHis(false);
        }
        // A pending @ notice is handled once, after a load, and then cleared.
        if (noticeMsgId > 0) {
            initNoticeData();
            noticeMsgId = 0;
        }

        // The first load scrolls to the newest message.
        if (isFirstLoad) {
            recyclerView.getLayoutManager().scrollToPosition(msgHisList.size() - 1);
            isFirstLoad = false;
        }

        showTopicPanel();
    }

    @Override
    public void onLoadNewMsgFinish(List<AbstractMsgHis> list) {
        // Adds the new messages and plays a notice if any came from another user and is not
        // silenced, the screen is visible and notices for this group are not banned.
        if(msgHisList == null){
            msgHisList = new ArrayList<AbstractMsgHis>();
        }
        if (list != null && list.size() > 0) {
            addNewMsg(list);
            boolean isNotice = false;
            MpGroupMsgHis mpGroupMsgHis = null;
            for (int i = 0; i < list.size(); i++) {
                mpGroupMsgHis = (MpGroupMsgHis) list.get(i);
                // isSilence counts only when it is Y; null or empty means not silenced.
                if ((mpGroupMsgHis.fromId != userId) && (StringUtils.isNullOrEmpty(mpGroupMsgHis.isSilence) || !mpGroupMsgHis.isSilence.equalsIgnoreCase("Y"))) {
                    isNotice = true;
                    break;
                }
            }

            if (isNotice && isVisiable && !VPIMClient.getInstance().getMsgBanNotice(chatActivityId, "GROUP"))
                MsgNoticeUtil.getInstance().msgNotice();
        }
    }

    @Override
    public void onLoadAtMsgFinish(List<AbstractMsgHis> list) {
        swipeRefreshLayout.setRefreshing(false);
        if(msgHisList == null){
            msgHisList = new ArrayList<AbstractMsgHis>();
        }
        if (list != null) {
            // @ results are inserted at the top, date headers are recomputed, and the list scrolls
            // to position 0.
            msgHisList.addAll(0, list);
            dataManager.showMoreHisDate(msgHisList);
            adapter.notifyItemRangeInserted(0, list.size());
            recyclerView.smoothScrollToPosition(0);
        }
        if(!dataManager.isHasMoreHis()){
            swipeRefreshLayout.setEnabled(false);//加载完所有的消息了，将下拉刷新状态删除了
            setHasMoreHis(false);
        }
    }

    @Override
    public void onLoadUnreadwMsgFinish(List<AbstractMsgHis> list) {

    }

    @Override
    public void onLoadAppointedMsgFinish(List<AbstractMsgHis> list) {
        swipeRefreshLayout.setRefreshing(false);
        if(msgHisList == null){
            msgHisList = new ArrayList<AbstractMsgHis>();
        }
        if (list != null) {
            // An appointed-message load also prepends, jumps to the top without animation and ends
            // first-load handling, so onLoadHisMsgFinish will not scroll to the bottom.
            msgHisList.addAll(0, list);
            dataManager.showMoreHisDate(msgHisList);
            adapter.notifyItemRangeInserted(0, list.size());
            recyclerView.getLayoutManager().scrollToPosition(0);
            isFirstLoad = false;
        }
        if(!dataManager.isHasMoreHis()){
            swipeRefreshLayout.setEnabled(false);//加载完所有的消息了，将下拉刷新状态删除了
            setHasMoreHis(false);
        }
    }


    /**
     * Deletes a whole mention when the cursor sits right after its tab. It returns false, letting
     * the normal delete run, for a selection, a cursor at 0, empty text, text without @, or any
     * character before the cursor other than a tab.
     */
    protected boolean deleteText(){
        EditText editText = getEditText();
        int indexSelectionStart = editText.getSelectionStart();
        int indexSelectionEnd = editText.getSelectionEnd();
        if(indexSelectionStart != indexSelectionEnd){
            return false;
        }
        String text = editText.getText().toString() ;
        if(indexSelectionStart == 0){
            return false;
        }
        if( text.length()==0 ) {
            return false;
        }
        if(!text.contains("@")){
            return false;
        }

        char c = text.charAt(indexSelectionStart - 1);
        if(c != '\t'){
            return  false;
        }

        //整体删除光标前的 @成员
        int deleteIndex = text.lastIndexOf("@", indexSelectionStart);

        // Example: in "hi @Ann\t" with the cursor at 8, the character before the cursor is the tab
        // and the last @ at or before 8 is index 3, so 3 to 8 is deleted, leaving "hi ".
        editText.getText().delete(deleteIndex, indexSelectionStart);


        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen marks messages read again.
        updateMessageAsRead();
    }

    /**
     * Shows the topic bar for the latest stored topic of this user and group, keyed as
     * userId_groupId, for example 42_7.
     */
    private void showTopicPanel(){
        if(!AppConfigConstance.isTopicEnable)
            return;

        if(mpGroups == null){
            return;
        }

        Class<MpGroupTopicMsgHis> topicClass =  MpGroupTopicMsgHis.class;
        String topicid = VPClient.getUserId() + "_" + mpGroups.groupId;
       final MpGroupMsgHis his = (MpGroupMsgHis) DAOUtils.queryDataSimple4First(topicClass,"TOPICID",topicid);

        // Shown only for a TOPIC sent less than two hours ago, since 2*60*60*1000 is 7,200,000 ms;
        // a tap opens the topic details.
        if(his != null && his.msgType.equalsIgnoreCase("TOPIC") && System.currentTimeMillis() - his.sendDate.getTime() < 2*60*60*1000){
            if(mTopicView != null) {
                mTopicView.setVisibility(View.VISIBLE);
                mTopicView.setTopic("讨论主题",his.messageContent);
                mTopicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(GroupChatActivity.this, TopicDetailActivity.class);
                        intent.putExtra("MpGroupMsgHis", his);
                        startActivity(intent);
                    }
                });
            }
        }

        // The bar is hidden only when no topic row exists; an older topic leaves it as it is.
        if(his == null){
            if(mTopicView != null){
                mTopicView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Group events from GroupManager; the listener is registered in onCreate and removed in
     * onDestroy.
     */
    private GroupManager.GroupChangeListener groupChangeListener = new GroupManager.GroupChangeListener() {
        @Override
        public boolean onGroupExit(MpGroups mpGroup) {
            // Only an exit from this group matters. The cached status becomes I, which also stops
            // updateDraft from saving, and every case returns false.
            if (mpGroup == null || mpGroups == null || mpGroups.groupId != mpGroup.groupId) {
                return false;
            }
            mpGroups.groupStatus = "I";

            return false;
        }

        @Override
        public boolean onGroupChange() {
            // Reloads the group, recomputes membership from status A, updates the info item and
            // retitles the screen, using the default name when the group name is empty.
            mpGroups = DbOperationUtils.getGroupsByGroupId(chatActivityId);
            if ( mpGroups != null
                    && !StringUtils.isNullOrEmpty( mpGroups.groupStatus)
                    && mpGroups.groupStatus.equalsIgnoreCase("A")) {
                isMemeber = true;
                if (optionsMenu != null)
                    optionsMenu.findItem(R.id.menu_chat_group_info).setVisible(true);
            } else {
                isMemeber = false;
                if (optionsMenu != null)
                    optionsMenu.findItem(R.id.menu_chat_group_info).setVisible(false);
            }

            if (mpGroups != null) {
                if (StringUtils.isNullOrEmpty(mpGroups.groupName))
                    mpGroups.groupName = getString(R.string.default_group_name);
                createCenterTitle(mpGroups.groupName);
            }
            return false;
        }

        @Override
        public void onGroupMemberCountCallBack(int count) {

        }

    };
}
