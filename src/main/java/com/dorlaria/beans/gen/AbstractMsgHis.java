/*
 * Maps, through ORMLite, the columns that several message-history tables share, with CLIENT_ID as
 * the primary key. It also gives IWPTBean name-based access to the same fields. getValue and
 * setValue compare the given name with each field name in turn, ignoring case. getValue boxes
 * primitive fields. setValue converts by field kind: strings through toString, long fields through
 * Number.longValue, and dates by a plain cast. The four fields without DatabaseField are left out
 * of both methods.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 消息历史的公共字段，MP_MSG_HIS、MP_GROUP_MSG_HIS、MP_SVR_MSG_HIS、MP_CIRCLE_MSG_HIS 共用。
 * clientId 为客户端唯一键（ClientIdGen 生成）。
 * isShowDate、intentName、categoryName、rowid 不是表的列，只在界面和查询结果中使用。
 */
public abstract class AbstractMsgHis implements IWPTBean {
	/**
	 * id = true makes this the key for ORMLite's lookups, updates and deletes by id; canBeNull =
	 * false means a row cannot be saved while it is null.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "CLIENT_ID")
	public String clientId;
	/**
	 * Primitive long, so a new object holds 0 here until it is set, rather than null.
	 */
	@DatabaseField(columnName = "MSG_ID")
	public long msgId;
	@DatabaseField(columnName = "MSG_STAMP")
	public long msgStamp;
	@DatabaseField(columnName = "MSG_TYPE")
	public String msgType;
	@DatabaseField(columnName = "MESSAGE_CONTENT")
	public String messageContent;
	@DatabaseField(columnName = "DISPLAY_TEXT")
	public String displayText;
	@DatabaseField(columnName = "FROM_ID")
	public long fromId;
	@DatabaseField(columnName = "FROM_TYPE")
	public String fromType;
	@DatabaseField(columnName = "FROM_NAME")
	public String fromName;
	@DatabaseField(columnName = "FROM_AVATAR")
	public String fromAvatar;
	@DatabaseField(columnName = "TO_ID")
	public long toId;
	@DatabaseField(columnName = "TO_TYPE")
	public String toType;
	@DatabaseField(columnName = "GROUP_ID")
	public long groupId;
	@DatabaseField(columnName = "GROUP_NAME")
	public String groupName;
	@DatabaseField(columnName = "GROUP_AVATAR")
	public String groupAvatar;
	@DatabaseField(columnName = "MODULE_TYPE")
	public String moduleType;
	/**
	 * sendDate and creationDate are the only Date fields; setValue casts straight to Date and does
	 * not convert strings or numbers.
	 */
	@DatabaseField(columnName = "SEND_DATE")
	public Date sendDate;
	@DatabaseField(columnName = "SEND_STATE")
	public String sendState;
	@DatabaseField(columnName = "SEND_TYPE")
	public long sendType;
	/**
	 * Kept as text, not a boolean; through setValue, a Boolean true is stored as the string
	 * "true".
	 */
	@DatabaseField(columnName = "IS_READ")
	public String isRead;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	@DatabaseField(columnName = "SOURCE_ID")
	public String sourceId;
	@DatabaseField(columnName = "SPECIAL_FLAG")
	public long specialFlag;
	@DatabaseField(columnName = "TAG_ID")
	public String tagId;
	@DatabaseField(columnName = "CREATED_BY")
	public long createdBy;
	@DatabaseField(columnName = "CREATION_DATE")
	public Date creationDate;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String attribute1;
	@DatabaseField(columnName = "ATTRIBUTE2")
	public String attribute2;
	@DatabaseField(columnName = "ATTRIBUTE3")
	public String attribute3;
	/**
	 * Only attributes 1, 2, 3, 5 and 16 are mapped on this class.
	 */
	@DatabaseField(columnName = "ATTRIBUTE5")
	public String attribute5;
	@DatabaseField(columnName = "ATTRIBUTE16")
	public String attribute16;
	@DatabaseField(columnName = "IS_SILENCE")
	public String isSilence;
	/**
	 * Without DatabaseField, ORMLite neither reads nor writes these four fields. getValue returns
	 * null for their names, and setValue ignores them.
	 */
	public String isShowDate;
	public String intentName;
	public String categoryName;
	public long rowid;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public AbstractMsgHis() {
	}

