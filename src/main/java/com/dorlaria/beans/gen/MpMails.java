/*
 * Maps one MP_MAILS row with a numeric mail id key and an owner id, both accessible by name
 * through getValue and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_MAILS 表的实体
 */
@DatabaseTable(tableName = "MP_MAILS")
public class MpMails implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "MAIL_ID")
	public long mailId;
	@DatabaseField(columnName = "OWNER_ID")
	public long ownerId;

	public MpMails() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("mailId")) return this.mailId;
		if (attrname.equalsIgnoreCase("ownerId")) return this.ownerId;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Both fields are longs: null becomes 0, and a Number is widened or narrowed with
		// longValue, so an Integer 12 stores 12L.
		if (attrname.equalsIgnoreCase("mailId")) this.mailId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("ownerId")) this.ownerId = value == null ? 0 : ((Number) value).longValue();
	}
}
