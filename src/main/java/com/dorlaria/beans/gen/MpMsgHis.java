/*
 * Points the shared AbstractMsgHis fields at the MP_MSG_HIS table; getValue and setValue add
 * nothing and simply call the parent.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * MP_MSG_HIS 表的实体
 */
@DatabaseTable(tableName = "MP_MSG_HIS")
public class MpMsgHis extends AbstractMsgHis {

	public MpMsgHis() {
	}

	@Override
	public Object getValue(String attrname) {
		return super.getValue(attrname);
	}

	@Override
	public void setValue(String attrname, Object value) {
		super.setValue(attrname, value);
	}
}
