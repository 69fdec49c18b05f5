/*
 * Holds one MP_EMPLOYEE_POSITION_V row pairing user and organization ids with organization,
 * department and position names. It exposes the five fields by case-insensitive attribute name
 * through getValue and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_EMPLOYEE_POSITION_V 表的实体
 */
@DatabaseTable(tableName = "MP_EMPLOYEE_POSITION_V")
public class MpEmployeePositionV implements IWPTBean {
	/**
	 * No field here carries id or generatedId, so ORMLite has no id column for this class, and
	 * rows are found by querying column values such as USER_ID.
	 */
	@DatabaseField(columnName = "USER_ID")
	public long userId;
	@DatabaseField(columnName = "ORG_ID")
	public long orgId;
	@DatabaseField(columnName = "ORG_NAME")
	public String orgName;
	@DatabaseField(columnName = "DEPT_NAME")
	public String deptName;
	@DatabaseField(columnName = "POSITION_NAME")
	public String positionName;

	public MpEmployeePositionV() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("userId")) return this.userId;
		if (attrname.equalsIgnoreCase("orgId")) return this.orgId;
		if (attrname.equalsIgnoreCase("orgName")) return this.orgName;
		if (attrname.equalsIgnoreCase("deptName")) return this.deptName;
		if (attrname.equalsIgnoreCase("positionName")) return this.positionName;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// userId and orgId turn null into 0 and take longValue of other Numbers, truncating a
		// Double 3.8 to 3. Unknown names are ignored.
		if (attrname.equalsIgnoreCase("userId")) this.userId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("orgId")) this.orgId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("orgName")) this.orgName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("deptName")) this.deptName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("positionName")) this.positionName = value == null ? null : value.toString();
	}
}
