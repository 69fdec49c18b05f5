/*
 * Holds one MP_APP_CONFIG row for ORMLite and lets callers read or write its three fields by
 * attribute name: getValue and setValue compare the given name case-insensitively with each Java
 * field name, so "APPID" and "appId" reach the same field.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_APP_CONFIG 表的实体
 */
@DatabaseTable(tableName = "MP_APP_CONFIG")
public class MpAppConfig implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "APP_HIS_ID")
	public long appHisId;
	@DatabaseField(columnName = "APP_ID")
	public long appId;
	@DatabaseField(columnName = "APP_CONFIG")
	public String appConfig;

	public MpAppConfig() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("appHisId")) return this.appHisId;
		if (attrname.equalsIgnoreCase("appId")) return this.appId;
		if (attrname.equalsIgnoreCase("appConfig")) return this.appConfig;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// A null value resets a long to 0 and the config text to null, while any non-Number given
		// for a long field throws ClassCastException.
		if (attrname.equalsIgnoreCase("appHisId")) this.appHisId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("appId")) this.appId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("appConfig")) this.appConfig = value == null ? null : value.toString();
	}
}
