/*
 * Holds one MP_DOWNLOAD_TASKS row with its server URL, local path and file, size, progress,
 * status, error count and start and end dates. ORMLite keys the row by the clientId string.
 * getValue and setValue reach all fifteen fields by case-insensitive attribute name. Longs and the
 * float progress are boxed on read, and dates are passed as Date objects.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MP_DOWNLOAD_TASKS 表的实体
 */
@DatabaseTable(tableName = "MP_DOWNLOAD_TASKS")
public class MpDownloadTasks implements IWPTBean {
	/**
	 * The id is a String, so it starts as null rather than 0, and setValue stores toString of any
	 * value, e.g. a Long 42 becomes "42". canBeNull = false marks the column NOT NULL when ORMLite
	 * creates the table.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "CLIENT_ID")
	public String clientId;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	@DatabaseField(columnName = "SOURCE_ID")
	public long sourceId;
	@DatabaseField(columnName = "SERVER_URL")
	public String serverUrl;
	@DatabaseField(columnName = "LOCAL_PATH")
	public String localPath;
	@DatabaseField(columnName = "LOCAL_FILE")
	public String localFile;
	@DatabaseField(columnName = "FILE_TITLE")
	public String fileTitle;
	@DatabaseField(columnName = "FILE_SIZE")
	public long fileSize;
	/**
	 * setValue narrows any Number with floatValue, e.g. a Double 0.755 becomes about 0.755f, and
	 * null resets it to 0.
	 */
	@DatabaseField(columnName = "DOWNLOAD_PROGRESS")
	public float downloadProgress;
	@DatabaseField(columnName = "TASK_STATUS")
	public String taskStatus;
	@DatabaseField(columnName = "SHOW_NOTIFICATION")
	public String showNotification;
	/**
	 * errorCount is a primitive long, so a null from setValue and a real 0 read back the same.
	 */
	@DatabaseField(columnName = "ERROR_COUNT")
	public long errorCount;
	/**
	 * startDate and endDate are both cast on write, so each takes only a Date or null, and other
	 * types throw ClassCastException.
	 */
	@DatabaseField(columnName = "START_DATE")
	public Date startDate;
	@DatabaseField(columnName = "END_DATE")
	public Date endDate;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String attribute1;

	public MpDownloadTasks() {
	}

	@Override
	public Object getValue(String attrname) {
		// A null attrname throws NullPointerException here, and an unmatched one falls through to
		// null at the end.
		if (attrname.equalsIgnoreCase("clientId")) return this.clientId;
		if (attrname.equalsIgnoreCase("sourceCode")) return this.sourceCode;
		if (attrname.equalsIgnoreCase("sourceId")) return this.sourceId;
		if (attrname.equalsIgnoreCase("serverUrl")) return this.serverUrl;
		if (attrname.equalsIgnoreCase("localPath")) return this.localPath;
		if (attrname.equalsIgnoreCase("localFile")) return this.localFile;
		if (attrname.equalsIgnoreCase("fileTitle")) return this.fileTitle;
		if (attrname.equalsIgnoreCase("fileSize")) return this.fileSize;
		// Returns a Float because the field is a float, not a Double.
		if (attrname.equalsIgnoreCase("downloadProgress")) return this.downloadProgress;
		if (attrname.equalsIgnoreCase("taskStatus")) return this.taskStatus;
		if (attrname.equalsIgnoreCase("showNotification")) return this.showNotification;
		if (attrname.equalsIgnoreCase("errorCount")) return this.errorCount;
		if (attrname.equalsIgnoreCase("startDate")) return this.startDate;
		if (attrname.equalsIgnoreCase("endDate")) return this.endDate;
		if (attrname.equalsIgnoreCase("attribute1")) return this.attribute1;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// String fields take toString and longs take longValue, which truncates, so a Double
		// 1024.7 for fileSize becomes 1024. Names matching none of the fifteen fields are ignored.
		if (attrname.equalsIgnoreCase("clientId")) this.clientId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceCode")) this.sourceCode = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceId")) this.sourceId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("serverUrl")) this.serverUrl = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("localPath")) this.localPath = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("localFile")) this.localFile = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fileTitle")) this.fileTitle = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fileSize")) this.fileSize = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("downloadProgress")) this.downloadProgress = value == null ? 0 : ((Number) value).floatValue();
		else if (attrname.equalsIgnoreCase("taskStatus")) this.taskStatus = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("showNotification")) this.showNotification = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("errorCount")) this.errorCount = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("startDate")) this.startDate = (Date) value;
		else if (attrname.equalsIgnoreCase("endDate")) this.endDate = (Date) value;
		else if (attrname.equalsIgnoreCase("attribute1")) this.attribute1 = value == null ? null : value.toString();
	}
}
