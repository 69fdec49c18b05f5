/*
 * ORMLite mapping of MP_TEL_CONTACTS_V with the phone number column TEL_NO as its id, so a contact
 * is fetched by its number. The other columns hold name, department, organization and avatar text.
 * The same five fields can also be reached by case-insensitive attribute name through getValue and
 * setValue.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * 来电显示用的通讯录视图，按电话号码 TEL_NO 查找
 */
@DatabaseTable(tableName = "MP_TEL_CONTACTS_V")
public class MpTelContactsV implements IWPTBean {
	/**
	 * As the id field, telNo is the key for ORMLite's queryForId and may not be null.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "TEL_NO")
	public String telNo;
	@DatabaseField(columnName = "USER_NAME")
	public String userName;
	@DatabaseField(columnName = "DEPT_NAME")
	public String deptName;
	@DatabaseField(columnName = "ORG_NAME")
	public String orgName;
	@DatabaseField(columnName = "AVATAR")
	public String avatar;

	public MpTelContactsV() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("telNo")) return this.telNo;
		if (attrname.equalsIgnoreCase("userName")) return this.userName;
		if (attrname.equalsIgnoreCase("deptName")) return this.deptName;
		if (attrname.equalsIgnoreCase("orgName")) return this.orgName;
		if (attrname.equalsIgnoreCase("avatar")) return this.avatar;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Every field is text, so any non-null value is stored through toString; e.g. a Long
		// number becomes its decimal string. Null stays null, and unknown names change nothing.
		if (attrname.equalsIgnoreCase("telNo")) this.telNo = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("userName")) this.userName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("deptName")) this.deptName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("orgName")) this.orgName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("avatar")) this.avatar = value == null ? null : value.toString();
	}
}
