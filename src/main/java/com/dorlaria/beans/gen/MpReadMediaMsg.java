/*
 * Maps MP_READ_MEDIA_MSG rows that hold only a String client id key, readable and settable by
 * name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_READ_MEDIA_MSG 表的实体
 */
@DatabaseTable(tableName = "MP_READ_MEDIA_MSG")
public class MpReadMediaMsg implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "CLIENT_ID")
	public String clientId;

	public MpReadMediaMsg() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("clientId")) return this.clientId;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Any non-null value is stored through toString, so a Long 5 becomes "5"; null stores
		// null.
		if (attrname.equalsIgnoreCase("clientId")) this.clientId = value == null ? null : value.toString();
	}
}
