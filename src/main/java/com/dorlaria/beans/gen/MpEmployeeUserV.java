/*
 * Holds one MP_EMPLOYEE_USER_V row with employee and user ids, user name, avatar, department name
 * and organization id. It exposes all six fields by case-insensitive attribute name through
 * getValue and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_EMPLOYEE_USER_V 表的实体
 */
@DatabaseTable(tableName = "MP_EMPLOYEE_USER_V")
public class MpEmployeeUserV implements IWPTBean {
	/**
	 * As in MpEmployeePositionV, no field is marked id or generatedId, so neither EMPLOYEE_ID nor
	 * USER_ID serves as ORMLite's id column.
	 */
	@DatabaseField(columnName = "EMPLOYEE_ID")
	public long employeeId;
	@DatabaseField(columnName = "USER_ID")
	public long userId;
	@DatabaseField(columnName = "USER_NAME")
	public String userName;
	@DatabaseField(columnName = "AVATAR")
	public String avatar;
	@DatabaseField(columnName = "DEPT_NAME")
	public String deptName;
	@DatabaseField(columnName = "ORG_ID")
	public long orgId;

	public MpEmployeeUserV() {
	}

	@Override
	public Object getValue(String attrname) {
		// The three long fields come back boxed as Long, and an unmatched name returns null.
		if (attrname.equalsIgnoreCase("employeeId")) return this.employeeId;
		if (attrname.equalsIgnoreCase("userId")) return this.userId;
		if (attrname.equalsIgnoreCase("userName")) return this.userName;
		if (attrname.equalsIgnoreCase("avatar")) return this.avatar;
		if (attrname.equalsIgnoreCase("deptName")) return this.deptName;
		if (attrname.equalsIgnoreCase("orgId")) return this.orgId;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Null resets employeeId, userId and orgId to 0, other Numbers go through longValue, and a
		// non-Number there throws ClassCastException.
		if (attrname.equalsIgnoreCase("employeeId")) this.employeeId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("userId")) this.userId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("userName")) this.userName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("avatar")) this.avatar = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("deptName")) this.deptName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("orgId")) this.orgId = value == null ? 0 : ((Number) value).longValue();
	}
}
