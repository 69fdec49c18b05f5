/*
 * Maps one MP_MSG_CONFIG row, keyed by a String client id, that stores the isTop and banNotice
 * flags with a contact id and contact type. All five fields are exposed by name through getValue
 * and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_MSG_CONFIG 表的实体
 */
@DatabaseTable(tableName = "MP_MSG_CONFIG")
public class MpMsgConfig implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "CLIENT_ID")
	public String clientId;
	@DatabaseField(columnName = "CONTACT_ID")
	public long contactId;
	@DatabaseField(columnName = "CONTACT_TYPE")
	public String contactType;
	/**
	 * Flags are strings, not booleans: setValue keeps the toString output, so Boolean.TRUE becomes
	 * "true", and getValue hands back that String.
	 */
	@DatabaseField(columnName = "IS_TOP")
	public String isTop;
	@DatabaseField(columnName = "BAN_NOTICE")
	public String banNotice;

	public MpMsgConfig() {
	}

	/**
	 * Matching is case-insensitive and the first match wins. A null attrname throws
	 * NullPointerException, because equalsIgnoreCase is called on it.
	 */
	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("clientId")) return this.clientId;
		if (attrname.equalsIgnoreCase("contactId")) return this.contactId;
		if (attrname.equalsIgnoreCase("contactType")) return this.contactType;
		if (attrname.equalsIgnoreCase("isTop")) return this.isTop;
		if (attrname.equalsIgnoreCase("banNotice")) return this.banNotice;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// contactId needs a Number or null, and null stores 0. The four string fields accept any
		// object through toString.
		if (attrname.equalsIgnoreCase("clientId")) this.clientId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("contactId")) this.contactId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("contactType")) this.contactType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("isTop")) this.isTop = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("banNotice")) this.banNotice = value == null ? null : value.toString();
	}
}
