/*
 * Stores topic-bound group messages in their own table, adding a topic id column to the inherited
 * group message columns.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.app.VPClient;

/**
 * 功能 会话主题聊天消息历史，数据实体结构与“MP_GROUP_MSG_HIS”一致，新增了“TOPICID”字段 
 */
@DatabaseTable(tableName="MP_GROUP_TOPIC_MSG_HIS")
public class MpGroupTopicMsgHis extends MpGroupMsgHis {
	public MpGroupTopicMsgHis() {
		
	}
	
	@DatabaseField(columnName="TOPICID")
	public String topicId;
	
	/**
	 * Copies only the fields listed here; every other inherited field keeps its default value.
	 */
	public static MpGroupTopicMsgHis cast2MpGroupTopicMsgHis(MpGroupMsgHis groupMsgHis){
		MpGroupTopicMsgHis groupTopicHis = new MpGroupTopicMsgHis();
		groupTopicHis.fromId = groupMsgHis.fromId;
		groupTopicHis.msgType = groupMsgHis.msgType;
		groupTopicHis.messageContent = groupMsgHis.messageContent;
		groupTopicHis.displayText = groupMsgHis.displayText;
		groupTopicHis.clientId = groupMsgHis.clientId;
		groupTopicHis.createdBy = groupMsgHis.createdBy;
		groupTopicHis.creationDate = groupMsgHis.creationDate;
		groupTopicHis.fromAvatar = groupMsgHis.fromAvatar;
		groupTopicHis.fromId = groupMsgHis.fromId;
		groupTopicHis.fromName = groupMsgHis.fromName;
		groupTopicHis.fromType = groupMsgHis.fromType;
		groupTopicHis.groupId = groupMsgHis.groupId;
		groupTopicHis.sendDate = groupMsgHis.sendDate;
		// Joins the current user id and the group id, so user 42 and group 1001 give "42_1001".
		groupTopicHis.topicId = VPClient.getUserId()+"_"+groupMsgHis.groupId;
		return groupTopicHis;
	}
}
