/*
 * Holds one MP_APP_IMAGES row, an image id and a file path, and exposes both fields by
 * case-insensitive name through getValue and setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_APP_IMAGES 表的实体
 */
@DatabaseTable(tableName = "MP_APP_IMAGES")
public class MpAppImages implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "IMAGE_ID")
	public long imageId;
	@DatabaseField(columnName = "FILE_PATH")
	public String filePath;

	public MpAppImages() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("imageId")) return this.imageId;
		if (attrname.equalsIgnoreCase("filePath")) return this.filePath;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// A null id becomes 0 and a null path stays null, while a non-Number id throws
		// ClassCastException.
		if (attrname.equalsIgnoreCase("imageId")) this.imageId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("filePath")) this.filePath = value == null ? null : value.toString();
	}
}
