/*
 * Maps a row of the MP_USER_PRIVACY_SET table to three String fields and reads or writes them by
 * field name, matched without regard to case.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_USER_PRIVACY_SET 表的实体
 */
@DatabaseTable(tableName = "MP_USER_PRIVACY_SET")
public class UserPrivacySet implements IWPTBean {
	@DatabaseField(columnName = "MODULE_NAME")
	public String moduleName;
	@DatabaseField(columnName = "MODULE_DESC")
	public String moduleDesc;
	@DatabaseField(columnName = "CHILD_SET")
	public String childSet;

	public UserPrivacySet() {
	}

	@Override
	public Object getValue(String attrname) {
		// A null attrname throws NullPointerException here, and an unknown name falls through to
		// return null.
		if (attrname.equalsIgnoreCase("moduleName")) return this.moduleName;
		if (attrname.equalsIgnoreCase("moduleDesc")) return this.moduleDesc;
		if (attrname.equalsIgnoreCase("childSet")) return this.childSet;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Any value is stored through toString(), so Boolean true becomes "true". Null clears the
		// field, and an unknown name changes nothing.
		if (attrname.equalsIgnoreCase("moduleName")) this.moduleName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("moduleDesc")) this.moduleDesc = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("childSet")) this.childSet = value == null ? null : value.toString();
	}
}
