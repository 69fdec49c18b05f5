/*
 * Maps one conversation row in MP_CONVERSATION_HIS, keyed by cId, to public fields persisted by
 * ORMLite: contact, message, counter, flag and stamp columns. getValue and setValue expose most of
 * these fields by case-insensitive name. lastUpdateDate, lastMsgStamp and readMsgStamp are
 * persisted but cannot be reached that way.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 功能 会话历史数据
 */
@DatabaseTable(tableName="MP_CONVERSATION_HIS")
public class MpConversationHis implements IWPTBean{
	/**
	 * ORMLite builds each row object through this no-argument constructor before filling its
	 * fields, so it has to stay if other constructors are added.
	 */
	public MpConversationHis() {
	}


	@DatabaseField(columnName="SPECIAL_FLAG")
    public long specialFlag;

	@DatabaseField(columnName="MODULE_TYPE")
    public String moduleType;

	/**
	 * Columns with canBeNull=false are declared NOT NULL in the schema ORMLite generates. msgType,
	 * sendDate, cId, contactType and clientId therefore have to be set before a row is written.
	 */
	@DatabaseField(canBeNull=false, columnName="MSG_TYPE")
    public String msgType;

	@DatabaseField(columnName="SEND_STATE")
    public String sendState;

	@DatabaseField(columnName="NEWMSG_COUNT")
    public long newmsgCount;

	@DatabaseField(columnName="ATTRIBUTE")
    public String attribute;

	@DatabaseField(columnName="IS_TOP")
    public String isTop;

	@DatabaseField(columnName="SEQ_NO")
    public long seqNo;

	@DatabaseField(canBeNull=false, columnName="SEND_DATE")
    public Date sendDate;

	@DatabaseField(columnName="DISPLAY_TEXT")
    public String displayText;

	/**
	 * cId is the id column, so ORMLite's lookups, updates and deletes by id use it; two
	 * conversations with the same cId are one row.
	 */
	@DatabaseField(id=true, canBeNull=false, columnName="C_ID")
    public String cId;

	@DatabaseField(canBeNull=false, columnName="CONTACT_TYPE")
    public String contactType;

	@DatabaseField(canBeNull=false, columnName="CONTACT_ID")
    public long contactId;

	@DatabaseField(canBeNull=false, columnName="MSG_ID")
    public long msgId;

	@DatabaseField(canBeNull=false, columnName="CLIENT_ID")
    public String clientId;

	/**
	 * Starts as the construction time of each instance; a row read from the database gets the
	 * stored value assigned over it.
	 */
	@DatabaseField(columnName="LAST_UPDATE_DATE")
    public Date lastUpdateDate = new Date();

	@DatabaseField(columnName="CONTACT_NAME")
	public String contactName;

	@DatabaseField(columnName="CONTACT_AVATAR")
	public String contactAvatar;

	@DatabaseField(columnName="BAN_NOTICE")
	public String banNotice;

	@DatabaseField(columnName="DRAFT")
	public String draft;

	@DatabaseField(columnName="NOTICE_MSG_ID")
	public long noticeMsgId;

	@DatabaseField(columnName="SOURCE_CODE")
	public String sourceCode;

	@DatabaseField(columnName="SOURCE_ID")
	public String sourceId;

	/**
	 * This stamp and readMsgStamp are stored but left out of getValue and setValue, so name-based
	 * copying skips them.
	 */
	@DatabaseField(columnName="LAST_MSG_STAMP")
	public long lastMsgStamp;

	@DatabaseField(columnName="READ_MSG_STAMP")
	public long readMsgStamp;

	@DatabaseField(columnName="ATTRIBUTE2")
	public String attribute2;

	@DatabaseField(columnName="ATTRIBUTE3")
	public String attribute3;

