package com.dorlaria.chat.manager;

import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationManager {

    /**
     * Maximum number of conversation rows loaded by each refresh.
     */
    private long conversationSize = 100;
    private AsyGetConversationList asyGetConversationList;
    private List<MpConversationHis> hisList = new ArrayList<>();
    private boolean isRefreshing = false;
    /**
     * Set when a refresh is requested while a load is running. Any number of such requests
     * collapse into one follow-up load.
     */
    private boolean hasNextRefreshing = false;

    private List<MsgRefreshListener> msgRefreshListener = new ArrayList<>();

    public void registerMsgRefreshListener(MsgRefreshListener object) {
        if (!msgRefreshListenerRegisted(object)) {
            this.msgRefreshListener.add(object);
        }
    }

    private boolean msgRefreshListenerRegisted(Object object) {
        for (MsgRefreshListener m : msgRefreshListener) {
            // Listeners are compared by identity, not equals(), so the same object is never added
            // twice.
            if (m == object) {
                return true;
            }
        }
        return false;
    }

    public void unregisterMsgRefreshListener(MsgRefreshListener object) {
        for (int i = 0; i < this.msgRefreshListener.size(); i++) {
            MsgRefreshListener r = msgRefreshListener.get(i);
            if (r == object) {
                msgRefreshListener.remove(i);
                break;
            }
        }
    }


    /**
     * 更新会话列表
     */
    public void refreshConversationList() {
        // Only one load runs at a time. A request made during a load is queued as a single
        // follow-up.
        if (!isRefreshing) {
            isRefreshing = true;
            asyGetConversationList = new AsyGetConversationList();
            asyGetConversationList.execute();
            hasNextRefreshing = false;
        } else {
            hasNextRefreshing = true;
        }
    }

    private void checkNextRefresh() {
        if (hasNextRefreshing) {
            isRefreshing = true;
            asyGetConversationList = new AsyGetConversationList();
            asyGetConversationList.execute();
            hasNextRefreshing = false;
        }
    }

    /**
     * 获取草稿内容
     */
    public String getDraft(String type, long contactId) {
        // Returns "" when the type is null, the id is 0 or no row exists.
        String draft = "";
        if (type != null && contactId != 0) {
            MpConversationHis mpConversationHis = DbOperationUtils.getMpConversationHisByCId(type, contactId);
            if (mpConversationHis != null) {
                draft = mpConversationHis.draft;
            }
        }
        return draft;
    }

    public void updateDraft(String conatactType, long contactId, String name, String avatar,
                            String moduleType, long specialFlag, String draft, long lastmsgStamp) {
        // An empty draft is allowed because it clears an existing one. A null draft is rejected.
        if (moduleType == null || contactId == 0 || draft == null || TextUtils.isEmpty(conatactType)) {
            return;
        }
        //更新草稿箱
        MpConversationHis mpConversationHis = DbOperationUtils.getMpConversationHisByCId(conatactType, contactId);
        // With no stored conversation and no draft there is nothing to save, so no empty
        // conversation is created.
        if (mpConversationHis == null && TextUtils.isEmpty(draft)) {
            return;
        }

        if (mpConversationHis == null) {
            mpConversationHis = getNewMpConversationHis(conatactType, contactId, name, avatar, moduleType, specialFlag, "", draft, lastmsgStamp);
        } else {
            mpConversationHis.noticeMsgId = 0;
            mpConversationHis.contactName = name;
            // A new or changed draft moves the conversation up, since the list is sorted by
            // LAST_UPDATE_DATE. An unchanged draft keeps its position.
            if (!TextUtils.isEmpty(draft)) {
                if (!draft.equals(mpConversationHis.draft)) {
                    mpConversationHis.lastUpdateDate = new Date();
                }
            } else {
                // Clearing the draft puts the conversation back at its last message time.
                mpConversationHis.lastUpdateDate = mpConversationHis.sendDate;
            }
            mpConversationHis.draft = draft;
            // A zero stamp keeps the stored value.
            if (lastmsgStamp != 0) {
                mpConversationHis.lastMsgStamp = lastmsgStamp;
            }
        }

        if (mpConversationHis != null) {
            DBSyncHandler.push(8, mpConversationHis);
            refreshConversationList();
        }
    }

    public MpConversationHis getNewMpConversationHis(String conatactType, long contactId, String name, String avatar,
                                                     String moduleType, long specialFlag, String displayText, String draft, long lastMsgStamp) {
        MpConversationHis mpConversationHis = null;
        // Returns null when moduleType is null or contactId is 0.
        if (moduleType != null && contactId != 0) {
            mpConversationHis = new MpConversationHis();
            // Key format is type + "_" + id, e.g. type "X" and id 42 give "X_42".
            mpConversationHis.cId = conatactType + "_" + contactId;
            mpConversationHis.msgId = 0;
            mpConversationHis.clientId = "";
            mpConversationHis.contactId = contactId;
            mpConversationHis.contactType = conatactType;
            mpConversationHis.moduleType = moduleType;
            mpConversationHis.msgType = "TEXT";
            mpConversationHis.sendDate = new Date();
            mpConversationHis.sendState = "NORMAL";
            mpConversationHis.specialFlag = specialFlag;
            mpConversationHis.displayText = displayText;
            mpConversationHis.contactAvatar = avatar;
            mpConversationHis.contactName = name;
            mpConversationHis.draft = draft;
            mpConversationHis.lastUpdateDate = mpConversationHis.sendDate;
            mpConversationHis.isTop = VPIMClient.getInstance().getIsMsgTop(mpConversationHis.contactId, mpConversationHis.contactType) ? "Y" : "N";
            mpConversationHis.banNotice = VPIMClient.getInstance().getMsgBanNotice(mpConversationHis.contactId, mpConversationHis.contactType) ? "Y" : "N";
            // Name and avatar passed in are kept unless a GROUP, SINGLE or PUBLICNO lookup
            // overrides them. The type check ignores case.
            if (mpConversationHis.moduleType.equalsIgnoreCase("GROUP")) {
                MpGroups group = DbOperationUtils.getGroupsByGroupId(mpConversationHis.contactId);
                if (group != null) {
                    mpConversationHis.contactAvatar = group.groupAvatar;
                    mpConversationHis.contactName = group.groupName;
                }
                MpGroupMsgHis mpGroupMsgHis = DbOperationUtils.getAtGroupMsgByGroupId(mpConversationHis.contactId);
                if (mpGroupMsgHis != null) {
                    mpConversationHis.noticeMsgId = mpGroupMsgHis.msgId;
                } else {
                    mpConversationHis.noticeMsgId = 0;
                }
            } else if (mpConversationHis.moduleType.equalsIgnoreCase("SINGLE")) {
                mpConversationHis.contactAvatar = VPClient.getInstance().getUserInfoManager().getAvatar(mpConversationHis.contactId);
                mpConversationHis.contactName = VPClient.getInstance().getUserInfoManager().getName(mpConversationHis.contactId);
            } else if (mpConversationHis.moduleType.equalsIgnoreCase("PUBLICNO")) {
                //公众号
                MpAppHisV mpApp = DbOperationUtils.getMpAppHisV(mpConversationHis.contactId);
                if (mpApp != null) {
                    mpConversationHis.contactAvatar = mpApp.appLogo;
                    mpConversationHis.contactName = mpApp.appName;
                }
            }
            if (lastMsgStamp != 0) {
                mpConversationHis.lastMsgStamp = lastMsgStamp;
            }
        }
        return mpConversationHis;
    }

    /**
     * 同步群列表后 会话列表也需要同步更新数据
     *
     * @param list
     */
    public void updateConversationHisAfterSyncGroup(List<MpGroups> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (hisList == null || hisList.size() == 0) {
            return;
        }
        for (int i = 0; i < hisList.size(); i++) {
            MpConversationHis mp = hisList.get(i);
            // Matched groups are removed from the caller's list. Each group updates at most one
            // conversation, and later scans get shorter.
            if (mp.moduleType.equalsIgnoreCase("GROUP")) {
                for (int j = 0; j < list.size(); j++) {
                    if (mp.contactId == list.get(j).groupId) {
                        mp.contactAvatar = list.get(j).groupAvatar;
                        mp.contactName = list.get(j).groupName;
                        list.remove(j);
                        break;
                    }
                }

            }
        }
        // Listeners are notified even if no conversation matched. This only happens when both
        // lists are non-empty.
        if (msgRefreshListener != null && msgRefreshListener.size() > 0) {
            for (int i = 0; i < msgRefreshListener.size(); i++) {
                msgRefreshListener.get(i).onRefreshFinish();
            }
        }
    }

    public void clear() {
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the nulled
        // hisList is not touched by a pending load.
        if (asyGetConversationList != null) {
            asyGetConversationList.cancel(true);
        }
        hasNextRefreshing = false;
        // Both lists are nulled, so this manager is not meant to be used after clear().
        msgRefreshListener = null;
        hisList = null;
        isRefreshing = false;
    }

    /**
     * 删除会话
     *
     * @param mpConversationHis
     */
    public void deleteConversation(MpConversationHis mpConversationHis) {
        if (mpConversationHis != null) {
            DbOperationUtils.deleteConversation(mpConversationHis);
            if (hisList != null && hisList.size() != 0) {
                for (int i = 0; i < hisList.size(); i++) {
                    MpConversationHis hVal = hisList.get(i);
                    // Only the first cached entry with the same clientId (ignoring case) is
                    // removed from the cache.
                    if (mpConversationHis.clientId.equalsIgnoreCase(hVal.clientId)) {
                        hisList.remove(i);
                        break;
                    }
                }

            }
        }
    }


    /**
     * A single message is pushed for sync. The LongSparseArray overload saves its batch directly.
     */
    public void updateConversionDate(AbstractMsgHis mpMsgHis) {
        if (mpMsgHis != null) {
            MpConversationHis his = getMpConversationHis(mpMsgHis);
            if (his != null) {
                DBSyncHandler.push(8, his);
                refreshConversationList();
            }
        }

    }

    public void updateConversionDate(LongSparseArray[] longSparseArrays) {
        if (longSparseArrays == null || longSparseArrays.length == 0) {
            return;
        }
        for (int i = 0; i < longSparseArrays.length; i++) {
            if (longSparseArrays[i] != null && longSparseArrays[i].size() != 0) {
                updateConversionData(longSparseArrays[i]);
            }
        }
    }

    public void updateConversionData(LongSparseArray lastCMsg) {
        if (lastCMsg == null || lastCMsg.size() == 0) {
            return;
        }
        int len = lastCMsg.size();
        List<MpConversationHis> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            // Only the values are used. Each must be an AbstractMsgHis; keys are ignored.
            AbstractMsgHis mpMsgHis = (AbstractMsgHis) lastCMsg.get(lastCMsg.keyAt(i));
            MpConversationHis his = getMpConversationHis(mpMsgHis);
            if (his != null) {
                list.add(his);
            }
        }
        DbOperationUtils.saveListData2DataBase(list);
        refreshConversationList();
    }

    /**
     * The stored row is reused when present, so fields not set here (such as draft) keep their
     * values. Otherwise a new row is built.
     */
    public MpConversationHis getMpConversationHis(AbstractMsgHis bean) {
        if (bean == null) {
            return null;
        }
        MpConversationHis mpConversationHis = DbOperationUtils.getMpConversationHisByCId(VPIMClient.getInstance().getChatMouduleTypeManager().getContactType(bean),
                VPIMClient.getInstance().getChatMouduleTypeManager().getContactId(bean));
        if (mpConversationHis == null) {
            mpConversationHis = new MpConversationHis();
        }
        // A message without sendDate is dated now. lastUpdateDate follows it, so a new message
        // sets the sort position.
        mpConversationHis.sendDate = bean.sendDate == null ? new Date() : bean.sendDate;
        mpConversationHis.lastUpdateDate = mpConversationHis.sendDate;
        // The second + is unary on the long id, so the key has the same "type_id" form as in
        // getNewMpConversationHis.
        mpConversationHis.cId = VPIMClient.getInstance().getChatMouduleTypeManager().getContactType(bean) + "_" + +VPIMClient.getInstance().getChatMouduleTypeManager().getContactId(bean);
        mpConversationHis.msgId = bean.msgId;
        mpConversationHis.clientId = bean.clientId;
        mpConversationHis.contactId = VPIMClient.getInstance().getChatMouduleTypeManager().getContactId(bean);
        mpConversationHis.contactType = VPIMClient.getInstance().getChatMouduleTypeManager().getContactType(bean);
        mpConversationHis.displayText = bean.displayText;
        mpConversationHis.moduleType = bean.moduleType;
        mpConversationHis.msgType = bean.msgType;
        mpConversationHis.sendState = bean.sendState;
        mpConversationHis.specialFlag = bean.specialFlag;
        /** 添加自定义属性字段 */
        mpConversationHis.attribute = String.valueOf(bean.fromId);
        mpConversationHis.isTop = VPIMClient.getInstance().getIsMsgTop(mpConversationHis.contactId, mpConversationHis.contactType) ? "Y" : "N";
        mpConversationHis.banNotice = VPIMClient.getInstance().getMsgBanNotice(mpConversationHis.contactId, mpConversationHis.contactType) ? "Y" : "N";
        // With an empty moduleType, name and avatar keep whatever the stored row had.
        if (!StringUtils.isNullOrEmpty(bean.moduleType)) {
            if (bean.moduleType.equalsIgnoreCase("GROUP")) {
                // Group lookups use bean.groupId here, not contactId.
                MpGroups group = DbOperationUtils.getGroupsByGroupId(bean.groupId);
                if (group != null) {
                    mpConversationHis.contactAvatar = group.groupAvatar;
                    mpConversationHis.contactName = group.groupName;
                }
                MpGroupMsgHis mpGroupMsgHis = DbOperationUtils.getAtGroupMsgByGroupId(bean.groupId);
                if (mpGroupMsgHis != null) {
                    mpConversationHis.noticeMsgId = mpGroupMsgHis.msgId;
                } else {
                    mpConversationHis.noticeMsgId = 0;
                }

            } else if (bean.moduleType.equalsIgnoreCase("SINGLE")) {
                mpConversationHis.contactAvatar = VPClient.getInstance().getUserInfoManager().getAvatar(mpConversationHis.contactId);
                mpConversationHis.contactName = VPClient.getInstance().getUserInfoManager().getName(mpConversationHis.contactId);
            } else if (bean.moduleType.equalsIgnoreCase("PUBLICNO")) {
                //公众号
                MpAppHisV mpApp = DbOperationUtils.getMpAppHisV(mpConversationHis.contactId);
                if (mpApp != null) {
                    mpConversationHis.contactAvatar = mpApp.appLogo;
                    mpConversationHis.contactName = mpApp.appName;
                }
            }
        }
        mpConversationHis.sourceCode = bean.sourceCode;
        mpConversationHis.sourceId = bean.sourceId;
        // A zero stamp keeps the stored lastMsgStamp.
        if (bean.msgStamp != 0) {
            mpConversationHis.lastMsgStamp = bean.msgStamp;
        }
        return mpConversationHis;
    }

    public List<MpConversationHis> getAllConversationHisList() {
        return hisList;
    }

    class AsyGetConversationList extends AsyncTask<Integer, Object, List<MpConversationHis>> {

        @Override
        protected List<MpConversationHis> doInBackground(Integer... arg0) {
            List<MpConversationHis> list = new ArrayList<MpConversationHis>();
            try {
                // Without a DAO manager the result is null, and onPostExecute then empties the
                // cached list.
                if (VPClient.getInstance().getDaoManager() == null) {
                    return null;
                }
                // Pinned rows come first, then the most recently updated, capped at
                // conversationSize.
                list = VPClient.getDao(MpConversationHis.class).queryBuilder()
                        .orderByRaw("IS_TOP is 'Y' desc")
                        .orderBy("LAST_UPDATE_DATE", false)
                        .limit(conversationSize).query();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            VPIMClient client = VPIMClient.getInstance();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    MpConversationHis bean = list.get(i);
                    // Unread count, pin and mute flags are recomputed on every load instead of
                    // being trusted from the database.
                    bean.newmsgCount = VPIMClient.getInstance().getChatMouduleTypeManager().getUnReadCount(bean.contactId, bean.moduleType);
                    bean.banNotice = client.getMsgBanNotice(bean.contactId, bean.contactType) ? "Y" : "N";
                    bean.isTop = client.getIsMsgTop(bean.contactId, bean.contactType) ? "Y" : "N";
                    if (bean.moduleType.equalsIgnoreCase("GROUP")) {
                        MpGroups group = DbOperationUtils.getGroupsByGroupId(bean.contactId);
                        if (group != null) {
                            bean.contactAvatar = group.groupAvatar;
                            bean.contactName = group.groupName;
                        }
                    }
                    if (bean.moduleType.equalsIgnoreCase("PUBLICNO")) {
                        //公众号
                        MpAppHisV mpApp = DbOperationUtils.getMpAppHisV(bean.contactId);
                        if (mpApp != null) {
                            bean.contactAvatar = mpApp.appLogo;
                            bean.contactName = mpApp.appName;
                        }
                    }
                }
            }
            return list;
        }


        @Override
        protected void onPostExecute(List<MpConversationHis> result) {
            // The same list object is cleared and refilled, so callers holding the reference from
            // getAllConversationHisList see the new content.
            hisList.clear();
            if (result != null) {
                hisList.addAll(result);
            }
            if (msgRefreshListener != null && msgRefreshListener.size() > 0) {
                for (int i = 0; i < msgRefreshListener.size(); i++) {
                    msgRefreshListener.get(i).onRefreshFinish();
                }
            }
            // Listeners are told first. Then any refresh requested during this load is started.
            isRefreshing = false;
            checkNextRefresh();
        }
    }

    public interface MsgRefreshListener {
        void onRefreshFinish();
    }

}
