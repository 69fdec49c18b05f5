/*
 * Maps one row of WP_FILE_USER_SPACE, holding a user's used space size and space type with creator
 * and last-update stamps, to public fields that ORMLite fills and persists. getValue and setValue
 * give name-based access to the same fields for callers that only know an attribute name.
 */
package com.dorlaria.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 功能 个人云盘实体类
 */
@DatabaseTable(tableName = "WP_FILE_USER_SPACE")
public class WpFileUserSpace implements IWPTBean{


	/**
	 记录空间编号。
	 */
	@DatabaseField(canBeNull = false, columnName = "SPACE_ID")
	public long spaceId;
		

	/**
	 用户编号。
	 */
	@DatabaseField(columnName = "USER_ID")
	public long userId;
	
	/**
	 用户已占空间大小。
	 */
	@DatabaseField(columnName = "SPACE_SIZE")
	public long spaceSize;

	/**
	 云盘限制。
	 */
	@DatabaseField(columnName = "SPACE_TYPE")
	public String spaceType;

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
	 * Matches the name ignoring case, so "USERID" and "userId" both hit; long fields come back
	 * boxed as Long.
	 */
	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("lastUpdBy"))return lastUpdBy;
		if (attrname.equalsIgnoreCase("lastUpd"))return lastUpd;
		if (attrname.equalsIgnoreCase("createdBy"))return createdBy;
		if (attrname.equalsIgnoreCase("createdDate"))return createdDate;
		if (attrname.equalsIgnoreCase("spaceSize"))return spaceSize;
		if (attrname.equalsIgnoreCase("userId"))return userId;
		if (attrname.equalsIgnoreCase("spaceType"))return spaceType;
		if (attrname.equalsIgnoreCase("spaceId"))return spaceId;

		// Any unmatched name gives null, including a column spelling such as "SPACE_ID", because
		// the underscore keeps it from equalling "spaceId".
		return null;
	}

	/**
	 * Every test runs, but the names are distinct, so at most one field changes and unknown names
	 * are ignored. Long fields need a boxed Long: an Integer throws ClassCastException and null
	 * throws NullPointerException on unboxing.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		if (attrname.equalsIgnoreCase("lastUpdBy")) this.lastUpdBy = (Long)value;
		if (attrname.equalsIgnoreCase("lastUpd")) this.lastUpd = (Date)value;
		if (attrname.equalsIgnoreCase("createdBy")) this.createdBy = (Long)value;
		if (attrname.equalsIgnoreCase("createdDate")) this.createdDate = (Date)value;
		if (attrname.equalsIgnoreCase("spaceSize")) this.spaceSize = (Long)value;
		if (attrname.equalsIgnoreCase("userId")) this.userId = (Long)value;
		if (attrname.equalsIgnoreCase("spaceType")) this.spaceType = (String)value;
		if (attrname.equalsIgnoreCase("spaceId")) this.spaceId = (Long)value;
	}
}