	/**
	 * Tests names in order, ignoring case, and returns the first match, so "CID" finds cId. Long
	 * fields come back boxed as Long, and unknown names, including lastUpdateDate, give null.
	 */
	@Override
	public Object getValue(String attrname) {
		if(attrname.equalsIgnoreCase("draft")) return this.draft;
		if(attrname.equalsIgnoreCase("specialFlag")) return this.specialFlag;
		if(attrname.equalsIgnoreCase("moduleType")) return this.moduleType;
		if(attrname.equalsIgnoreCase("msgType")) return this.msgType;
		if(attrname.equalsIgnoreCase("sendState")) return this.sendState;
		if(attrname.equalsIgnoreCase("newmsgCount")) return this.newmsgCount;
		if(attrname.equalsIgnoreCase("attribute")) return this.attribute;
		if(attrname.equalsIgnoreCase("isTop")) return this.isTop;
		if(attrname.equalsIgnoreCase("seqNo")) return this.seqNo;
		if(attrname.equalsIgnoreCase("sendDate")) return this.sendDate;
		if(attrname.equalsIgnoreCase("displayText")) return this.displayText;
		if(attrname.equalsIgnoreCase("cId")) return this.cId;
		if(attrname.equalsIgnoreCase("contactType")) return this.contactType;
		if(attrname.equalsIgnoreCase("contactId")) return this.contactId;
		if(attrname.equalsIgnoreCase("msgId")) return this.msgId;
		if(attrname.equalsIgnoreCase("clientId")) return this.clientId;
		if(attrname.equalsIgnoreCase("contactName")) return this.contactName;
		if(attrname.equalsIgnoreCase("contactAvatar")) return this.contactAvatar;
		if(attrname.equalsIgnoreCase("banNotice")) return this.banNotice;
		if(attrname.equalsIgnoreCase("noticeMsgId")) return this.noticeMsgId;
		if(attrname.equalsIgnoreCase("sourceCode")) return this.sourceCode;
		if(attrname.equalsIgnoreCase("sourceId")) return this.sourceId;
		if(attrname.equalsIgnoreCase("attribute2")) return this.attribute2;
		if(attrname.equalsIgnoreCase("attribute3")) return this.attribute3;
		return null;
	}

	/**
	 * Long fields accept any Number through longValue: an Integer 5 becomes 5L and a Double 2.9
	 * becomes 2. A null value for those fields throws NullPointerException, and a wrong type for a
	 * String or Date field throws ClassCastException. Unknown names are ignored.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		if(attrname.equalsIgnoreCase("draft")) this.draft = (String) value;
		if(attrname.equalsIgnoreCase("specialFlag")) this.specialFlag = ((Number) value).longValue();
		if(attrname.equalsIgnoreCase("moduleType")) this.moduleType = (String) value;
		if(attrname.equalsIgnoreCase("msgType")) this.msgType = (String) value;
		if(attrname.equalsIgnoreCase("sendState")) this.sendState = (String) value;
		if(attrname.equalsIgnoreCase("newmsgCount")) this.newmsgCount = ((Number) value).longValue();
		if(attrname.equalsIgnoreCase("attribute")) this.attribute = (String) value;
		if(attrname.equalsIgnoreCase("isTop")) this.isTop = (String) value;
		if(attrname.equalsIgnoreCase("seqNo")) this.seqNo = ((Number) value).longValue();
		if(attrname.equalsIgnoreCase("sendDate")) this.sendDate = (Date) value;
		if(attrname.equalsIgnoreCase("displayText")) this.displayText = (String) value;
		if(attrname.equalsIgnoreCase("cId")) this.cId = (String) value;
		if(attrname.equalsIgnoreCase("contactType")) this.contactType = (String) value;
		if(attrname.equalsIgnoreCase("contactId")) this.contactId = ((Number) value).longValue();
		if(attrname.equalsIgnoreCase("msgId")) this.msgId = ((Number) value).longValue();
		if(attrname.equalsIgnoreCase("clientId")) this.clientId = (String) value;
		if(attrname.equalsIgnoreCase("contactName")) this.contactName = (String) value;
		if(attrname.equalsIgnoreCase("contactAvatar")) this.contactAvatar = (String) value;
		if(attrname.equalsIgnoreCase("banNotice")) this.banNotice = (String) value;
		if(attrname.equalsIgnoreCase("noticeMsgId")) this.noticeMsgId = ((Number) value).longValue();
		if(attrname.equalsIgnoreCase("sourceCode")) this.sourceCode = (String) value;
		if(attrname.equalsIgnoreCase("sourceId")) this.sourceId = (String) value;
		if(attrname.equalsIgnoreCase("attribute2")) this.attribute2 = (String) value;
		if(attrname.equalsIgnoreCase("attribute3")) this.attribute3 = (String) value;
	}
	
}
