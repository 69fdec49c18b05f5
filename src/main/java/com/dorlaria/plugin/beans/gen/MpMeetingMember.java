/*
 * Maps one row of the MP_MEETING_MEMBER table through ORMLite, which persists each field carrying
 * @DatabaseField under the column named in it. Besides direct field access, getValue and setValue
 * let generic code read and write those mapped fields by their Java field name, compared
 * case-insensitively, so "MEMBERID" and "memberId" reach the same field. Both methods cover the
 * same fourteen names; any other name reads as null and is ignored on write.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

@DatabaseTable(tableName = "MP_MEETING_MEMBER")
public class MpMeetingMember implements IWPTBean {
	@DatabaseField(columnName = "EXIT_DATE")
	public java.util.Date exitDate;
	@DatabaseField(columnName = "JOIN_DATE")
	public java.util.Date joinDate;
	@DatabaseField(columnName = "LAST_UPDATED_BY")
	public long lastUpdatedBy;
	@DatabaseField(columnName = "CREATED_BY")
	public long createdBy;
	@DatabaseField(columnName = "LAST_UPDATE_DATE")
	public java.util.Date lastUpdateDate;
	@DatabaseField(columnName = "CREATION_DATE")
	public java.util.Date creationDate;
	@DatabaseField(columnName = "ACCEPT_STATUS")
	public String acceptStatus;
	@DatabaseField(columnName = "ACCEPT_DATE")
	public java.util.Date acceptDate;
	@DatabaseField(columnName = "MEMBER_SOURCE_ID")
	public long memberSourceId;
	@DatabaseField(columnName = "MEMBER_TYPE")
	public String memberType;
	/**
	 * Primary key: ORMLite uses memberId to find, update and delete the row, and the column is
	 * declared non-null.
	 */
	@DatabaseField(canBeNull = false, columnName = "MEMBER_ID", id = true)
	public long memberId;
	@DatabaseField(canBeNull = false, columnName = "MEETING_ID")
	public long meetingId;
	@DatabaseField(columnName = "MEMBER_NAME")
	public String memberName;
	@DatabaseField(columnName = "MEMBER_AVATAR")
	public String memberAvatar;
	public String OL;

	/**
	 * ORMLite builds instances through a no-argument constructor before filling the fields from a
	 * row.
	 */
	public MpMeetingMember() {

	}

	@Override
	public Object getValue(String name) {
		if (name.equalsIgnoreCase("exitDate")) {
			return exitDate;
		} else if (name.equalsIgnoreCase("joinDate")) {
			return joinDate;
		} else if (name.equalsIgnoreCase("lastUpdatedBy")) {
			// Primitive long fields come back autoboxed as Long, so callers receive Long objects,
			// never null, for these names.
			return lastUpdatedBy;
		} else if (name.equalsIgnoreCase("createdBy")) {
			return createdBy;
		} else if (name.equalsIgnoreCase("lastUpdateDate")) {
			return lastUpdateDate;
		} else if (name.equalsIgnoreCase("creationDate")) {
			return creationDate;
		} else if (name.equalsIgnoreCase("acceptStatus")) {
			return acceptStatus;
		} else if (name.equalsIgnoreCase("acceptDate")) {
			return acceptDate;
		} else if (name.equalsIgnoreCase("memberSourceId")) {
			return memberSourceId;
		} else if (name.equalsIgnoreCase("memberType")) {
			return memberType;
		} else if (name.equalsIgnoreCase("memberId")) {
			return memberId;
		} else if (name.equalsIgnoreCase("meetingId")) {
			return meetingId;
		} else if (name.equalsIgnoreCase("memberName")) {
			return memberName;
		} else if (name.equalsIgnoreCase("memberAvatar")) {
			return memberAvatar;
		} else {
			return null;
		}
	}

	/**
	 * Each branch casts the value to the field's boxed type: passing an Integer for a long field
	 * throws ClassCastException, and null for a long field throws NullPointerException on
	 * unboxing, while null is accepted for Date and String fields.
	 */
	@Override
	public void setValue(String name, Object value) {
		if (name.equalsIgnoreCase("exitDate")) {
			this.exitDate = (java.util.Date) value;
		}
		if (name.equalsIgnoreCase("joinDate")) {
			this.joinDate = (java.util.Date) value;
		}
		if (name.equalsIgnoreCase("lastUpdatedBy")) {
			this.lastUpdatedBy = (Long) value;
		}
		if (name.equalsIgnoreCase("createdBy")) {
			this.createdBy = (Long) value;
		}
		if (name.equalsIgnoreCase("lastUpdateDate")) {
			this.lastUpdateDate = (java.util.Date) value;
		}
		if (name.equalsIgnoreCase("creationDate")) {
			this.creationDate = (java.util.Date) value;
		}
		if (name.equalsIgnoreCase("acceptStatus")) {
			this.acceptStatus = (String) value;
		}
		if (name.equalsIgnoreCase("acceptDate")) {
			this.acceptDate = (java.util.Date) value;
		}
		if (name.equalsIgnoreCase("memberSourceId")) {
			this.memberSourceId = (Long) value;
		}
		if (name.equalsIgnoreCase("memberType")) {
			this.memberType = (String) value;
		}
		if (name.equalsIgnoreCase("memberId")) {
			this.memberId = (Long) value;
		}
		if (name.equalsIgnoreCase("meetingId")) {
			this.meetingId = (Long) value;
		}
		if (name.equalsIgnoreCase("memberName")) {
			this.memberName = (String) value;
		}
		if (name.equalsIgnoreCase("memberAvatar")) {
			this.memberAvatar = (String) value;
		}
	}
}
