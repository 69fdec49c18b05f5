/*
 * Maps one MP_SERVICE_MENUS row, a menu id key plus a service id, both readable and writable by
 * name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_SERVICE_MENUS 表的实体
 */
@DatabaseTable(tableName = "MP_SERVICE_MENUS")
public class MpServiceMenus implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "MENU_ID")
	public long menuId;
	@DatabaseField(columnName = "SERVICE_ID")
	public long serviceId;

	public MpServiceMenus() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("menuId")) return this.menuId;
		if (attrname.equalsIgnoreCase("serviceId")) return this.serviceId;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Both fields are longs, and null sets 0. A non-Number value throws ClassCastException
		// before anything is assigned.
		if (attrname.equalsIgnoreCase("menuId")) this.menuId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("serviceId")) this.serviceId = value == null ? 0 : ((Number) value).longValue();
	}
}
