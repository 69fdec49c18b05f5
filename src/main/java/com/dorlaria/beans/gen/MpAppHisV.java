/*
 * Carries one MP_APP_HIS_V row, mapped column by column through ORMLite annotations, and gives
 * generic access to every mapped field through getValue and setValue. Both methods compare the
 * attribute name case-insensitively against the Java field names, so callers pass names such as
 * "appHisId" or "APPHISID", not column names like APP_HIS_ID. Longs and the float score travel as
 * boxed numbers, strings as text and the distribute date as a Date. A name matching no field reads
 * as null and is ignored on write.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MP_APP_HIS_V 表的实体
 */
@DatabaseTable(tableName = "MP_APP_HIS_V")
public class MpAppHisV implements IWPTBean {
	/**
	 * ORMLite uses appHisId for id-based queries, updates and deletes. It is not generated, so the
	 * value must be set before the row is created, and a never-set field stays 0.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "APP_HIS_ID")
	public long appHisId;
	@DatabaseField(columnName = "APP_ID")
	public long appId;
	@DatabaseField(columnName = "APP_NAME")
	public String appName;
	@DatabaseField(columnName = "APP_TYPE")
	public String appType;
	@DatabaseField(columnName = "APP_URL")
	public String appUrl;
	@DatabaseField(columnName = "APP_LOGO")
	public String appLogo;
	@DatabaseField(columnName = "APP_DESC")
	public String appDesc;
	@DatabaseField(columnName = "APP_SLOGAN")
	public String appSlogan;
	/**
	 * Stored as a float, so the score keeps about seven significant digits, and setValue narrows
	 * any Number to it: a Double 4.25 becomes 4.25f.
	 */
	@DatabaseField(columnName = "APP_SCORE")
	public float appScore;
	@DatabaseField(columnName = "APP_STATUS")
	public String appStatus;
	@DatabaseField(columnName = "VERSION_CODE")
	public String versionCode;
	@DatabaseField(columnName = "VERSION_NAME")
	public String versionName;
	@DatabaseField(columnName = "PACKAGE_NAME")
	public String packageName;
	@DatabaseField(columnName = "MODULE_TYPE")
	public String moduleType;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	@DatabaseField(columnName = "SOURCE_ID")
	public String sourceId;
	/**
	 * getValue returns this reference itself, so mutating the returned Date changes this row's
	 * field.
	 */
	@DatabaseField(columnName = "DISTRIBUTE_DATE")
	public Date distributeDate;
	@DatabaseField(columnName = "DISTRIBUTE_DESC")
	public String distributeDesc;
	@DatabaseField(columnName = "DOWNLOAD_COUNT")
	public long downloadCount;
	@DatabaseField(columnName = "FILE_SIZE")
	public long fileSize;
	@DatabaseField(columnName = "FORCE_UPDATE")
	public String forceUpdate;
	@DatabaseField(columnName = "INSTALL_STATUS")
	public String installStatus;
	@DatabaseField(columnName = "IS_DEFAULT")
	public String isDefault;
	@DatabaseField(columnName = "IS_SUBSCRIBED")
	public String isSubscribed;
	@DatabaseField(columnName = "ITEM_TAGS")
	public String itemTags;
	/**
	 * Like the other longs here, this is a primitive, so a null written through setValue and a
	 * real 0 both read back as 0.
	 */
	@DatabaseField(columnName = "LAST_HIS_ID")
	public long lastHisId;
	@DatabaseField(columnName = "SEQ_NO")
	public long seqNo;
	@DatabaseField(columnName = "TODO_NUM")
	public long todoNum;
	@DatabaseField(columnName = "ALLOW_COMMENT")
	public String allowComment;
	@DatabaseField(columnName = "ALLOW_DELETE")
	public String allowDelete;
	@DatabaseField(columnName = "ALLOW_EXECUTE")
	public String allowExecute;
	@DatabaseField(columnName = "ALLOW_OFFLINE")
	public String allowOffline;

	/**
	 * ORMLite builds rows through this no-argument constructor, so it must stay if other
	 * constructors are added.
	 */
	public MpAppHisV() {
	}

