/*
 * Maps one MP_GROUP_INVITATION row, an id and a java.util.Date, and exposes both by name for
 * generic access.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MP_GROUP_INVITATION 表的实体
 */
@DatabaseTable(tableName = "MP_GROUP_INVITATION")
public class MpGroupInvitation implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "INVITATION_ID")
	public long invitationId;
	/**
	 * Nullable date that stays null until ORMLite or setValue fills it.
	 */
	@DatabaseField(columnName = "INVITATION_DATE")
	public Date invitationDate;

	public MpGroupInvitation() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("invitationId")) return this.invitationId;
		if (attrname.equalsIgnoreCase("invitationDate")) return this.invitationDate;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// The date is cast, not converted: null is accepted, but a String or a Long timestamp
		// throws ClassCastException. The id takes any Number through longValue.
		if (attrname.equalsIgnoreCase("invitationId")) this.invitationId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("invitationDate")) this.invitationDate = (Date) value;
	}
}
