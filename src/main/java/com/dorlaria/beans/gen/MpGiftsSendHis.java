/*
 * Maps MP_GIFTS_SEND_HIS rows that carry only a SEND_ID key, readable and writable by name through
 * getValue and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_GIFTS_SEND_HIS 表的实体
 */
@DatabaseTable(tableName = "MP_GIFTS_SEND_HIS")
public class MpGiftsSendHis implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "SEND_ID")
	public long sendId;

	public MpGiftsSendHis() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("sendId")) return this.sendId;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Null resets the key to 0; a non-Number value throws ClassCastException.
		if (attrname.equalsIgnoreCase("sendId")) this.sendId = value == null ? 0 : ((Number) value).longValue();
	}
}
