/*
 * File entry with id, name, size and web path, readable and writable by attribute name. Name
 * matching ignores case; unknown names read as null and are ignored on write.
 */
package com.dorlaria.plugin.beans.gen;

import com.dorlaria.beans.IWPTBean;

/**
 * 会议文件（服务器 files 数组元素）
 */
public class MpMeetingFiles implements IWPTBean {
	public String clientId;
	public String fileName;
	public long fileSize;
	public String webPath;

	public MpMeetingFiles() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("clientId")) return this.clientId;
		if (attrname.equalsIgnoreCase("fileName")) return this.fileName;
		if (attrname.equalsIgnoreCase("fileSize")) return this.fileSize;
		if (attrname.equalsIgnoreCase("webPath")) return this.webPath;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Null sets text fields to null and fileSize to 0. fileSize accepts any Number, so an
		// Integer or Double from parsed data is narrowed to long.
		if (attrname.equalsIgnoreCase("clientId")) this.clientId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fileName")) this.fileName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fileSize")) this.fileSize = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("webPath")) this.webPath = value == null ? null : value.toString();
	}
}
