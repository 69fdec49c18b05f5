/*
 * Maps one row of the MP_USERS table to public fields through ORMLite annotations, and lets
 * generic code read or write each field by its Java name through getValue and setValue. Names are
 * matched without regard to case, so "USERID", "userId" and "userid" all reach the same field.
 * userId and orgId are primitive longs and pass through the generic accessors as Number values;
 * every other field is a String.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_USERS 表的实体
 */
@DatabaseTable(tableName = "MP_USERS")
public class MpUsers implements IWPTBean {
	/**
	 * USER_ID is the primary key that ORMLite uses for lookups, updates and deletes by id, and the
	 * column may not be null.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "USER_ID")
	public long userId;
	@DatabaseField(columnName = "USER_CODE")
	public String userCode;
	@DatabaseField(columnName = "USER_NAME")
	public String userName;
	@DatabaseField(columnName = "NICK_NAME")
	public String nickName;
	@DatabaseField(columnName = "AVATAR")
	public String avatar;
	@DatabaseField(columnName = "GENDER")
	public String gender;
	@DatabaseField(columnName = "TEL_NO")
	public String telNo;
	@DatabaseField(columnName = "EMAIL")
	public String email;
	@DatabaseField(columnName = "SIGNATURE")
	public String signature;
	@DatabaseField(columnName = "ORG_ID")
	public long orgId;
	@DatabaseField(columnName = "SOURCE_ID")
	public String sourceId;
	@DatabaseField(columnName = "AUTH_STATUS")
	public String authStatus;
	@DatabaseField(columnName = "PASSWORD")
	public String password;
	@DatabaseField(columnName = "UUID")
	public String uuid;
	@DatabaseField(columnName = "PHONE_MODEL")
	public String phoneModel;
	@DatabaseField(columnName = "PHONE_VENDOR")
	public String phoneVendor;
	@DatabaseField(columnName = "OS_NAME")
	public String osName;
	@DatabaseField(columnName = "OS_VERSION")
	public String osVersion;
	@DatabaseField(columnName = "SYS_VERSION")
	public String sysVersion;
	@DatabaseField(columnName = "PUSH_CHANNEL_ID")
	public String pushChannelId;

	/**
	 * ORMLite needs this no-argument constructor to create each object read from the table before
	 * it fills in the annotated fields.
	 */
	public MpUsers() {
	}

	@Override
	public Object getValue(String attrname) {
		// Each test calls equalsIgnoreCase on attrname, so a null name throws NullPointerException
		// on this first line. userId and orgId come back autoboxed, so a userId of 1001 is
		// returned as Long 1001.
		if (attrname.equalsIgnoreCase("userId")) return this.userId;
		if (attrname.equalsIgnoreCase("userCode")) return this.userCode;
		if (attrname.equalsIgnoreCase("userName")) return this.userName;
		if (attrname.equalsIgnoreCase("nickName")) return this.nickName;
		if (attrname.equalsIgnoreCase("avatar")) return this.avatar;
		if (attrname.equalsIgnoreCase("gender")) return this.gender;
		if (attrname.equalsIgnoreCase("telNo")) return this.telNo;
		if (attrname.equalsIgnoreCase("email")) return this.email;
		if (attrname.equalsIgnoreCase("signature")) return this.signature;
		if (attrname.equalsIgnoreCase("orgId")) return this.orgId;
		if (attrname.equalsIgnoreCase("sourceId")) return this.sourceId;
		if (attrname.equalsIgnoreCase("authStatus")) return this.authStatus;
		if (attrname.equalsIgnoreCase("password")) return this.password;
		if (attrname.equalsIgnoreCase("uuid")) return this.uuid;
		if (attrname.equalsIgnoreCase("phoneModel")) return this.phoneModel;
		if (attrname.equalsIgnoreCase("phoneVendor")) return this.phoneVendor;
		if (attrname.equalsIgnoreCase("osName")) return this.osName;
		if (attrname.equalsIgnoreCase("osVersion")) return this.osVersion;
		if (attrname.equalsIgnoreCase("sysVersion")) return this.sysVersion;
		if (attrname.equalsIgnoreCase("pushChannelId")) return this.pushChannelId;
		// A name that matches no field returns null, the same result as a String field that holds
		// null, so the return value alone cannot tell the two cases apart.
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// The else-if chain stops at the first matching name, and an unknown name changes nothing
		// and raises nothing. The long fields take any Number through longValue(), so Integer 7
		// gives 7 and Double 7.9 gives 7. A String such as "7" throws ClassCastException, and null
		// resets the field to 0. The String fields store value.toString(), so Integer 42 is stored
		// as "42", and null clears them.
		if (attrname.equalsIgnoreCase("userId")) this.userId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("userCode")) this.userCode = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("userName")) this.userName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("nickName")) this.nickName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("avatar")) this.avatar = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("gender")) this.gender = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("telNo")) this.telNo = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("email")) this.email = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("signature")) this.signature = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("orgId")) this.orgId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("sourceId")) this.sourceId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("authStatus")) this.authStatus = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("password")) this.password = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("uuid")) this.uuid = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("phoneModel")) this.phoneModel = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("phoneVendor")) this.phoneVendor = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("osName")) this.osName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("osVersion")) this.osVersion = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sysVersion")) this.sysVersion = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("pushChannelId")) this.pushChannelId = value == null ? null : value.toString();
	}
}
