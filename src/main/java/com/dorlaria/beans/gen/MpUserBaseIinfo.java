/*
 * Maps one MP_USER_BASE_IINFO row: a numeric user id key with user name, nick name and avatar
 * strings. All four can be read and written by name through getValue and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_USER_BASE_IINFO 表的实体
 */
@DatabaseTable(tableName = "MP_USER_BASE_IINFO")
public class MpUserBaseIinfo implements IWPTBean {
	/**
	 * A long key, so an unset instance carries 0, and setValue(null) also gives 0.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "USER_ID")
	public long userId;
	@DatabaseField(columnName = "USER_NAME")
	public String userName;
	@DatabaseField(columnName = "NICK_NAME")
	public String nickName;
	@DatabaseField(columnName = "AVATAR")
	public String avatar;

	public MpUserBaseIinfo() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("userId")) return this.userId;
		if (attrname.equalsIgnoreCase("userName")) return this.userName;
		if (attrname.equalsIgnoreCase("nickName")) return this.nickName;
		if (attrname.equalsIgnoreCase("avatar")) return this.avatar;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// userId needs a Number or null. The three strings accept any object through toString, so
		// an Integer 9 stored as nickName becomes "9".
		if (attrname.equalsIgnoreCase("userId")) this.userId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("userName")) this.userName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("nickName")) this.nickName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("avatar")) this.avatar = value == null ? null : value.toString();
	}
}
