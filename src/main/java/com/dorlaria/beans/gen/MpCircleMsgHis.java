/*
 * Adds three MP_CIRCLE_MSG_HIS columns to the fields inherited from AbstractMsgHis. getValue and
 * setValue handle these three names first and pass every other name to the parent's methods, so
 * the whole row stays reachable by attribute name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 工作圈消息，ATTRIBUTE20 为所回复的上级消息的 clientId
 */
@DatabaseTable(tableName = "MP_CIRCLE_MSG_HIS")
public class MpCircleMsgHis extends AbstractMsgHis {
	@DatabaseField(columnName = "LINK_CHAT_ID")
	public long linkChatId;
	@DatabaseField(columnName = "PENDING")
	public String pending;
	@DatabaseField(columnName = "ATTRIBUTE20")
	public String attribute20;

	public MpCircleMsgHis() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("linkChatId")) return this.linkChatId;
		if (attrname.equalsIgnoreCase("pending")) return this.pending;
		if (attrname.equalsIgnoreCase("attribute20")) return this.attribute20;
		return super.getValue(attrname);
	}

	@Override
	public void setValue(String attrname, Object value) {
		// A null linkChatId becomes 0, and names other than these three, in any letter case, fall
		// through to super.setValue.
		if (attrname.equalsIgnoreCase("linkChatId")) this.linkChatId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("pending")) this.pending = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("attribute20")) this.attribute20 = value == null ? null : value.toString();
		else super.setValue(attrname, value);
	}
}
