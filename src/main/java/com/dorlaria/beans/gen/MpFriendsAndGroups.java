/*
 * Maps one MP_FRIENDS_AND_GROUPS row, keyed by CONTACT_ID, to public fields that ORMLite reads and
 * writes. getValue and setValue give generic IWPTBean code the same four fields by name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_FRIENDS_AND_GROUPS 表的实体
 */
@DatabaseTable(tableName = "MP_FRIENDS_AND_GROUPS")
public class MpFriendsAndGroups implements IWPTBean {
	/**
	 * Primary key; as a long it reads 0 until set and is never null.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "CONTACT_ID")
	public long contactId;
	@DatabaseField(columnName = "CONTACT_NAME")
	public String contactName;
	@DatabaseField(columnName = "CONTACT_TYPE")
	public String contactType;
	@DatabaseField(columnName = "AVATAR")
	public String avatar;

	public MpFriendsAndGroups() {
	}

	@Override
	public Object getValue(String attrname) {
		// Names match case-insensitively, so "CONTACTID" also returns the field, boxed as a Long;
		// an unknown name returns null.
		if (attrname.equalsIgnoreCase("contactId")) return this.contactId;
		if (attrname.equalsIgnoreCase("contactName")) return this.contactName;
		if (attrname.equalsIgnoreCase("contactType")) return this.contactType;
		if (attrname.equalsIgnoreCase("avatar")) return this.avatar;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// A null value stores 0, and any Number is narrowed with longValue, so 2.7 becomes 2. A
		// non-Number throws ClassCastException, and an unknown name changes nothing.
		if (attrname.equalsIgnoreCase("contactId")) this.contactId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("contactName")) this.contactName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("contactType")) this.contactType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("avatar")) this.avatar = value == null ? null : value.toString();
	}
}
