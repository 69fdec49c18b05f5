/*
 * Reads and writes one row of MP_APP_COMMENTS_V through ORMLite, keyed by COMMENT_ID. getValue and
 * setValue reach the ten mapped fields by name, ignoring case. Primitive fields come back boxed
 * and can be set from any Number; the date is set by a direct cast.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MP_APP_COMMENTS_V 表的实体
 */
@DatabaseTable(tableName = "MP_APP_COMMENTS_V")
public class MpAppCommentsV implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "COMMENT_ID")
	public long commentId;
	@DatabaseField(columnName = "APP_HIS_ID")
	public long appHisId;
	@DatabaseField(columnName = "APP_ID")
	public long appId;
	@DatabaseField(columnName = "USER_ID")
	public long userId;
	@DatabaseField(columnName = "USER_NAME")
	public String userName;
	@DatabaseField(columnName = "AVATAR")
	public String avatar;
	@DatabaseField(columnName = "COMMENT_CONTENT")
	public String commentContent;
	/**
	 * setValue assigns this by a cast, so it accepts only a Date or null; anything else throws
	 * ClassCastException.
	 */
	@DatabaseField(columnName = "COMMENT_DATE")
	public Date commentDate;
	/**
	 * setValue takes floatValue of any Number, so Double 4.5 becomes 4.5f and Integer 4 becomes
	 * 4.0f.
	 */
	@DatabaseField(columnName = "COMMENT_SCORE")
	public float commentScore;
	@DatabaseField(columnName = "CREATED_BY")
	public long createdBy;

	/**
	 * Public no-argument constructor that ORMLite uses to build objects from rows.
	 */
	public MpAppCommentsV() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("commentId")) return this.commentId;
		if (attrname.equalsIgnoreCase("appHisId")) return this.appHisId;
		if (attrname.equalsIgnoreCase("appId")) return this.appId;
		if (attrname.equalsIgnoreCase("userId")) return this.userId;
		if (attrname.equalsIgnoreCase("userName")) return this.userName;
		if (attrname.equalsIgnoreCase("avatar")) return this.avatar;
		if (attrname.equalsIgnoreCase("commentContent")) return this.commentContent;
		if (attrname.equalsIgnoreCase("commentDate")) return this.commentDate;
		if (attrname.equalsIgnoreCase("commentScore")) return this.commentScore;
		if (attrname.equalsIgnoreCase("createdBy")) return this.createdBy;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// The tests run in order and the first matching name wins; a name that matches nothing is
		// ignored. Null sets a numeric field to 0 and a string field to null. A String passed for
		// a numeric field, such as "12" for commentId, throws ClassCastException and is not
		// parsed.
		if (attrname.equalsIgnoreCase("commentId")) this.commentId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("appHisId")) this.appHisId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("appId")) this.appId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("userId")) this.userId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("userName")) this.userName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("avatar")) this.avatar = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("commentContent")) this.commentContent = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("commentDate")) this.commentDate = (Date) value;
		else if (attrname.equalsIgnoreCase("commentScore")) this.commentScore = value == null ? 0 : ((Number) value).floatValue();
		else if (attrname.equalsIgnoreCase("createdBy")) this.createdBy = value == null ? 0 : ((Number) value).longValue();
	}
}
