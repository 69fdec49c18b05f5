/*
 * Holds one MP_CONTACT_TAGS row, a tag with its name, owning user id and a client id string, and
 * offers case-insensitive by-name access to these four fields through getValue and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_CONTACT_TAGS 表的实体
 */
@DatabaseTable(tableName = "MP_CONTACT_TAGS")
public class MpContactTags implements IWPTBean {
	/**
	 * TAG_ID is the ORMLite id but is not generated, so it must be assigned before create, while
	 * clientId is an ordinary column.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "TAG_ID")
	public long tagId;
	@DatabaseField(columnName = "TAG_NAME")
	public String tagName;
	@DatabaseField(columnName = "OWNER_USER_ID")
	public long ownerUserId;
	@DatabaseField(columnName = "CLIENT_ID")
	public String clientId;

	public MpContactTags() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("tagId")) return this.tagId;
		if (attrname.equalsIgnoreCase("tagName")) return this.tagName;
		if (attrname.equalsIgnoreCase("ownerUserId")) return this.ownerUserId;
		if (attrname.equalsIgnoreCase("clientId")) return this.clientId;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// tagId and ownerUserId become 0 on null and truncate fractional Numbers. clientId stores
		// toString, so a Long 42 becomes "42".
		if (attrname.equalsIgnoreCase("tagId")) this.tagId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("tagName")) this.tagName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("ownerUserId")) this.ownerUserId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("clientId")) this.clientId = value == null ? null : value.toString();
	}
}
