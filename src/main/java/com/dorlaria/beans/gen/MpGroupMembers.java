/*
 * Maps one MP_GROUP_MEMBERS row keyed by MEMBER_ID, holding a member's name and avatar, a source
 * code and id pair, a creator id and a creation date. ORMLite fills the public fields from their
 * columns. getValue and setValue let generic code read and write the same fields by a
 * case-insensitive attribute name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MP_GROUP_MEMBERS 表的实体
 */
@DatabaseTable(tableName = "MP_GROUP_MEMBERS")
public class MpGroupMembers implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "MEMBER_ID")
	public long memberId;
	@DatabaseField(columnName = "MEMBER_NAME")
	public String memberName;
	@DatabaseField(columnName = "MEMBER_AVATAR")
	public String memberAvatar;
	/**
	 * Stored as a String, not a boolean, so setValue keeps whatever toString gives; for example,
	 * Boolean.TRUE becomes "true".
	 */
	@DatabaseField(columnName = "INCLUDE_CHILD")
	public String includeChild;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	/**
	 * sourceId is a String while the other ids are longs, so a Long 42 passed to setValue is
	 * stored as "42".
	 */
	@DatabaseField(columnName = "SOURCE_ID")
	public String sourceId;
	/**
	 * A long, so null input through setValue yields 0.
	 */
	@DatabaseField(columnName = "CREATED_BY")
	public long createdBy;
	@DatabaseField(columnName = "CREATION_DATE")
	public Date creationDate;

	public MpGroupMembers() {
	}

	/**
	 * Returns memberId and createdBy boxed as Long, never null. For the String and Date fields,
	 * null may mean either an unset field or an unrecognised name.
	 */
	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("memberId")) return this.memberId;
		if (attrname.equalsIgnoreCase("memberName")) return this.memberName;
		if (attrname.equalsIgnoreCase("memberAvatar")) return this.memberAvatar;
		if (attrname.equalsIgnoreCase("includeChild")) return this.includeChild;
		if (attrname.equalsIgnoreCase("sourceCode")) return this.sourceCode;
		if (attrname.equalsIgnoreCase("sourceId")) return this.sourceId;
		if (attrname.equalsIgnoreCase("createdBy")) return this.createdBy;
		if (attrname.equalsIgnoreCase("creationDate")) return this.creationDate;
		return null;
	}

	/**
	 * The date is cast, strings go through toString and longs through longValue; the first
	 * matching name wins, and an unknown name changes nothing.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		if (attrname.equalsIgnoreCase("memberId")) this.memberId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("memberName")) this.memberName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("memberAvatar")) this.memberAvatar = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("includeChild")) this.includeChild = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceCode")) this.sourceCode = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceId")) this.sourceId = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("createdBy")) this.createdBy = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("creationDate")) this.creationDate = (Date) value;
	}
}
