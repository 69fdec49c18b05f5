package com.dorlaria.msg;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.interfaces.IMsgMouduleTypeDetail;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.utils.VAppManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

/**
 * 按 res/xml/module_type 的配置项处理一种会话模块：
 * name 模块名、bean 消息实体类、table 表名、activity 会话界面、contactType / toType 会话与接收方类型、
 * byGroup 为 Y 时按 groupId 归会话（否则按对方用户 / 服务号 id）。
 */
public class DefaultMouduleTypeDetail implements IMsgMouduleTypeDetail {

    protected String name;
    protected Class beanClass;
    protected String tableName;
    protected String activityClassName;
    protected String contactType;
    protected String toType;
    protected boolean byGroup;

    @Override
    public void init(List<ChatConfigParams> configParams) {
        if (configParams == null) {
            return;
        }
        for (ChatConfigParams p : configParams) {
            String value = p.getValue() == null ? null : p.getValue().trim();
            if ("name".equalsIgnoreCase(p.getName())) {
                name = value;
            } else if ("bean".equalsIgnoreCase(p.getName())) {
                try {
                    beanClass = Class.forName(value);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if ("table".equalsIgnoreCase(p.getName())) {
                tableName = value;
            } else if ("activity".equalsIgnoreCase(p.getName())) {
                activityClassName = value;
            } else if ("contactType".equalsIgnoreCase(p.getName())) {
                contactType = value;
            } else if ("toType".equalsIgnoreCase(p.getName())) {
                toType = value;
            } else if ("byGroup".equalsIgnoreCase(p.getName())) {
                byGroup = "Y".equalsIgnoreCase(value);
            }
        }
    }

    @Override
    public String getMouduleTypeName() {
        return name;
    }

    @Override
    public Class getMouduleTypeClass() {
        return beanClass;
    }

    @Override
    public String getMouduleTypeClassName() {
        return beanClass == null ? "" : beanClass.getName();
    }

    @Override
    public String getMouduleTypeTableName() {
        return tableName;
    }

    @Override
    public AbstractMsgHis getMsgHisBeanClass() {
        try {
            return (AbstractMsgHis) beanClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getContactId(AbstractMsgHis bean) {
        if (byGroup) {
            return bean.groupId;
        }
        return bean.fromId == VPClient.getUserId() && "USER".equalsIgnoreCase(bean.fromType) ? bean.toId : bean.fromId;
    }

    @Override
    public String getContactType(AbstractMsgHis bean) {
        return contactType;
    }

    @Override
    public String getNotifyTitle(AbstractMsgHis bean) {
        long contactId = getContactId(bean);
        String title = null;
        if (byGroup) {
            MpGroups group = DbOperationUtils.getGroupsByGroupId(contactId);
            title = group != null ? group.groupName : bean.groupName;
        } else if ("PUBLICNO".equalsIgnoreCase(contactType)) {
            MpAppHisV app = DbOperationUtils.getMpAppHisV(contactId);
            title = app != null ? app.appName : null;
        } else {
            title = VPClient.getInstance().getUserInfoManager().getName(contactId);
        }
        return title == null ? "" : title;
    }

    @Override
    public String getNotifyContent(AbstractMsgHis bean) {
        String text = TextUtils.isEmpty(bean.displayText) ? "" : bean.displayText;
        if (byGroup && bean.fromId != VPClient.getUserId()) {
            // 群消息前加发送人
            String from = VPClient.getInstance().getUserInfoManager().getName(bean.fromId);
            if (!TextUtils.isEmpty(from)) {
                text = from + ": " + text;
            }
        }
        return text;
    }

    @Override
    public Class getActivity() {
        try {
            return Class.forName(activityClassName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getUnReadCount(long contactId) {
        try {
            long userId = VPClient.getUserId();
            QueryBuilder builder = VPClient.getDao(beanClass).queryBuilder();
            Where where = builder.where();
            if (byGroup) {
                where.and(where.eq("GROUP_ID", contactId), where.eq("IS_READ", "N"), where.ne("FROM_ID", userId));
            } else {
                where.and(where.eq("FROM_ID", contactId), where.eq("TO_ID", userId), where.eq("IS_READ", "N"));
            }
            return builder.setCountOf(true).countOf();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String getToType() {
        return toType;
    }

    @Override
    public AbstractMsgHis broadcastMessage(AbstractMsgHis bean) {
        if (bean == null || (beanClass != null && !beanClass.isInstance(bean))) {
            return null;
        }
        // 群通知、服务号转发的特殊消息交给 NoticeMsgManager
        if (bean instanceof MpGroupMsgHis && !TextUtils.isEmpty(bean.sourceCode)) {
            return VAppManager.getInstance().getNoticeMsgManager().disposeNoticeMsg((MpGroupMsgHis) bean);
        }
        if (bean instanceof MpSvrMsgHis && !TextUtils.isEmpty(bean.sourceCode)) {
            return VAppManager.getInstance().getNoticeMsgManager().disposeServForwardMsg((MpSvrMsgHis) bean);
        }
        return bean;
    }

    @Override
    public void resetUnReadState(List<? extends AbstractMsgHis> list) {
        if (list == null) {
            return;
        }
        long userId = VPClient.getUserId();
        for (AbstractMsgHis his : list) {
            if (his.fromId == userId && "USER".equalsIgnoreCase(his.fromType)) {
                his.isRead = "Y";
            } else if (TextUtils.isEmpty(his.isRead)) {
                his.isRead = "N";
            }
        }
    }

    @Override
    public LongSparseArray getConversationLastestMsg(List list) {
        LongSparseArray<AbstractMsgHis> array = new LongSparseArray<>();
        if (list == null) {
            return array;
        }
        for (Object o : list) {
            AbstractMsgHis his = (AbstractMsgHis) o;
            long id = getContactId(his);
            AbstractMsgHis last = array.get(id);
            if (last == null || his.msgStamp >= last.msgStamp) {
                array.put(id, his);
            }
        }
        return array;
    }

    @Override
    public LongSparseArray getNoticicationLastestMsg(LongSparseArray conversationLastMsg) {
        return conversationLastMsg;
    }

    @Override
    public LongSparseArray getNoticeMsgArrays(List<? extends AbstractMsgHis> list) {
        LongSparseArray<AbstractMsgHis> array = new LongSparseArray<>();
        if (list == null) {
            return array;
        }
        long userId = VPClient.getUserId();
        for (AbstractMsgHis his : list) {
            // 只提醒别人发来的未读消息
            if (his.fromId == userId && "USER".equalsIgnoreCase(his.fromType) || "Y".equalsIgnoreCase(his.isRead)) {
                continue;
            }
            long id = getContactId(his);
            AbstractMsgHis last = array.get(id);
            if (last == null || his.msgStamp >= last.msgStamp) {
                array.put(id, his);
            }
        }
        return array;
    }
}