	/**
	 * Each primitive field comes back autoboxed, so a long reads as Long and appScore as Float.
	 * Callers casting the result must use those wrapper types, e.g. (Long) getValue("seqNo").
	 */
	@Override
	public Object getValue(String attrname) {
		// A null attrname throws NullPointerException here, since equalsIgnoreCase is called on
		// it.
		if (attrname.equalsIgnoreCase("appHisId")) return this.appHisId;
		if (attrname.equalsIgnoreCase("appId")) return this.appId;
		if (attrname.equalsIgnoreCase("appName")) return this.appName;
		if (attrname.equalsIgnoreCase("appType")) return this.appType;
		if (attrname.equalsIgnoreCase("appUrl")) return this.appUrl;
		if (attrname.equalsIgnoreCase("appLogo")) return this.appLogo;
		if (attrname.equalsIgnoreCase("appDesc")) return this.appDesc;
		if (attrname.equalsIgnoreCase("appSlogan")) return this.appSlogan;
		// Returns a Float, not a Double, because the field is a float holding whatever setValue
		// narrowed it to.
		if (attrname.equalsIgnoreCase("appScore")) return this.appScore;
		if (attrname.equalsIgnoreCase("appStatus")) return this.appStatus;
		if (attrname.equalsIgnoreCase("versionCode")) return this.versionCode;
		if (attrname.equalsIgnoreCase("versionName")) return this.versionName;
		if (attrname.equalsIgnoreCase("packageName")) return this.packageName;
		if (attrname.equalsIgnoreCase("moduleType")) return this.moduleType;
		if (attrname.equalsIgnoreCase("sourceCode")) return this.sourceCode;
		if (attrname.equalsIgnoreCase("sourceId")) return this.sourceId;
		// Returns the stored Date object itself, not a copy.
		if (attrname.equalsIgnoreCase("distributeDate")) return this.distributeDate;
		if (attrname.equalsIgnoreCase("distributeDesc")) return this.distributeDesc;
		if (attrname.equalsIgnoreCase("downloadCount")) return this.downloadCount;
		if (attrname.equalsIgnoreCase("fileSize")) return this.fileSize;
		if (attrname.equalsIgnoreCase("forceUpdate")) return this.forceUpdate;
		if (attrname.equalsIgnoreCase("installStatus")) return this.installStatus;
		if (attrname.equalsIgnoreCase("isDefault")) return this.isDefault;
		if (attrname.equalsIgnoreCase("isSubscribed")) return this.isSubscribed;
		if (attrname.equalsIgnoreCase("itemTags")) return this.itemTags;
		if (attrname.equalsIgnoreCase("lastHisId")) return this.lastHisId;
		if (attrname.equalsIgnoreCase("seqNo")) return this.seqNo;
		if (attrname.equalsIgnoreCase("todoNum")) return this.todoNum;
		if (attrname.equalsIgnoreCase("allowComment")) return this.allowComment;
		if (attrname.equalsIgnoreCase("allowDelete")) return this.allowDelete;
		if (attrname.equalsIgnoreCase("allowExecute")) return this.allowExecute;
		if (attrname.equalsIgnoreCase("allowOffline")) return this.allowOffline;
		// Reached when no name matched, and callers cannot tell this result from a string or date
		// field whose value is null.
		return null;
	}

	/**
	 * Writes one field chosen by case-insensitive name through an else-if chain that stops at the
	 * first match. An unmatched name changes nothing and raises no error, and a null name throws
	 * NullPointerException.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		// Null resets longs and appScore to 0 and resets strings and the date to null. Longs use
		// longValue, which truncates toward zero (a Double 2048.9 becomes 2048). appScore uses
		// floatValue (an Integer 4 becomes 4.0f). Strings take toString (an Integer 12 is stored
		// as "12"). distributeDate is cast, so a String or Long timestamp there throws
		// ClassCastException, as does any non-Number for a numeric field.
		if (attrname.equalsIgnoreCase("appHisId")) this.appHisId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("appId")) this.appId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("appName")) this.appName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("appType")) this.appType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("appUrl")) this.appUrl = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("appLogo")) this.appLogo = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("appDesc")) this.appDesc = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("appSlogan")) this.appSlogan = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("appScore")) this.appScore = value == null ? 0 : ((Number) value).floatValue();
		else if (attrname.equalsIgnoreCase("appStatus")) this.appStatus = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("versionCode")) this.versionCode = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("versionName")) this.versionName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("packageName")) this.packageName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("moduleType")) this.moduleType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceCode")) this.sourceCode = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceId")) this.sourceId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("distributeDate")) this.distributeDate = (Date) value;
		else if (attrname.equalsIgnoreCase("distributeDesc")) this.distributeDesc = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("downloadCount")) this.downloadCount = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("fileSize")) this.fileSize = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("forceUpdate")) this.forceUpdate = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("installStatus")) this.installStatus = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("isDefault")) this.isDefault = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("isSubscribed")) this.isSubscribed = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("itemTags")) this.itemTags = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("lastHisId")) this.lastHisId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("seqNo")) this.seqNo = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("todoNum")) this.todoNum = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("allowComment")) this.allowComment = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("allowDelete")) this.allowDelete = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("allowExecute")) this.allowExecute = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("allowOffline")) this.allowOffline = value == null ? null : value.toString();
	}
}
