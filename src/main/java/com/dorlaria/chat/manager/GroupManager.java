/*
 * Coordinates group chat work with the server: it sends numbered requests (create a group, sync
 * the group list, accept a join, check membership, query preferences) through VPClient and
 * receives each outcome as an EventBus event. Every @Subscribe method takes Object, so every
 * posted event reaches every handler, and each handler filters by event class and by the request
 * number in `what`. Results are saved to the local database or handed to the conversation manager,
 * then announced to three listener lists that callers register and unregister by identity. Group
 * sync stores a per-user last-sync time in shared preferences, so each sync request asks only for
 * changes since the previous reply.
 */
package com.dorlaria.chat.manager;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupPreference;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupManager {
    /**
     * Message histories keyed by group id whose group checkGroups did not find in the local
     * database; a group sync reply passes this buffer to checkGroups and then clears it.
     */
    private LongSparseArray<MpGroupMsgHis> arrayMsgHis = new LongSparseArray();

    /**
     * All three lists are notified from the last registered listener to the first. Create and
     * preference listeners can stop the chain by returning true, while change listeners are always
     * all called.
     */
    private List<GroupCreateListener> groupCreatelistener;
    private List<GroupChangeListener> groupChangelistener;
    private List<GroupPrefChangelistener> groupPrefChangelistener;

    public GroupManager() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        groupCreatelistener = new ArrayList<>();
        groupChangelistener = new ArrayList<>();
        groupPrefChangelistener = new ArrayList<>();
    }

    /**
     * @param list        type USER/EMP/DEPT
     * @param groupType   PERSONAL/ORG
     * @param cropGroupId 从当前组织下建组必传
     */
    public void createGroupWithUsers(List<SelectedModel> list, String groupType, long cropGroupId) {
        // Validation runs before the current user is prepended, so its counts apply to the
        // selection alone. A PERSONAL group needs at least two selected USER/EMP entries, which
        // gives at least three members once self is added.
        if (VPIMClient.getInstance().getGroupManager().checkSelectContact4CreateGroup(list, groupType)) {
            // Only ids are filled in for users, and id plus name for departments; the two lists
            // are sent as "users" and "depts" in request 145.
            List<MpUsers> listUsers = new ArrayList<>();
            List<MpDepartments> listDept = new ArrayList<>();
            StringBuffer groupName = new StringBuffer();
            // The current user's entry goes in at index 0, so it leads both the member list and
            // the generated group name; the caller's list gains this entry in place.
            SelectedModel m = new SelectedModel();
            m.setContactId(VPClient.getUserId());
            m.setType("USER");
            m.setName(VPClient.getInstance().getCurrentUser().userName);
            list.add(0, m);//把自己加入群成员中
            for (int i = 0; i < list.size(); i++) {
                SelectedModel model = list.get(i);
                // PERSONAL keeps only USER/EMP entries. Any other type continues the loop, so it
                // adds neither a member nor a part of the group name.
                if (groupType.equals("PERSONAL")) {
                    if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
                        MpUsers mpUsers = new MpUsers();
                        mpUsers.userId = model.getContactId();
                        listUsers.add(mpUsers);
                    } else {
                        continue;
                    }
                }

                // ORG takes USER/EMP as users and DEPT as departments, reading the department id
                // from getModelId rather than getContactId. An entry with a null type passes the
                // first test but matches neither branch, so it adds no member yet still goes into
                // the name. For any other groupType neither block runs: both lists stay empty and
                // only the name is built.
                if (groupType.equals("ORG")) {
                    if (model.getType() != null && (!model.getType().equalsIgnoreCase("USER") && !model.getType().equalsIgnoreCase("EMP") && !model.getType().equalsIgnoreCase("DEPT"))) {
                        continue;
                    } else {
                        if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
                            MpUsers mpUsers = new MpUsers();
                            mpUsers.userId = model.getContactId();
                            listUsers.add(mpUsers);
                        } else if (model.getType() != null && model.getType().equalsIgnoreCase("DEPT")) {
                            MpDepartments mpDepartments = new MpDepartments();
                            mpDepartments.deptId = model.getModelId();
                            mpDepartments.deptName = model.getName();
                            listDept.add(mpDepartments);
                        }
                    }
                }

                // Names are appended, joined by "、" except after the last index, only while the
                // name is under 20 chars. Once it passes 20 it is cut to its first 19 chars plus
                // "...", which gives 22 chars and stops further appends. Example: "Engineering、"
                // (12) plus "Design、" (19) plus "Marketing、" (29) becomes
                // "Engineering、Design、...".
                if (groupName.length() < 20) {
                    if (!TextUtils.isEmpty(model.getName())) {
                        if (i == list.size() - 1) {
                            groupName.append(model.getName());
                        } else {
                            groupName.append(model.getName() + "、");
                        }
                    }
                    if (groupName.length() > 20) {
                        groupName = new StringBuffer(groupName.subSequence(0, 19)).append("...");
                    }
                }
            }

            // PERSONAL groups use the current user's organisation and ignore cropGroupId; every
            // other type sends cropGroupId as the orgId.
            long orgId = 0;
            if (groupType.equals("PERSONAL")) {
                orgId = VPClient.getInstance().getCurrentUser().orgId;//个人群使用当前用户的组织
            } else {
                orgId = cropGroupId;
            }

            // The outcome arrives later as a request-145 event and is handled by
            // onEventCreateGroupWithUser.
            VPClient.sendRequest(145, new Object[]{"users", listUsers,
                    "depts", listDept, "groupType", groupType, "groupName", groupName.toString(), "userId", VPClient.getUserId(), "orgId", orgId});
        } else {
            // A failed validation reaches the create listeners at once, through the same fail
            // callback that server errors use.
            LogUtils.e("GroupManager.createGroupWithUsers.params list is enpty or groupType(" + groupType + " is empty");
            broadcastGroupCreateFailResult(VPClient.getInstance().getApplicationContext().getString(R.string.chat_info_select_contact_error));
        }
    }

    public void updateGroupList() {
        // Sends 0 when no time has been stored for this user; onEventSyncGroup writes the server's
        // lastSyncTime under the same key.
        long lastSyncTime = SharedPreferencesUtils.getLong("SYNCGROUP.lastSyncTime_" + VPClient.getUserId(), 0);
        VPClient.sendRequest(225, new Object[]{"userId", VPClient.getUserId(), "lastSyncTime", lastSyncTime});
    }

    public void allowJoinGroup(long userId, long groupId) {
        // The reply to request 227 is reported like a group creation, through the create
        // listeners' success or fail callbacks.
        VPClient.sendRequest(227, new Object[]{"userId", userId, "groupId", groupId});
    }

    ////////////////////////////////CALLBACK//////////////////////////////////////////////////

    private boolean isGroupCreateListenerRegisted(Object listener) {
        // Listeners are compared by reference, so registering the same object twice keeps one
        // entry, while an equal but distinct object is added.
        for (GroupCreateListener p : groupCreatelistener) {
            if (p == listener)
                return true;
        }
        return false;
    }

    public void registerGroupCreateLsitener(GroupCreateListener listener) {
        if (!isGroupCreateListenerRegisted(listener))
            groupCreatelistener.add(listener);
    }

    public void unregisterGroupCreateListener(GroupCreateListener listener) {
        // Removes by identity and stops at the first match, which is the only one because
        // registration skips duplicates.
        for (int i = 0; i < groupCreatelistener.size(); i++) {
            GroupCreateListener r = groupCreatelistener.get(i);
            if (r == listener) {
                groupCreatelistener.remove(i);
                break;
            }
        }
    }


    private boolean isGroupChangeListenerRegisted(Object listener) {
        // Same reference test as for create listeners, so each change listener is held at most
        // once.
        for (GroupChangeListener p : groupChangelistener) {
            if (p == listener)
                return true;
        }
        return false;
    }

    public void registerGroupChangeListener(GroupChangeListener listener) {
        if (!isGroupChangeListenerRegisted(listener))
            groupChangelistener.add(listener);
    }

    public void unregisterGroupChangeListener(GroupChangeListener listener) {
        for (int i = 0; i < groupChangelistener.size(); i++) {
            GroupChangeListener r = groupChangelistener.get(i);
            if (r == listener) {
                groupChangelistener.remove(i);
                break;
            }
        }
    }

    private boolean isGroupPrefChangeListenerRegisted(Object listener) {
        // Same reference test, so each preference listener is held at most once.
        for (GroupPrefChangelistener p : groupPrefChangelistener) {
            if (p == listener)
                return true;
        }
        return false;
    }

    public void registerGroupPrefChangeLsitener(GroupPrefChangelistener listener) {
        if (!isGroupPrefChangeListenerRegisted(listener))
            groupPrefChangelistener.add(listener);
    }

    public void unregisterGroupPrefChangeListener(GroupPrefChangelistener listener) {
        for (int i = 0; i < groupPrefChangelistener.size(); i++) {
            GroupPrefChangelistener r = groupPrefChangelistener.get(i);
            if (r == listener) {
                groupPrefChangelistener.remove(i);
                break;
            }
        }
    }

    /**
     * No threadMode is given, so this runs on whichever thread posted the event, and the create
     * listeners it calls run on that thread too.
     */
    @Subscribe
    public void onEventAllowJoinGroup(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            if (evt.what == 227) {
                // The reply must be a map holding "group" and "members"; a null or empty map is
                // reported as a failure with the join-specific message.
                HashMap<String, Object> params = (HashMap<String, Object>) evt.response;
                if (params != null && params.size() > 0) {
                    MpGroups mpGroups = (MpGroups) params.get("group");
                    List<MpGroupMembers> mpGroupMembers = (List<MpGroupMembers>) params.get("members");
                    broadcastGroupCreateSuccessResult(mpGroups, mpGroupMembers);
                } else {
                    broadcastGroupCreateFailResult(VPClient.getInstance().getApplicationContext().getString(R.string.request_error_allow_join_group));
                }
            }
        } else if (object instanceof RequestErrorEvent) {
            RequestErrorEvent errorEvent = (RequestErrorEvent) object;
            if (errorEvent.what == 227) {

                // A missing connection replaces any server message with the no-network text;
                // otherwise a blank message falls back to the join-specific error string.
                if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
                }
                if (errorEvent.errMsg == null || errorEvent.errMsg.trim().equals("")) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_error_allow_join_group);
                }
                broadcastGroupCreateFailResult(errorEvent.errMsg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onEventCreateGroupWithUser(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            if (evt.what == 145) {
                // A non-empty map is passed on as success without checking that "group" or
                // "members" is present.
                HashMap<String, Object> params = (HashMap<String, Object>) evt.response;
                if (params != null && params.size() > 0) {
                    MpGroups mpGroups = (MpGroups) params.get("group");
                    List<MpGroupMembers> mpGroupMembers = (List<MpGroupMembers>) params.get("members");
                    broadcastGroupCreateSuccessResult(mpGroups, mpGroupMembers);
                } else {
                    broadcastGroupCreateFailResult(VPClient.getInstance().getApplicationContext().getString(R.string.request_error_create_group_with_user));
                }
            }
        } else if (object instanceof RequestErrorEvent) {
            RequestErrorEvent errorEvent = (RequestErrorEvent) object;
            if (errorEvent.what == 145) {

                // Here a blank message falls back to the generic request_error, not to the
                // create-specific string used for an empty reply.
                if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
                }
                if (errorEvent.errMsg == null || errorEvent.errMsg.trim().equals("")) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_error);
                }
                broadcastGroupCreateFailResult(errorEvent.errMsg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onEventSyncGroup(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            if (evt.what == 225) {
                HashMap<String, Object> params = (HashMap<String, Object>) evt.response;
                if (params != null && params.size() > 0) {
                    List<MpGroups> listGroups = (List<MpGroups>) params.get("groups");
                    List<MpGroups> listInvalideGroups = (List<MpGroups>) params.get("invalideGroups");
                    List<MpGroups> listRemoveGroups = (List<MpGroups>) params.get("removeGroups");
                    // Changed groups go to the conversation manager first, before any local group
                    // rows are updated below.
                    VPIMClient.getInstance().getConversationManager().updateConversationHisAfterSyncGroup(listGroups);
                    // The reply must contain "lastSyncTime", since it is unboxed to a long. It is
                    // stored before the local updates run, so the next sync starts from this reply
                    // even if those updates fail.
                    long lastSyncTime = (Long) params.get("lastSyncTime");
                    SharedPreferencesUtils.setLong("SYNCGROUP.lastSyncTime_" + VPClient.getUserId(), lastSyncTime);
                    // When the buffer is non-empty, checkGroups sends another sync request whose
                    // reply comes back to this handler.
                    checkGroups(arrayMsgHis);
                    arrayMsgHis.clear();
                    // Invalid groups are upserted and removed groups deleted. Each of these calls
                    // broadcasts a change itself when its list is non-empty, so listeners can be
                    // told up to three times per reply.
                    disposeInvalideGroups(listInvalideGroups);
                    disposeRemoveGroups(listRemoveGroups);

                    if ((listGroups != null && listGroups.size() > 0) ||
                            (listInvalideGroups != null && listInvalideGroups.size() > 0) ||
                            (listRemoveGroups != null && listRemoveGroups.size() > 0)) {
                        broadcastGroupChange();
                    }
                }
            }
        } else if (object instanceof RequestErrorEvent) {
            RequestErrorEvent errorEvent = (RequestErrorEvent) object;
            if (errorEvent.what == 225) {
                // Sync errors are only logged; no listener is notified.
                if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
                }
                if (errorEvent.errMsg == null || errorEvent.errMsg.trim().equals("")) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_error_syncgroup);
                }
                LogUtils.e(errorEvent.errMsg);
            }
        }
    }

    /**
     * Splits the given histories by whether their group exists locally: known groups go to the
     * conversation manager in one batch, unknown ones are kept in arrayMsgHis, and a fresh group
     * sync is requested. Values are read by keyAt and cast to MpGroupMsgHis, so the array must
     * hold only that type.
     */
    public void checkGroups(LongSparseArray array) {
        if (array == null || array.size() == 0) return;
        LongSparseArray arrayExistGroup = new LongSparseArray();
        for (int i = 0; array != null && i < array.size(); i++) {
            MpGroupMsgHis mpGroupMsgHis = (MpGroupMsgHis) array.get(array.keyAt(i));
            MpGroups mpGroups = DbOperationUtils.getGroupsByGroupId(mpGroupMsgHis.groupId);
            if (mpGroups != null) {
                arrayExistGroup.put(mpGroupMsgHis.groupId, mpGroupMsgHis);
            } else {
                arrayMsgHis.put(mpGroupMsgHis.groupId, mpGroupMsgHis);
            }
        }

        if (arrayExistGroup != null || arrayExistGroup.size() > 0) {
            VPIMClient.getInstance().getConversationManager().updateConversionData(arrayExistGroup);
        }

        // Reached only for a non-empty input, since an empty or null array returns at the top.
        updateGroupList();
    }

    /**
     * 更新群名称以后，会话列表里面的群组名称更新以下
     * @param mpGroups
     */
    public void updateGroupsName4ConversationList(MpGroups mpGroups) {
        // Only an existing GROUP conversation row is renamed; the row is handed to
        // DBSyncHandler.push with code 8 and the message list is refreshed right after.
        if(mpGroups != null) {
            MpConversationHis mpConversationHis = DbOperationUtils.getMpConversationHisByCId("GROUP", mpGroups.groupId);
            if (mpConversationHis != null) {
                mpConversationHis.contactName = mpGroups.groupName;
                DBSyncHandler.push(8, mpConversationHis);
                VPIMClient.getInstance().refreshMessageList();
            }
        }
    }

    /**
     * 通知客户端群创建成功，某个监听返回true后不再继续通知
     */
    public void broadcastGroupCreateSuccessResult(MpGroups mpGroups, List<MpGroupMembers> mpGroupMembers) {
        // Walks from the most recently registered listener backwards, and the first one returning
        // true consumes the result, so older listeners are skipped. Counting down by index lets a
        // listener unregister itself during its callback without skipping the rest.
        if (groupCreatelistener != null && groupCreatelistener.size() > 0) {
            for (int i = groupCreatelistener.size() - 1; i >= 0; i--) {
                if (groupCreatelistener.get(i).onGroupCreateSuccess(mpGroups, mpGroupMembers)) {
                    break;
                }
            }
        }
    }

    public void broadcastGroupCreateFailResult(String errorMsg) {
        // Same newest-first order and stop-on-true rule as the success broadcast.
        if (groupCreatelistener != null && groupCreatelistener.size() > 0) {
            for (int i = groupCreatelistener.size() - 1; i >= 0; i--) {
                if (groupCreatelistener.get(i).onGroupCreateFail(errorMsg)) {
                    break;
                }
            }
        }
    }

    /**
     * 通知客户端更新群列表
     */
    public void broadcastGroupChange() {
        // Every change listener is called; their boolean results are ignored.
        if (groupChangelistener != null && groupChangelistener.size() > 0) {
            for (int i = groupChangelistener.size() - 1; i >= 0; i--) {
                groupChangelistener.get(i).onGroupChange();
            }
        }
    }

    /**
     * 通知客户端当前用户已离开群组
     *
     * @param mpGroups
     */
    public void broadcastGroupExit(MpGroups mpGroups) {
        // A null group is ignored and no listener is called.
        if (mpGroups == null) return;
        if (groupChangelistener != null && groupChangelistener.size() > 0) {
            for (int i = groupChangelistener.size() - 1; i >= 0; i--) {
                groupChangelistener.get(i).onGroupExit(mpGroups);
            }
        }
    }


    //region//检测当前用户是不是一个群的成员
    public interface CheckUserIsMemberListener {
        void onCheckUserIsMember(boolean isMember, String memberStatus);

        void onCheckUserIsMemberError(String errorMsg);
    }

    /**
     * Holds one listener only: a second check replaces it, so the replies to both checks go to the
     * latest listener and the earlier caller gets none. The listener is not cleared after an
     * answer.
     */
    private CheckUserIsMemberListener checkUserIsMemberListener;

    public void checkUserIsMemberWithListener(long checkUserId, long groupId, CheckUserIsMemberListener l) {
        VPClient.sendRequest(243, new Object[]{"userId", checkUserId, "groupId", groupId});
        checkUserIsMemberListener = l;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserIsMember(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            if (evt.what == 243) {
                HashMap<String, Object> params = (HashMap<String, Object>) evt.response;
                if (params != null && params.size() > 0) {
                    String memberStatus = (String) params.get("memberStatus");
                    // Status "A" reports membership; "I" and "N" report non-membership and also
                    // broadcast a group change. A null, empty or any other status calls no
                    // listener.
                    if (!TextUtils.isEmpty(memberStatus) && memberStatus.equals("A")) {
                        if (checkUserIsMemberListener != null) {
                            checkUserIsMemberListener.onCheckUserIsMember(true, memberStatus);
                        }
                    } else if (!TextUtils.isEmpty(memberStatus) && memberStatus.equals("I")) {
                        if (checkUserIsMemberListener != null) {
                            checkUserIsMemberListener.onCheckUserIsMember(false, memberStatus);
                        }

                        //已不是群成员，和群相关的属性应该相应的更新一下
                        VPIMClient.getInstance().getGroupManager().broadcastGroupChange();
                    } else if (!TextUtils.isEmpty(memberStatus) && memberStatus.equals("N")) {
                        if (checkUserIsMemberListener != null) {
                            checkUserIsMemberListener.onCheckUserIsMember(false, memberStatus);
                        }

                        //已不是群成员，和群相关的属性应该相应的更新一下
                        VPIMClient.getInstance().getGroupManager().broadcastGroupChange();
                    }
                } else {
                    // An empty or null reply map reaches the listener as an error, not as
                    // non-membership.
                    if (checkUserIsMemberListener != null) {
                        checkUserIsMemberListener.onCheckUserIsMemberError("can't get the member status");
                    }
                }
            }
        } else if (object instanceof RequestErrorEvent) {
            RequestErrorEvent errorEvent = (RequestErrorEvent) object;
            if (errorEvent.what == 243) {

                // The same fallback order as the other handlers: the no-network text first, then
                // the generic error for a blank message, then the listener.
                if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
                }
                if (errorEvent.errMsg == null || errorEvent.errMsg.trim().length() == 0) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_error);
                }
                if (checkUserIsMemberListener != null) {
                    checkUserIsMemberListener.onCheckUserIsMemberError(errorEvent.errMsg);
                }
            }
        }
    }
    //endregion


    //region 查询个人在群组中的免打扰、置顶的配置，更新到本地数据库并刷新主窗口
    public void queryUserGroupPreferences(long userId, long groupId, String key) {
        // A null or empty key sends the same request 418 without the "key" field.
        if (!StringUtils.isNullOrEmpty(key)) {
            VPClient.sendRequest(418, new Object[]{"userId", userId, "groupId", groupId, "key", key});
        } else {
            queryUserGroupPreferences(userId, groupId);
        }
    }

    public void queryUserGroupPreferences(long userId, long groupId) {
        VPClient.sendRequest(418, new Object[]{"userId", userId, "groupId", groupId});
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryUserGroupPreferencesEven(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            if (evt.what == 418) {
                HashMap<String, Object> params = (HashMap<String, Object>) evt.response;
                if (params != null && params.size() > 0) {
                    List<MpGroupPreference> list = (List<MpGroupPreference>) params.get("preferences");
                    // Each preference lacking a clientId gets one generated from the current
                    // user's id before saving. An empty list saves nothing and notifies nobody.
                    if (list != null && list.size() > 0) {//表明查到了自己在这个群中配置的免打扰、置顶之类
                        for (int i = 0; i < list.size(); i++) {
                            MpGroupPreference mpGroupPreference = list.get(i);
                            if (mpGroupPreference != null && StringUtils.isNullOrEmpty(mpGroupPreference.clientId)) {
                                mpGroupPreference.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
                            }
                        }

                        DbOperationUtils.saveListData2DataBase(list);

                        // The message list is refreshed after the save so it reflects the new
                        // preferences, and then preference listeners are told.
                        VPIMClient.getInstance().refreshMessageList();
                        broadcastGroupPrefChange();//通知群组配置项发生变化
                    }
                } else {
                    LogUtils.e("queryUserGroupPreferences error");
                }
            }
        } else if (object instanceof RequestErrorEvent) {
            RequestErrorEvent errorEvent = (RequestErrorEvent) object;
            if (errorEvent.what == 418) {
                if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
                }
                if (errorEvent.errMsg == null || errorEvent.errMsg.trim().length() == 0) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_error);
                }
            }
        }
    }
    //endregion

    //region

    protected void disposeInvalideGroups(List<MpGroups> listInvalideGroups) {
        // The loop runs between setAutoCommit(false) and commit on a connection over the writable
        // database. For each server group, a stored row with the same groupId gets its status,
        // name and avatar overwritten; when no such row exists the server object is inserted. An
        // exception rolls that connection back, and listeners are notified whether or not the
        // commit happened.
        if (listInvalideGroups == null || listInvalideGroups.size() == 0) return;
        AndroidDatabaseConnection conn = null;
        try {
            conn = new AndroidDatabaseConnection(VPClient.getInstance().getDaoManager().getWritableDatabase(), true);
            conn.setAutoCommit(false);
            Dao<MpGroups, Long> dao = VPClient.getInstance().getDaoManager().getDao(MpGroups.class);
            for (MpGroups mpGroups : listInvalideGroups) {
                MpGroups byGroupId = DbOperationUtils.getGroupsByGroupId(mpGroups.groupId);
                if (byGroupId != null) {
                    byGroupId.groupStatus = mpGroups.groupStatus;
                    byGroupId.groupName = mpGroups.groupName;
                    byGroupId.groupAvatar = mpGroups.groupAvatar;
                    byGroupId.groupStatus = mpGroups.groupStatus;

                    dao.update(byGroupId);
                } else {
                    dao.createIfNotExists(mpGroups);
                }
            }
            conn.commit(null);
            conn.setAutoCommit(true);
        } catch (Exception e) {
            e.printStackTrace();
            rollbackQuietly(conn);
        }
        broadcastGroupChange();
    }

    protected void disposeRemoveGroups(List<MpGroups> listRemoveGroups) {
        if (listRemoveGroups == null || listRemoveGroups.size() == 0) return;
        AndroidDatabaseConnection conn = null;
        try {
            conn = new AndroidDatabaseConnection(VPClient.getInstance().getDaoManager().getWritableDatabase(), true);
            conn.setAutoCommit(false);
            Dao<MpGroups, Long> dao = VPClient.getInstance().getDaoManager().getDao(MpGroups.class);
            // ORMLite's delete(T) matches rows by the object's id field, so the server objects
            // must carry the local id values.
            for (MpGroups mpGroups : listRemoveGroups) {
                dao.delete(mpGroups);
            }
            conn.commit(null);
            conn.setAutoCommit(true);
        } catch (Exception e) {
            e.printStackTrace();
            rollbackQuietly(conn);
        }
        // Listeners are told after the attempt, even if the deletes were rolled back.
        broadcastGroupChange();
    }

    private void rollbackQuietly(AndroidDatabaseConnection conn) {
        // Rollback failures are printed and swallowed, so the caller still goes on to broadcast.
        if (conn == null) return;
        try {
            conn.rollback(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region//创建群的限制检测
    public boolean checkSelectContact4CreateGroup(List<SelectedModel> list, String groupType) {
        // ORG is valid with at least one DEPT or at least two USER/EMP entries: [USER] fails,
        // while [USER, EMP] and [DEPT] pass. PERSONAL is valid with two or more USER/EMP
        // entries. Any other non-empty type is valid.
        boolean valid = false;
        //公共校验
        if (list == null || list.isEmpty() || StringUtils.isNullOrEmpty(groupType)) return false;
        if ("ORG".equalsIgnoreCase(groupType)) {

            // In the ORG branch the loop stops at the first DEPT or the second USER/EMP, since
            // either one already makes the selection valid.
            int deptCount = 0;
            int userCount = 0;
            //根据不同的群类型进行校验
            for (int i = 0; i < list.size(); i++) {
                SelectedModel model = list.get(i);
                if (groupType.equals("PERSONAL")) {
                    if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
                        userCount++;
                        if (userCount > 1) break;
                    } else {
                        continue;
                    }
                }
                if (groupType.equals("ORG")) {
                    if (model.getType() != null && (!model.getType().equalsIgnoreCase("USER") && !model.getType().equalsIgnoreCase("EMP") && !model.getType().equalsIgnoreCase("DEPT"))) {
                        continue;
                    } else {
                        if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
                            userCount++;
                            if (userCount > 1) break;
                        } else if (model.getType() != null && model.getType().equalsIgnoreCase("DEPT")) {
                            deptCount++;
                            break;
                        }
                    }
                }
            }
            if (deptCount > 0 || userCount > 1) {
                valid = true;
            }
        } else if ("PERSONAL".equalsIgnoreCase(groupType)) {
            // Counts USER/EMP case-insensitively and ignores null or other types; for example
            // [USER, DEPT, EMP] counts 2 and passes.
            int personalUserCount = 0;
            for (SelectedModel model : list) {
                if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
                    personalUserCount++;
                }
            }
            if (list != null && personalUserCount >= 2) {
                valid = true;
            }
        } else {
            valid = true;
        }

        return valid;
    }
    //endregion

    //region//通知群组的配置项发生变化
    public void broadcastGroupPrefChange() {

        // Newest listener first, stopping at the first one that returns true, as with the create
        // broadcasts.
        if (groupPrefChangelistener != null && groupPrefChangelistener.size() > 0) {
            for (int i = groupPrefChangelistener.size() - 1; i >= 0; i--) {
                if (groupPrefChangelistener.get(i).onGroupPrefChange()) {
                    break;
                }
            }
        }
    }
    //endregion

    //region 获取群的成员数量
    public void getGroupMemberCount() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetGroupMemberCountEven(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            if (evt.what == 418) {
                HashMap<String, Object> params = (HashMap<String, Object>) evt.response;
                if (params != null && params.size() > 0) {
                    broadcastGroupMemberCountCallBack(0);
                } else {
                    LogUtils.e("getGroupMemberCount error");
                }
            }
        } else if (object instanceof RequestErrorEvent) {
            RequestErrorEvent errorEvent = (RequestErrorEvent) object;
            if (errorEvent.what == 418) {
                if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
                }
                if (errorEvent.errMsg == null || errorEvent.errMsg.trim().length() == 0) {
                    errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_error);
                }
            }
        }
    }


    public void broadcastGroupMemberCountCallBack(int count) {

        // Every change listener receives the count; none can stop the chain.
        if (groupChangelistener != null && groupChangelistener.size() > 0) {
            for (int i = groupChangelistener.size() - 1; i >= 0; i--) {
                groupChangelistener.get(i).onGroupMemberCountCallBack(count);
            }
        }
    }

    //endregion


    public interface GroupCreateListener {
        /**
         * Returning true marks the result as handled, so listeners registered earlier are not
         * called; false passes the result on.
         */
        boolean onGroupCreateSuccess(MpGroups mpGroups, List<MpGroupMembers> list);

        boolean onGroupCreateFail(String errorMsg);
    }

    public interface GroupChangeListener {
        /**
         * The broadcasts in this class ignore the boolean results of these callbacks.
         */
        boolean onGroupChange();

        void onGroupMemberCountCallBack(int count);

        boolean onGroupExit(MpGroups mpGroups);

    }

    public interface GroupPrefChangelistener {
        /**
         * Returning true stops the broadcast before it reaches listeners registered earlier.
         */
        boolean onGroupPrefChange();
    }


}
