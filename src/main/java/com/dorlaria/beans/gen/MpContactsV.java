/*
 * Holds one MP_CONTACTS_V row with contact ids, name variants, avatar, type, status, tags and a
 * last update date, mapped column by column through ORMLite. getValue and setValue reach each of
 * the fourteen fields by attribute name, compared case-insensitively. Longs are returned boxed and
 * accept any Number, strings are stored via toString, and the date passes as a Date.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MP_CONTACTS_V 表的实体
 */
@DatabaseTable(tableName = "MP_CONTACTS_V")
public class MpContactsV implements IWPTBean {
	/**
	 * CONTACT_ID is the ORMLite id, separate from contactSourceId. It is not generated, so it must
	 * be filled before create, and a never-set value stays 0.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "CONTACT_ID")
	public long contactId;
	@DatabaseField(columnName = "CONTACT_SOURCE_ID")
	public long contactSourceId;
	@DatabaseField(columnName = "CONTACT_NAME")
	public String contactName;
	@DatabaseField(columnName = "REMARK_NAME")
	public String remarkName;
	@DatabaseField(columnName = "CONTACT_AVATAR")
	public String contactAvatar;
	@DatabaseField(columnName = "CONTACT_TYPE")
	public String contactType;
	/**
	 * The attribute key is spelled contatStatus, matching the field, so callers must pass that
	 * spelling (in any letter case). "contactStatus" reads as null and writes nothing.
	 */
	@DatabaseField(columnName = "CONTAT_STATUS")
	public String contatStatus;
	@DatabaseField(columnName = "OWNER_ID")
	public long ownerId;
	@DatabaseField(columnName = "TAGS_NAME")
	public String tagsName;
	@DatabaseField(columnName = "CONTACT_PY_NAME")
	public String contactPyName;
	@DatabaseField(columnName = "CONTACT_SHORT_NAME")
	public String contactShortName;
	/**
	 * The same holds for fllowUser: the key passed to getValue and setValue is this exact
	 * spelling, compared without regard to case.
	 */
	@DatabaseField(columnName = "FLLOW_USER")
	public String fllowUser;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String attribute1;
	/**
	 * lastUpdateDate is the only Date field. setValue casts to it, so a null clears it and a
	 * String or Long throws ClassCastException.
	 */
	@DatabaseField(columnName = "LAST_UPDATE_DATE")
	public Date lastUpdateDate;

	public MpContactsV() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("contactId")) return this.contactId;
		if (attrname.equalsIgnoreCase("contactSourceId")) return this.contactSourceId;
		if (attrname.equalsIgnoreCase("contactName")) return this.contactName;
		if (attrname.equalsIgnoreCase("remarkName")) return this.remarkName;
		if (attrname.equalsIgnoreCase("contactAvatar")) return this.contactAvatar;
		if (attrname.equalsIgnoreCase("contactType")) return this.contactType;
		if (attrname.equalsIgnoreCase("contatStatus")) return this.contatStatus;
		if (attrname.equalsIgnoreCase("ownerId")) return this.ownerId;
		if (attrname.equalsIgnoreCase("tagsName")) return this.tagsName;
		if (attrname.equalsIgnoreCase("contactPyName")) return this.contactPyName;
		if (attrname.equalsIgnoreCase("contactShortName")) return this.contactShortName;
		if (attrname.equalsIgnoreCase("fllowUser")) return this.fllowUser;
		if (attrname.equalsIgnoreCase("attribute1")) return this.attribute1;
		if (attrname.equalsIgnoreCase("lastUpdateDate")) return this.lastUpdateDate;
		// Unmatched names return null, which callers cannot tell apart from a null string or date
		// field.
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// contactId, contactSourceId and ownerId turn null into 0 and drop fractions via
		// longValue, e.g. a Double 15.6 becomes 15. A non-Number there throws ClassCastException,
		// and unknown names are ignored.
		if (attrname.equalsIgnoreCase("contactId")) this.contactId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("contactSourceId")) this.contactSourceId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("contactName")) this.contactName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("remarkName")) this.remarkName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("contactAvatar")) this.contactAvatar = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("contactType")) this.contactType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("contatStatus")) this.contatStatus = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("ownerId")) this.ownerId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("tagsName")) this.tagsName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("contactPyName")) this.contactPyName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("contactShortName")) this.contactShortName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fllowUser")) this.fllowUser = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("attribute1")) this.attribute1 = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("lastUpdateDate")) this.lastUpdateDate = (Date) value;
	}
}
