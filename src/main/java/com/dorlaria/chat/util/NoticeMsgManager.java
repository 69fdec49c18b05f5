/*
 * Applies group notice messages to local state and decides what the caller gets back as a chat
 * message. disposeNoticeMsg marks the notice read, then acts on its sourceCode, compared
 * case-insensitively. Depending on the code it saves or deletes records, sets a group's status,
 * asks the group manager for fresh preferences, or broadcasts a group change.
 * disposeServForwardMsg handles only the configuration-change code for server-forwarded messages
 * and returns its input.
 */
package com.dorlaria.chat.util;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupTopicMsgHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.StringUtils;

import java.sql.SQLException;

/**
 * Description:群组通知消息处理类
 * <p/>
 * REMOVEFROMGROUP - 从群中移除 / 群组将要销毁
 * GROUPCFGCHANGE - 个人在该群中的配置发生变化,如置顶、消息免扰、文件权限等发生变化
 * CHANGENAME - 群改名
 * MASTERCHANGE - 管理员变更
 * NEWMEMBER - 新成员加入
 * DISBANDGROUP - 群主将群销毁 / 群组已经失效
 * GROUPCANCELTOPIC - 群消息被撤回
 */
public class NoticeMsgManager {

    /**
     * Returns null for a null input or GROUPCFGCHANGE, and the rewritten original message when a
     * withdrawal finds it. In every other case it returns the input, already marked read. Each
     * code is tested separately, but a sourceCode can match at most one of them.
     */
    public MpGroupMsgHis disposeNoticeMsg(MpGroupMsgHis entity) {
        if (entity != null) {
            entity.isRead = "Y";
            if (!StringUtils.isNullOrEmpty(entity.sourceCode)) {
                if ("REMOVEFROMGROUP".equalsIgnoreCase(entity.sourceCode)) {
                    //保存数据，并且通知聊天记录更新
                    DAOUtils.saveEntity(entity, 8);
                    //更新群表，将群状态置为失效
                    try {
                        // Sets GROUP_STATUS to "I" on the MpGroups rows whose GROUP_ID equals the
                        // notice's group. An SQLException is only printed, and the broadcast below
                        // still happens.
                        UpdateBuilder builder = VPClient.getDao(MpGroups.class).updateBuilder();
                        builder.updateColumnValue("GROUP_STATUS", "I");
                        Where<AbstractMsgHis, String> where = builder.where();
                        where.eq("GROUP_ID", entity.groupId);
                        builder.update();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    VPIMClient.getInstance().getGroupManager().broadcastGroupChange();
                }

                if ("CHANGENAME".equalsIgnoreCase(entity.sourceCode)) {
                    //群名称修改，发送广播
                    VPIMClient.getInstance().getGroupManager().broadcastGroupChange();
                }

                if ("MASTERCHANGE".equalsIgnoreCase(entity.sourceCode)) {
                    //群主更换，暂不处理
                }

                if ("NEWMEMBER".equalsIgnoreCase(entity.sourceCode)) {
                    //群成员变化，保存数据，并发送广播
                    DAOUtils.saveEntity(entity, 8);
                    VPIMClient.getInstance().getGroupManager().broadcastGroupChange();
                }

                if ("DISBANDGROUP".equalsIgnoreCase(entity.sourceCode)) {
                    //群解散，保存数据，用户不是群主时发送广播
                    DAOUtils.saveEntity(entity, 8);
                    // The group is read after the notice is saved. No broadcast is sent when the
                    // group is not found locally or its master is the current user.
                    MpGroups group = DbOperationUtils.getGroupsByGroupId(entity.groupId);
                    if (group != null && group.groupMaster != VPClient.getUserId()) {
                        VPIMClient.getInstance().getGroupManager().broadcastGroupChange();
                    }

                }

                if ("GROUPCFGCHANGE".equalsIgnoreCase(entity.sourceCode)) {
                    //用户群配置变化，更新个人群配置表
                    //个人群配置发生变化需要重新同步数据到用户，所以不需要保存数据
                    //此处需要向服务端查询数据，以到达本地更新的效果
                    VPIMClient.getInstance().getGroupManager().queryUserGroupPreferences(VPClient.getUserId(), entity.groupId);
                    //配置变化消息不作为聊天消息返回
                    return null;
                }
                //群消息被撤回，且未做处理的情况下，处理
                if ("GROUPCANCELTOPIC".equalsIgnoreCase(entity.sourceCode)) {
                    // The notice is deleted first. The original is then looked up with sourceId as
                    // its client id, and if none is found the deleted notice itself is returned.
                    DAOUtils.deleteEntity(entity);
                    MpGroupMsgHis dbGroupMsg = DbOperationUtils.getMpGroupMsgHisByClientId(entity.sourceId);
                    if (dbGroupMsg != null) {
                        dbGroupMsg.displayText = entity.displayText;
                        dbGroupMsg.messageContent = entity.messageContent;
                        dbGroupMsg.msgType = "WITHDRAWAL";
                        //防止撤回消息引用异常使用时间
                        dbGroupMsg.sendDate = entity.sendDate;
                        //删除该群对应的话题消息记录
                        MpGroupTopicMsgHis topicMsg = (MpGroupTopicMsgHis) DAOUtils.queryDataSimple4First(MpGroupTopicMsgHis.class,
                                "TOPICID", VPClient.getUserId() + "_" + dbGroupMsg.groupId);
                        // The topic record key is the user id and group id joined by "_", so user
                        // 42 in group 7 gives "42_7".
                        DAOUtils.deleteEntity(topicMsg);
                        // The original, now typed WITHDRAWAL with the notice's text, content and
                        // date, is saved and returned in place of the notice.
                        DAOUtils.saveEntity(dbGroupMsg, 8);
                        return dbGroupMsg;
                    }
                }
            }
        }
        return entity;
    }

    /**
     * 特殊类型的处理
     */
    public MpSvrMsgHis disposeServForwardMsg(MpSvrMsgHis entity) {
        // Only GROUPCFGCHANGE triggers any work. sourceId is turned into text and parsed as a
        // long, for example "1001" to 1001, and non-numeric text throws NumberFormatException.
        if (entity != null) {
            if (!StringUtils.isNullOrEmpty(entity.sourceCode)) {
                if ("GROUPCFGCHANGE".equalsIgnoreCase(entity.sourceCode)) {
                    //用户群配置变化，更新个人群配置表,sourceId为群ID
                    //个人群配置发生变化需要重新同步数据到用户，所以不需要保存数据
                    //此处需要向服务端查询数据，以到达本地更新的效果
                    VPIMClient.getInstance().getGroupManager().queryUserGroupPreferences(VPClient.getUserId(), Long.parseLong(entity.sourceId.toString()), null);

                }
            }
        }
        return entity;

    }
}
