/*
 * Maps one MP_MAIL_BIND row: a mail address used as the String primary key, plus a password
 * string, both readable and writable by name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_MAIL_BIND 表的实体
 */
@DatabaseTable(tableName = "MP_MAIL_BIND")
public class MpMailBind implements IWPTBean {
	/**
	 * setValue accepts null for this key even though the column is declared canBeNull = false.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "MAIL_ADDRESS")
	public String mailAddress;
	@DatabaseField(columnName = "PASSWORD")
	public String password;

	public MpMailBind() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("mailAddress")) return this.mailAddress;
		if (attrname.equalsIgnoreCase("password")) return this.password;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Any non-null value is stored through toString, so non-String input is kept in its text
		// form.
		if (attrname.equalsIgnoreCase("mailAddress")) this.mailAddress = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("password")) this.password = value == null ? null : value.toString();
	}
}
