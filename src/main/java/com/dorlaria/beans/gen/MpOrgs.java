/*
 * Maps one MP_ORGS row: an org id key, a name, a type and a parent id. Generic code can read and
 * write all four by attribute name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_ORGS 表的实体
 */
@DatabaseTable(tableName = "MP_ORGS")
public class MpOrgs implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "ORG_ID")
	public long orgId;
	@DatabaseField(columnName = "ORG_NAME")
	public String orgName;
	@DatabaseField(columnName = "ORG_TYPE")
	public String orgType;
	/**
	 * A long, so a row with no parent value reads 0 rather than null, and setValue(null) also
	 * stores 0.
	 */
	@DatabaseField(columnName = "PARENT_ID")
	public long parentId;

	public MpOrgs() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("orgId")) return this.orgId;
		if (attrname.equalsIgnoreCase("orgName")) return this.orgName;
		if (attrname.equalsIgnoreCase("orgType")) return this.orgType;
		if (attrname.equalsIgnoreCase("parentId")) return this.parentId;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// orgId and parentId go through longValue, so a Double 10.9 stores 10. Strings go through
		// toString, and an unknown name is ignored.
		if (attrname.equalsIgnoreCase("orgId")) this.orgId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("orgName")) this.orgName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("orgType")) this.orgType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("parentId")) this.parentId = value == null ? 0 : ((Number) value).longValue();
	}
}
