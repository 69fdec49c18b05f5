/*
 * Holds one MP_DEPARTMENTS row, a department id, name and source code, and gives case-insensitive
 * by-name access to these three fields through getValue and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_DEPARTMENTS 表的实体
 */
@DatabaseTable(tableName = "MP_DEPARTMENTS")
public class MpDepartments implements IWPTBean {
	/**
	 * DEPT_ID is the ORMLite id and is not generated, so it is set by the caller or by setValue
	 * before create.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "DEPT_ID")
	public long deptId;
	@DatabaseField(columnName = "DEPT_NAME")
	public String deptName;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;

	public MpDepartments() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("deptId")) return this.deptId;
		if (attrname.equalsIgnoreCase("deptName")) return this.deptName;
		if (attrname.equalsIgnoreCase("sourceCode")) return this.sourceCode;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Null gives deptId 0 and the strings null, and unknown names change nothing.
		if (attrname.equalsIgnoreCase("deptId")) this.deptId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("deptName")) this.deptName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceCode")) this.sourceCode = value == null ? null : value.toString();
	}
}
