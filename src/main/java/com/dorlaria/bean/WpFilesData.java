/*
 * Maps a file record in WP_FILES_DATA to public fields persisted by ORMLite: name, stored name,
 * suffix, size, uploader, status, type, workspace, folder, paths and audit stamps. getValue and
 * setValue expose the persisted fields by case-insensitive name. titleOrItem, folderName and
 * userName carry extra data that is neither stored nor reachable by name.
 */
package com.dorlaria.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 功能 文件夹下的文件实体类
 */
@DatabaseTable(tableName = "WP_FILES_DATA")
public class WpFilesData implements IWPTBean{

	/**
	 记录文件编号。
	 */
	@DatabaseField(canBeNull = false, columnName = "FILE_ID")
	public long fileId;
	
	/**
	 文件名称 。
	 */
	@DatabaseField(columnName = "FILE_NAME")
	public String fileName;
	
	/**
	 文件上传名称 。
	 */
	@DatabaseField(columnName = "FILE_RENAME")
	public String fileRename;
	
	/**
	 文件后缀 。
	 */
	@DatabaseField(columnName = "FILE_SUFFIX")
	public String fileSuffix;

	/**
	 文件大小 。
	 */
	@DatabaseField(columnName = "FILE_SIZE")
	public long fileSize;

	/**
	 文件上传者 。
	 */
	@DatabaseField(columnName = "FILE_USER")
	public long fileUser;
	
	/**
	 文件描述。
	 */
	@DatabaseField(columnName = "FILE_DESC")
	public String fileDesc;


	/**
	 文件状态 0删除，1正常，2回收站。
	 */
	@DatabaseField(columnName = "FILE_STATUS")
	public String fileStatus;
	
	/**
	 文件类型 0草稿，1最终
	 */
	@DatabaseField(columnName = "FILE_TYPE")
	public String fileType;

	/**
	 工作区   WORKSPACE_ID
	 */
	@DatabaseField(columnName = "WORKSPACE_ID")
	public long workspaceId;
	
	/**
	 所属文件夹编号   FILE_FOLDER_ID
	 */
	@DatabaseField(columnName = "FILE_FOLDER_ID")
	public long fileFolderId;

	/**
	 最终文件路径   FILE_PATH
	 */
	@DatabaseField(columnName = "FILE_PATH")
	public String filePath;

	/**
	 压缩文件路径   FILE_HTML_PATH
	 */
	@DatabaseField(columnName = "FILE_HTML_PATH")
	public String fileHtmlPath;

	/**
	 创建者。
	 */
	@DatabaseField(columnName = "CREATED_BY")
	public long createdBy;
	
	/**
	 开始时间。
	 */
	@DatabaseField(columnName = "CREATED_DATE")
	public Date createdDate;

	/**
	 最后更新用户。
	 */
	@DatabaseField(columnName = "LAST_UPD_BY")
	public long lastUpdBy;
	
	/**
	 最后开始时间。
	 */
	@DatabaseField(columnName = "LAST_UPD")
	public Date lastUpd;
	
	/**
	 汇总类型数据 。
	 */
	public int titleOrItem = 5;
	
	public String folderName;
	public String userName;
	
	/**
	 * Covers all seventeen persisted fields, ignoring case and boxing long fields as Long. Any
	 * other name gives null, including titleOrItem, folderName and userName.
	 */
	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("workspaceId"))return workspaceId;
		if (attrname.equalsIgnoreCase("fileUser"))return fileUser;
		if (attrname.equalsIgnoreCase("fileType"))return fileType;
		if (attrname.equalsIgnoreCase("fileFolderId"))return fileFolderId;
		if (attrname.equalsIgnoreCase("fileStatus"))return fileStatus;
		if (attrname.equalsIgnoreCase("lastUpdBy"))return lastUpdBy;
		if (attrname.equalsIgnoreCase("lastUpd"))return lastUpd;
		if (attrname.equalsIgnoreCase("createdBy"))return createdBy;
		if (attrname.equalsIgnoreCase("createdDate"))return createdDate;
		if (attrname.equalsIgnoreCase("fileDesc"))return fileDesc;
		if (attrname.equalsIgnoreCase("fileSize"))return fileSize;
		if (attrname.equalsIgnoreCase("fileHtmlPath"))return fileHtmlPath;
		if (attrname.equalsIgnoreCase("filePath"))return filePath;
		if (attrname.equalsIgnoreCase("fileRename"))return fileRename;
		if (attrname.equalsIgnoreCase("fileSuffix"))return fileSuffix;
		if (attrname.equalsIgnoreCase("fileName"))return fileName;
		if (attrname.equalsIgnoreCase("fileId"))return fileId;
		return null;
	}

	/**
	 * Uses the same name set as getValue, and unmatched names change nothing. fileStatus and
	 * fileType take Strings, so their codes go in as text such as "2"; the number 2 would throw
	 * ClassCastException.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		if (attrname.equalsIgnoreCase("workspaceId")) this.workspaceId = (Long)value;
		if (attrname.equalsIgnoreCase("fileUser")) this.fileUser = (Long)value;
		if (attrname.equalsIgnoreCase("fileType")) this.fileType = (String)value;
		if (attrname.equalsIgnoreCase("fileFolderId")) this.fileFolderId = (Long)value;
		if (attrname.equalsIgnoreCase("fileStatus")) this.fileStatus = (String)value;
		if (attrname.equalsIgnoreCase("lastUpdBy")) this.lastUpdBy = (Long)value;
		if (attrname.equalsIgnoreCase("lastUpd")) this.lastUpd = (Date)value;
		if (attrname.equalsIgnoreCase("createdBy")) this.createdBy = (Long)value;
		if (attrname.equalsIgnoreCase("createdDate")) this.createdDate = (Date)value;
		if (attrname.equalsIgnoreCase("fileDesc")) this.fileDesc = (String)value;
		// fileSize needs a boxed Long: a size passed as the Integer 1024 fails the cast, and null
		// fails unboxing with NullPointerException.
		if (attrname.equalsIgnoreCase("fileSize")) this.fileSize = (Long)value;
		if (attrname.equalsIgnoreCase("fileHtmlPath")) this.fileHtmlPath = (String)value;
		if (attrname.equalsIgnoreCase("filePath")) this.filePath = (String)value;
		if (attrname.equalsIgnoreCase("fileRename")) this.fileRename = (String)value;
		if (attrname.equalsIgnoreCase("fileSuffix")) this.fileSuffix = (String)value;
		if (attrname.equalsIgnoreCase("fileName")) this.fileName = (String)value;
		if (attrname.equalsIgnoreCase("fileId")) this.fileId = (Long)value;
	}

}