	@Override
	public Object getValue(String attrname) {
		// Case is ignored, so "CLIENTID" and "clientid" both return clientId. A null attrname
		// throws NullPointerException on this first comparison.
		if (attrname.equalsIgnoreCase("clientId")) return this.clientId;
		// Long fields come back boxed, e.g. a msgId of 42 is returned as a Long.
		if (attrname.equalsIgnoreCase("msgId")) return this.msgId;
		if (attrname.equalsIgnoreCase("msgStamp")) return this.msgStamp;
		if (attrname.equalsIgnoreCase("msgType")) return this.msgType;
		if (attrname.equalsIgnoreCase("messageContent")) return this.messageContent;
		if (attrname.equalsIgnoreCase("displayText")) return this.displayText;
		if (attrname.equalsIgnoreCase("fromId")) return this.fromId;
		if (attrname.equalsIgnoreCase("fromType")) return this.fromType;
		if (attrname.equalsIgnoreCase("fromName")) return this.fromName;
		if (attrname.equalsIgnoreCase("fromAvatar")) return this.fromAvatar;
		if (attrname.equalsIgnoreCase("toId")) return this.toId;
		if (attrname.equalsIgnoreCase("toType")) return this.toType;
		if (attrname.equalsIgnoreCase("groupId")) return this.groupId;
		if (attrname.equalsIgnoreCase("groupName")) return this.groupName;
		if (attrname.equalsIgnoreCase("groupAvatar")) return this.groupAvatar;
		if (attrname.equalsIgnoreCase("moduleType")) return this.moduleType;
		if (attrname.equalsIgnoreCase("sendDate")) return this.sendDate;
		if (attrname.equalsIgnoreCase("sendState")) return this.sendState;
		if (attrname.equalsIgnoreCase("sendType")) return this.sendType;
		if (attrname.equalsIgnoreCase("isRead")) return this.isRead;
		if (attrname.equalsIgnoreCase("sourceCode")) return this.sourceCode;
		if (attrname.equalsIgnoreCase("sourceId")) return this.sourceId;
		if (attrname.equalsIgnoreCase("specialFlag")) return this.specialFlag;
		if (attrname.equalsIgnoreCase("tagId")) return this.tagId;
		if (attrname.equalsIgnoreCase("createdBy")) return this.createdBy;
		if (attrname.equalsIgnoreCase("creationDate")) return this.creationDate;
		if (attrname.equalsIgnoreCase("attribute1")) return this.attribute1;
		if (attrname.equalsIgnoreCase("attribute2")) return this.attribute2;
		if (attrname.equalsIgnoreCase("attribute3")) return this.attribute3;
		if (attrname.equalsIgnoreCase("attribute5")) return this.attribute5;
		if (attrname.equalsIgnoreCase("attribute16")) return this.attribute16;
		if (attrname.equalsIgnoreCase("isSilence")) return this.isSilence;
		// Unknown names give null, which looks the same as a string field that holds null.
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// The first matching name wins, and a name that matches nothing changes nothing. A null
		// value clears a string field to null and a long field to 0. A long field accepts any
		// Number: Integer 7 sets msgId to 7, and Double 3.9 sets it to 3. A String such as "7" for
		// a long field throws ClassCastException. String fields store value.toString(), so Integer
		// 7 becomes "7" in msgType. Date fields take the value by cast, so anything but a Date or
		// null throws ClassCastException.
		if (attrname.equalsIgnoreCase("clientId")) this.clientId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("msgId")) this.msgId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("msgStamp")) this.msgStamp = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("msgType")) this.msgType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("messageContent")) this.messageContent = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("displayText")) this.displayText = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fromId")) this.fromId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("fromType")) this.fromType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fromName")) this.fromName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fromAvatar")) this.fromAvatar = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("toId")) this.toId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("toType")) this.toType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("groupId")) this.groupId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("groupName")) this.groupName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("groupAvatar")) this.groupAvatar = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("moduleType")) this.moduleType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sendDate")) this.sendDate = (Date) value;
		else if (attrname.equalsIgnoreCase("sendState")) this.sendState = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sendType")) this.sendType = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("isRead")) this.isRead = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceCode")) this.sourceCode = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceId")) this.sourceId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("specialFlag")) this.specialFlag = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("tagId")) this.tagId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("createdBy")) this.createdBy = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("creationDate")) this.creationDate = (Date) value;
		else if (attrname.equalsIgnoreCase("attribute1")) this.attribute1 = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("attribute2")) this.attribute2 = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("attribute3")) this.attribute3 = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("attribute5")) this.attribute5 = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("attribute16")) this.attribute16 = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("isSilence")) this.isSilence = value == null ? null : value.toString();
	}
}
