/*
 * Maps one MP_GROUP_PREFERENCE row: a preference item and its value, tied to a group id and an
 * owner user id. Every column can be read and written by name through getValue and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_GROUP_PREFERENCE 表的实体
 */
@DatabaseTable(tableName = "MP_GROUP_PREFERENCE")
public class MpGroupPreference implements IWPTBean {
	/**
	 * The primary key is the String clientId; groupId is an ordinary long column, not part of the
	 * key.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "CLIENT_ID")
	public String clientId;
	@DatabaseField(columnName = "GROUP_ID")
	public long groupId;
	@DatabaseField(columnName = "OWNER_USER_ID")
	public long ownerUserId;
	@DatabaseField(columnName = "PREFERENCE_ITEM")
	public String preferenceItem;
	/**
	 * Values are kept as plain strings; setValue stores value.toString(), so an Integer 5 is saved
	 * as "5".
	 */
	@DatabaseField(columnName = "PREFERENCE_VALUE")
	public String preferenceValue;

	public MpGroupPreference() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("clientId")) return this.clientId;
		if (attrname.equalsIgnoreCase("groupId")) return this.groupId;
		if (attrname.equalsIgnoreCase("ownerUserId")) return this.ownerUserId;
		if (attrname.equalsIgnoreCase("preferenceItem")) return this.preferenceItem;
		if (attrname.equalsIgnoreCase("preferenceValue")) return this.preferenceValue;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// clientId takes toString of any object, so a Long 7 gives "7". groupId and ownerUserId
		// need a Number or null, and null stores 0.
		if (attrname.equalsIgnoreCase("clientId")) this.clientId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("groupId")) this.groupId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("ownerUserId")) this.ownerUserId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("preferenceItem")) this.preferenceItem = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("preferenceValue")) this.preferenceValue = value == null ? null : value.toString();
	}
}
