/*
 * Maps one MP_USER_BEHAVIOR row recording a user action: its id, type and URL, an app history id,
 * the user id, start and end dates, and device details. The device details are network mode, OS
 * version, phone model and vendor, and screen resolution. ORMLite fills the public fields, and
 * getValue and setValue give generic code all fourteen fields by a case-insensitive name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MP_USER_BEHAVIOR 表的实体
 */
@DatabaseTable(tableName = "MP_USER_BEHAVIOR")
public class MpUserBehavior implements IWPTBean {
	/**
	 * The key is a String client id; behaviorId is an ordinary long column.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "CLIENT_ID")
	public String clientId;
	@DatabaseField(columnName = "BEHAVIOR_ID")
	public long behaviorId;
	@DatabaseField(columnName = "BEHAVIOR_TYPE")
	public String behaviorType;
	@DatabaseField(columnName = "BEHAVIOR_URL")
	public String behaviorUrl;
	@DatabaseField(columnName = "APP_HIS_ID")
	public long appHisId;
	@DatabaseField(columnName = "USER_ID")
	public long userId;
	/**
	 * recordDate and endDate are independent nullable Dates; nothing here checks that endDate
	 * falls after recordDate.
	 */
	@DatabaseField(columnName = "RECORD_DATE")
	public Date recordDate;
	@DatabaseField(columnName = "END_DATE")
	public Date endDate;
	@DatabaseField(columnName = "NETWORK_MODE")
	public String networkMode;
	@DatabaseField(columnName = "OS_VERSION")
	public String osVersion;
	@DatabaseField(columnName = "PHONE_MODEL")
	public String phoneModel;
	@DatabaseField(columnName = "PHONE_VENDOR")
	public String phoneVendor;
	/**
	 * The resolution fields are longs, so a missing value reads 0, and width and height are set
	 * separately.
	 */
	@DatabaseField(columnName = "WIDTH_RESOLUTION")
	public long widthResolution;
	@DatabaseField(columnName = "HEIGHT_RESOLUTION")
	public long heightResolution;

	/**
	 * ORMLite needs this no-argument constructor to create instances when it reads rows.
	 */
	public MpUserBehavior() {
	}

	/**
	 * Long fields come back boxed as Long, and Dates and strings as stored. The result is null for
	 * an unknown name or for an unset reference field.
	 */
	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("clientId")) return this.clientId;
		if (attrname.equalsIgnoreCase("behaviorId")) return this.behaviorId;
		if (attrname.equalsIgnoreCase("behaviorType")) return this.behaviorType;
		if (attrname.equalsIgnoreCase("behaviorUrl")) return this.behaviorUrl;
		if (attrname.equalsIgnoreCase("appHisId")) return this.appHisId;
		if (attrname.equalsIgnoreCase("userId")) return this.userId;
		if (attrname.equalsIgnoreCase("recordDate")) return this.recordDate;
		if (attrname.equalsIgnoreCase("endDate")) return this.endDate;
		if (attrname.equalsIgnoreCase("networkMode")) return this.networkMode;
		if (attrname.equalsIgnoreCase("osVersion")) return this.osVersion;
		if (attrname.equalsIgnoreCase("phoneModel")) return this.phoneModel;
		if (attrname.equalsIgnoreCase("phoneVendor")) return this.phoneVendor;
		if (attrname.equalsIgnoreCase("widthResolution")) return this.widthResolution;
		if (attrname.equalsIgnoreCase("heightResolution")) return this.heightResolution;
		return null;
	}

	/**
	 * Dates are cast, so a String date or a Long timestamp throws ClassCastException. Longs use
	 * longValue, so a Double 1080.0 gives 1080, and strings use toString. An unknown name leaves
	 * the object unchanged.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		if (attrname.equalsIgnoreCase("clientId")) this.clientId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("behaviorId")) this.behaviorId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("behaviorType")) this.behaviorType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("behaviorUrl")) this.behaviorUrl = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("appHisId")) this.appHisId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("userId")) this.userId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("recordDate")) this.recordDate = (Date) value;
		else if (attrname.equalsIgnoreCase("endDate")) this.endDate = (Date) value;
		else if (attrname.equalsIgnoreCase("networkMode")) this.networkMode = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("osVersion")) this.osVersion = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("phoneModel")) this.phoneModel = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("phoneVendor")) this.phoneVendor = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("widthResolution")) this.widthResolution = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("heightResolution")) this.heightResolution = value == null ? 0 : ((Number) value).longValue();
	}
}
