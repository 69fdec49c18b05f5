/*
 * Maps one MP_PHYSICAL_FILES row describing a file and its upload progress: names and paths, size,
 * bytes uploaded, block number, break point, error count and several status strings. ORMLite fills
 * the public fields, and getValue and setValue reach all of them by a case-insensitive name. A set
 * of typed setters plus getFileSize give direct access to a subset of the fields. The typed
 * setters assign values as given, while setValue converts its input. Both write the same fields,
 * so whichever call runs last decides the value.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_PHYSICAL_FILES 表的实体
 */
@DatabaseTable(tableName = "MP_PHYSICAL_FILES")
public class MpPhysicalFiles implements IWPTBean {
	/**
	 * The primary key is the String clientId; fileId is an ordinary long column.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "CLIENT_ID")
	public String clientId;
	@DatabaseField(columnName = "FILE_ID")
	public long fileId;
	@DatabaseField(columnName = "FILE_NAME")
	public String fileName;
	@DatabaseField(columnName = "REAL_NAME")
	public String realName;
	@DatabaseField(columnName = "EXT_NAME")
	public String extName;
	@DatabaseField(columnName = "FILE_PATH")
	public String filePath;
	@DatabaseField(columnName = "FILE_SIZE")
	public long fileSize;
	@DatabaseField(columnName = "LOCAL_PATH")
	public String localPath;
	@DatabaseField(columnName = "WEB_PATH")
	public String webPath;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	@DatabaseField(columnName = "SOURCE_ID")
	public String sourceId;
	@DatabaseField(columnName = "TAG_ID")
	public long tagId;
	@DatabaseField(columnName = "CREATED_BY")
	public long createdBy;
	/**
	 * Nothing in this class ties uploadSize to fileSize; any limit between them must be kept by
	 * the callers that set them.
	 */
	@DatabaseField(columnName = "UPLOAD_SIZE")
	public long uploadSize;
	@DatabaseField(columnName = "UPLOAD_STATUS")
	public String uploadStatus;
	/**
	 * A long that setValue fills from any Number; null resets it to 0.
	 */
	@DatabaseField(columnName = "ERROR_COUNT")
	public long errorCount;
	@DatabaseField(columnName = "WORKSPACE_ID")
	public long workspaceId;
	/**
	 * autoUpload, breakPoint, isComplete and exceptionStatus are all strings, so flags hold
	 * whatever toString produced; for example, Boolean.TRUE is stored as "true".
	 */
	@DatabaseField(columnName = "AUTO_UPLOAD")
	public String autoUpload;
	@DatabaseField(columnName = "BREAK_POINT")
	public String breakPoint;
	/**
	 * A plain long; neither setValue nor setBlockNo checks its range.
	 */
	@DatabaseField(columnName = "BLOCK_NO")
	public long blockNo;
	@DatabaseField(columnName = "IS_COMPLETE")
	public String isComplete;
	@DatabaseField(columnName = "EXCEPTION_STATUS")
	public String exceptionStatus;

	/**
	 * Has no arguments, because ORMLite creates an empty instance before it fills in the columns
	 * of a loaded row.
	 */
	public MpPhysicalFiles() {
	}

	/**
	 * Returns each long column boxed as a Long, never null. For the String columns, null may mean
	 * either an unset field or an unrecognised name.
	 */
	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("clientId")) return this.clientId;
		if (attrname.equalsIgnoreCase("fileId")) return this.fileId;
		if (attrname.equalsIgnoreCase("fileName")) return this.fileName;
		if (attrname.equalsIgnoreCase("realName")) return this.realName;
		if (attrname.equalsIgnoreCase("extName")) return this.extName;
		if (attrname.equalsIgnoreCase("filePath")) return this.filePath;
		if (attrname.equalsIgnoreCase("fileSize")) return this.fileSize;
		if (attrname.equalsIgnoreCase("localPath")) return this.localPath;
		if (attrname.equalsIgnoreCase("webPath")) return this.webPath;
		if (attrname.equalsIgnoreCase("sourceCode")) return this.sourceCode;
		if (attrname.equalsIgnoreCase("sourceId")) return this.sourceId;
		if (attrname.equalsIgnoreCase("tagId")) return this.tagId;
		if (attrname.equalsIgnoreCase("createdBy")) return this.createdBy;
		if (attrname.equalsIgnoreCase("uploadSize")) return this.uploadSize;
		if (attrname.equalsIgnoreCase("uploadStatus")) return this.uploadStatus;
		if (attrname.equalsIgnoreCase("errorCount")) return this.errorCount;
		if (attrname.equalsIgnoreCase("workspaceId")) return this.workspaceId;
		if (attrname.equalsIgnoreCase("autoUpload")) return this.autoUpload;
		if (attrname.equalsIgnoreCase("breakPoint")) return this.breakPoint;
		if (attrname.equalsIgnoreCase("blockNo")) return this.blockNo;
		if (attrname.equalsIgnoreCase("isComplete")) return this.isComplete;
		if (attrname.equalsIgnoreCase("exceptionStatus")) return this.exceptionStatus;
		return null;
	}

	/**
	 * Each name is tested in declaration order, and the first case-insensitive match wins. Longs
	 * take longValue (a Double 3.9 gives 3), strings take toString, and an unknown name leaves the
	 * object unchanged.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		if (attrname.equalsIgnoreCase("clientId")) this.clientId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fileId")) this.fileId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("fileName")) this.fileName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("realName")) this.realName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("extName")) this.extName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("filePath")) this.filePath = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fileSize")) this.fileSize = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("localPath")) this.localPath = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("webPath")) this.webPath = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceCode")) this.sourceCode = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceId")) this.sourceId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("tagId")) this.tagId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("createdBy")) this.createdBy = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("uploadSize")) this.uploadSize = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("uploadStatus")) this.uploadStatus = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("errorCount")) this.errorCount = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("workspaceId")) this.workspaceId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("autoUpload")) this.autoUpload = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("breakPoint")) this.breakPoint = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("blockNo")) this.blockNo = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("isComplete")) this.isComplete = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("exceptionStatus")) this.exceptionStatus = value == null ? null : value.toString();
	}

	/**
	 * The typed setters skip setValue's conversion and null handling, so setClientId(null) stores
	 * null directly.
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setWorkspaceId(long workspaceId) {
		this.workspaceId = workspaceId;
	}

	public void setAutoUpload(String autoUpload) {
		this.autoUpload = autoUpload;
	}

	public void setBreakPoint(String breakPoint) {
		this.breakPoint = breakPoint;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * Assigns without any bounds check; a negative block number is kept as given.
	 */
	public void setBlockNo(long blockNo) {
		this.blockNo = blockNo;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setIsComplete(String isComplete) {
		this.isComplete = isComplete;
	}

	/**
	 * Replaces the count outright; incrementing is left to callers, for example
	 * setErrorCount(errorCount + 1).
	 */
	public void setErrorCount(long errorCount) {
		this.errorCount = errorCount;
	}

	public void setUploadSize(long uploadSize) {
		this.uploadSize = uploadSize;
	}

	public void setExceptionStatus(String exceptionStatus) {
		this.exceptionStatus = exceptionStatus;
	}

	/**
	 * fileSize is the only field with a getter; the others are read directly or through getValue
	 * by name.
	 */
	public long getFileSize() {
		return fileSize;
	}
}
