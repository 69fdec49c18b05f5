/*
 * Holds the chat module's managers and exposes them through getters that create them lazily.
 * Helpers build outgoing message and upload records and remove group, contact and service-number
 * conversations. The shared instance is fetched from VPClient rather than constructed here.
 * clear() drops it together with the managers and unregisters four of them from the default
 * EventBus, so the next getInstance() call asks VPClient again. Many wrapper methods re-create a
 * manager that clear() has nulled before delegating to it, and a map of client ids tracks messages
 * still being sent.
 */
package com.dorlaria.chat.manager;

import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroupPreference;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.chat.util.MsgRequestManager;
import com.dorlaria.circle.manager.CircleMsgTypeManager;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.file.BlockReader;
import com.dorlaria.msg.ChatMouduleTypeManager;
import com.dorlaria.msg.PushMessageDispatcher;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VPIMClient {
    /**
     * Volatile so that the double-checked lock in getInstance publishes the assigned reference to
     * other threads.
     */
    private static volatile VPIMClient instance = null;
    protected ChatMouduleTypeManager mChatMouduleTypeManager;
    protected ConversationManager mConversationManager;
    protected MsgConfigManager mMsgConfigManager;
    protected ChatMsgUploadManager mChatMsgUploadManager;
    protected GroupManager mGroupManager;
    protected ServiceNoManager mServiceNoManager;

    protected PushMessageDispatcher mPushMessageDispatcher;
    protected MsgRequestManager mMsgRequestManager;
    protected CircleMsgTypeManager mCircleMsgTypeManager;

    /**
     * Used as a set of client ids of pending messages. addPendingMsg stores null values, so
     * membership is checked with containsKey.
     */
    protected Map<String, Object> msgMap = new HashMap<String, Object>();

    /**
     * Fills the manager fields through the lazy getters, so each getter finds its field null and
     * creates its manager once. mCircleMsgTypeManager is left for getCircleMsgTypeManager to
     * create.
     */
    public VPIMClient() {
        mChatMouduleTypeManager = getChatMouduleTypeManager();
        mConversationManager = getConversationManager();
        mMsgConfigManager = getMsgConfigManager();
        mChatMsgUploadManager = getChatMsgUploadManager();
        mGroupManager = getGroupManager();
        mServiceNoManager = getServiceNoManager();
        mPushMessageDispatcher = getPushMessageDispatcher();
        mMsgRequestManager = getMsgRequestManager();
        msgMap = new HashMap<String, Object>();
    }

    /**
     * Returns whatever VPClient supplies. The lock lets only one thread perform the first fetch
     * after startup or after clear().
     */
    public static VPIMClient getInstance() {
        if (instance == null) {
            synchronized (VPIMClient.class) {
                if (instance == null) {
                    instance = VPClient.getInstance().getVPIMClient();
                }
            }
        }
        return instance;
    }

    /**
     * The static instance is nulled first, so later getInstance calls obtain a client from
     * VPClient. The conversation manager is cleared through its getter, which creates one if none
     * exists. Four managers are unregistered from EventBus before their fields are dropped. Calls
     * made on this object afterwards re-create managers through the lazy getters, and
     * addPendingMsg re-creates msgMap.
     */
    public void clear() {
        instance = null;
        mChatMouduleTypeManager = null;
        this.getConversationManager().clear();
        mConversationManager = null;
        mMsgConfigManager = null;
        mChatMsgUploadManager = null;
        if (mGroupManager != null) {
            EventBus.getDefault().unregister(mGroupManager);
            mGroupManager = null;
        }
        if (mServiceNoManager != null) {
            EventBus.getDefault().unregister(mServiceNoManager);
            mServiceNoManager = null;
        }
        if (mPushMessageDispatcher != null) {
            EventBus.getDefault().unregister(mPushMessageDispatcher);
            mPushMessageDispatcher = null;
        }
        if (mMsgRequestManager != null) {
            EventBus.getDefault().unregister(mMsgRequestManager);
            mMsgRequestManager = null;
        }
        msgMap = null;
    }

    public ChatMouduleTypeManager getChatMouduleTypeManager() {
        if (mChatMouduleTypeManager == null) {
            mChatMouduleTypeManager = new ChatMouduleTypeManager();
        }
        return mChatMouduleTypeManager;
    }

    public ConversationManager getConversationManager() {
        if (mConversationManager == null) {
            mConversationManager = new ConversationManager();
        }
        return mConversationManager;
    }

    public MsgConfigManager getMsgConfigManager() {
        if (mMsgConfigManager == null) {
            mMsgConfigManager = new MsgConfigManager();
        }
        return mMsgConfigManager;
    }

    public ChatMsgUploadManager getChatMsgUploadManager() {
        if (mChatMsgUploadManager == null) {
            mChatMsgUploadManager = new ChatMsgUploadManager();
        }
        return mChatMsgUploadManager;
    }

    public GroupManager getGroupManager() {
        if (mGroupManager == null) {
            mGroupManager = new GroupManager();
        }
        return mGroupManager;
    }

    public ServiceNoManager getServiceNoManager() {
        if (mServiceNoManager == null) {
            mServiceNoManager = new ServiceNoManager();
        }
        return mServiceNoManager;
    }

    public MsgRequestManager getMsgRequestManager() {
        if (mMsgRequestManager == null) {
            mMsgRequestManager = new MsgRequestManager();
        }
        return mMsgRequestManager;
    }


    /**
     * Unlike the other getters, this builds and initialises a new manager on every call, so
     * nothing is shared between callers.
     */
    public ChatMsgTypeManager getChatMsgTypeManager() {
        ChatMsgTypeManager mChatMsgTypeManager = new ChatMsgTypeManager();
        mChatMsgTypeManager.initDefaultItem();
        return mChatMsgTypeManager;
    }

    /**
     * sync unread messages
     */
    public void syncUnreadMessage() {
        getPushMessageDispatcher().onReceiveMessage(null);
    }

    /**
     * Re-creates the conversation manager if clear() dropped it, then asks it to refresh the list.
     * The delete methods call this after pushing a conversation.
     */
    public void refreshMessageList() {
        if (mConversationManager == null) {
            mConversationManager = new ConversationManager();
        }
        mConversationManager.refreshConversationList();
    }

    public boolean getMsgBanNotice(long contactId, String contactType) {
        if (mMsgConfigManager == null) {
            mMsgConfigManager = new MsgConfigManager();
        }

       return mMsgConfigManager.getIsSilence(contactId, contactType);
    }

    public boolean getMsgBanNotice(AbstractMsgHis his) {
        if (his == null) {
            return false;
        }
        // A null history counts as not silenced. Otherwise the contact id and type are derived
        // from the message by the module type manager.
        return this.getMsgBanNotice(getChatMouduleTypeManager().getContactId(his), getChatMouduleTypeManager().getContactType(his));
    }

    public boolean getIsMsgTop(long contactId, String contactType) {
        if (mMsgConfigManager == null) {
            mMsgConfigManager = new MsgConfigManager();
        }
        return mMsgConfigManager.getIsTop(contactId, contactType);
    }

    public void updateContactTop(long contactId, String type, boolean isTop) {
        if (mMsgConfigManager == null) {
            mMsgConfigManager = new MsgConfigManager();
        }
        mMsgConfigManager.updateContactTop(contactId, type, isTop);
    }

    public void updateContactTop(long contactId, String type, boolean isTop, MpConversationHis his) {
        if (mMsgConfigManager == null) {
            mMsgConfigManager = new MsgConfigManager();
        }
        mMsgConfigManager.updateContactTop(contactId, type, isTop, his);
    }


    public void updateContactReceive(long contactId, String type, boolean isSilence) {
        if (mMsgConfigManager == null) {
            mMsgConfigManager = new MsgConfigManager();
        }
        mMsgConfigManager.updateContactSilence(contactId, type, isSilence);
    }

    public String getDraft(String contactType, long SId) {
        if (mConversationManager == null) {
            mConversationManager = new ConversationManager();
        }
        return mConversationManager.getDraft(contactType, SId);
    }

    public void updateDraft(String conatactType, long contactId, String name, String avatar, String moduleType,
                                   long specialFlag, String draft, long lastMsgStamp) {
        if (mConversationManager == null) {
            mConversationManager = new ConversationManager();
        }
        mConversationManager.updateDraft(conatactType, contactId, name, avatar, moduleType, specialFlag, draft, lastMsgStamp);
    }

    /**
     * Empty ids are ignored, and the map is re-created here if clear() set it to null.
     */
    public void addPendingMsg(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            if (msgMap == null) {
                msgMap = new HashMap<String, Object>();
            }
            msgMap.put(clientId, null);
        }
    }

    public void removePendingMsg(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            if (msgMap != null && msgMap.containsKey(clientId)) {
                msgMap.remove(clientId);
            }
        }
    }

    /**
     * Returns false for an empty id, and after clear(), because msgMap is then null.
     */
    public boolean isPendingMsg(String clientId) {

        if (!TextUtils.isEmpty(clientId)) {
            if (msgMap != null && msgMap.containsKey(clientId)) {
                return true;
            }
        }
        return false;
    }

    public PushMessageDispatcher getPushMessageDispatcher() {
        if (mPushMessageDispatcher == null) {
            mPushMessageDispatcher = PushMessageDispatcher.getInstance();
        }
        return mPushMessageDispatcher;
    }


    /**
     * gen msgBean
     */
    public AbstractMsgHis getDefaultMsgBean(String messageContentClientId, long contactId, long userId,
                                            String moduleType, String msgType, long specialFlag,
                                            long sendType, String messageContent,
                                            String displayText, MpGroups group){
        // The module type picks the concrete history class. An unknown type yields null, and no
        // fields are filled.
        AbstractMsgHis bean = getChatMouduleTypeManager().getMsgHisBeanClass(moduleType);

        if (bean == null) {
            return null;
        }

        // The client id is generated from the current VPClient user, while createdBy and fromId
        // take the userId argument.
        bean.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());// 使用临时Id,客户端唯一
        bean.createdBy = userId;
        bean.fromId = userId;
        bean.sendType = sendType;
        bean.sendState = "PENDING";// 正在发送
        Date currentTime = new Date();
        bean.sendDate = new Date();
        bean.isRead = "N";// 未读
        bean.fromType = "USER";// 用户
        bean.specialFlag = specialFlag;
        bean.msgType = msgType;
        bean.moduleType = moduleType;
        bean.displayText = displayText;
        bean.messageContent = messageContent;
        bean.toType = getInstance().getChatMouduleTypeManager().getToType(moduleType);

        bean.toId = contactId;
        // attribute1 keeps the caller's content client id, separate from the bean's own generated
        // clientId.
        bean.attribute1 = messageContentClientId;

        // GROUP is matched ignoring case. The contact id then doubles as groupId, and the group
        // name and avatar are copied only when a group is given.
        if (!StringUtils.isNullOrEmpty(moduleType) && moduleType.equalsIgnoreCase("GROUP")){
            bean.groupId = contactId;
            if (group != null){
                bean.groupAvatar = group.groupAvatar;
                bean.groupName = group.groupName;
            }
        }

        return bean;
    }

    /**
     * Builds an upload record for a local file and saves it.
     */
    public MpPhysicalFiles getDefaultUploadFile(String filePath, String sourceCode, final String sourceId, String Uuid, long userId) {
        // Returns null for an empty path, for user id 0 or for a file that does not exist, so
        // callers must check for null before uploading.
        if (TextUtils.isEmpty(filePath) || userId == 0) {
            return null;
        }
        File newUploadFile = new File(filePath);
        if (newUploadFile == null || !newUploadFile.exists()) {
            return null;
        }
        // The block count from BlockReader and the byte length are read from the file now and
        // stored in the record.
        final int blockSize = BlockReader.getBlockCount(newUploadFile);
        final long fileLen = newUploadFile.length();
        final String s;
        // A supplied Uuid becomes the client id, so a caller can reuse a known id. Otherwise a new
        // one is generated for the current user.
        if(TextUtils.isEmpty(Uuid)){
             s = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
        }else {
            s=Uuid;
        }
        final MpPhysicalFiles file = new MpPhysicalFiles();
        file.setClientId(s);
        file.setWorkspaceId(2L);
        file.setAutoUpload("Y");
        file.setBreakPoint("Y");
        file.setFileName(newUploadFile.getName());
        file.setSourceCode(sourceCode);
        file.setSourceId(sourceId);
        file.setBlockNo(blockSize);
        file.setLocalPath(newUploadFile.getAbsolutePath());
        file.setFileSize(fileLen);
        file.createdBy = userId;
        // The record is passed to DAOUtils.saveEntity before it is returned, so callers get an
        // entity whose save has already been requested.
        DAOUtils.saveEntity(file, 8);


        return file;
    }

    /*
    * user exit from group
    * */
    public void deleteGroup(long groupId, long userId, boolean isDisbandGroup){
        // Zero ids end the call with no changes. Nothing happens either when the group is not in
        // the local database.
        if (groupId == 0 || userId == 0){
            return;
        }

        MpGroups mpGroups = DbOperationUtils.getGroupsByGroupId(groupId);
        if (mpGroups != null){
            mpGroups.groupStatus = "I";
            DBSyncHandler.push(2, mpGroups);
            MpConversationHis his = DbOperationUtils.getMpConversationHisByCId("GROUP", groupId);
            if (his != null){
                DBSyncHandler.push(4, his);

                refreshMessageList();
            }

            DbOperationUtils.deleteGroupMsgHisById(mpGroups.groupId);

            getGroupManager().broadcastGroupExit(mpGroups);
            // The silence and top flags are reset through the config manager before the config
            // rows are deleted.
            updateContactReceive(groupId, "GROUP", false);
            updateContactTop(groupId, "GROUP", false);
            DbOperationUtils.deleteMsgConfig(mpGroups.groupId, "GROUP");

            // Only when a member leaves, and not when the group is disbanded, is a request sent
            // that sets the IS_SILENCE preference to N. An existing preference row is reused and
            // gets a client id if it lacks one.
            if (!isDisbandGroup) {
                MpGroupPreference preference = DbOperationUtils.getMpGroupPreference(groupId, "IS_SILENCE", userId);
                if (preference == null){
                    preference = new MpGroupPreference();
                }
                if (StringUtils.isNullOrEmpty(preference.clientId)){
                    preference.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());;
                }
                preference.preferenceItem = "IS_SILENCE";
                preference.preferenceValue = "N";
                preference.groupId = groupId;
                preference.ownerUserId = userId;
                if (userId != 0 && groupId != 0 && preference != null) {
                    VPClient.sendRequest(417, new Object[]{"userId", userId, "groupId", groupId, "preferences", preference, "clientType", "MOBILE"});
                }
            }
        }
    }
    /**
     * Does the same clean-up as deleteGroup for a one-to-one contact: conversation, silence and
     * top flags, config and message history. There is no group record and no server request.
     */
    public void deleteContact(long contactId){
        if (contactId == 0){
            return;
        }
        MpConversationHis his = DbOperationUtils.getMpConversationHisByCId("USER", contactId);
        if (his != null){
            DBSyncHandler.push(4, his);
            refreshMessageList();
        }
        updateContactReceive(contactId, "USER", false);
        updateContactTop(contactId, "USER", false);
        DbOperationUtils.deleteMsgConfig(contactId, "USER");
        DbOperationUtils.deleteSingleMsgHisById(contactId);
    }

    /**
     * The app history row is found by its id, and its appId then keys the PUBLICNO conversation,
     * message history, config and service menu that are removed.
     */
    public void deleteAppHis(long appHisId){
        if (appHisId == 0){
            return;
        }
        MpAppHisV mpAppHisV = DbOperationUtils.getMpAppHisVByHisId(appHisId);
        if (mpAppHisV != null) {
            DBSyncHandler.push(4, mpAppHisV);
            MpConversationHis his = DbOperationUtils.getMpConversationHisByCId("PUBLICNO", mpAppHisV.appId);
            if (his != null){
                DBSyncHandler.push(4, his);
                getInstance().refreshMessageList();
            }

            DbOperationUtils.deleteSvrNoMsgHisById(mpAppHisV.appId);
            DbOperationUtils.deleteMsgConfig(mpAppHisV.appId, "PUBLICNO");
            DbOperationUtils.deleteServiceMenu(mpAppHisV.appId);
        }
    }

    /**
     * initDefaultItem runs only when the manager is first created. clear() does not reset this
     * field, so the same manager survives it.
     */
    public CircleMsgTypeManager getCircleMsgTypeManager() {
        if (mCircleMsgTypeManager == null) {
            mCircleMsgTypeManager = new CircleMsgTypeManager();
            mCircleMsgTypeManager.initDefaultItem();
        }
        return mCircleMsgTypeManager;
    }
}
