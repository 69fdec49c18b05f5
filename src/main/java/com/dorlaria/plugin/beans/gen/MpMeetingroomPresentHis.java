/*
 * Maps one row of the MP_MEETINGROOM_PRESENT_HIS table through ORMLite, keyed by presentId,
 * linking a user, a room and a meeting. Every field is persisted, and getValue and setValue reach
 * all ten by Java field name, ignoring case.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

@DatabaseTable(tableName = "MP_MEETINGROOM_PRESENT_HIS")
public class MpMeetingroomPresentHis implements IWPTBean {
	/**
	 * The time span appears twice, as begin and end of type Date and as beginDate and endDate of
	 * type long; nothing in this class keeps the pairs in step, so each must be set on its own.
	 */
	@DatabaseField(columnName = "BEGIN")
	public java.util.Date begin;
	@DatabaseField(columnName = "END")
	public java.util.Date end;
	@DatabaseField(columnName = "ROOM_ID")
	public long roomId;
	@DatabaseField(columnName = "USER_ID")
	public long userId;
	@DatabaseField(columnName = "END_DATE")
	public long endDate;
	@DatabaseField(columnName = "BEGIN_DATE")
	public long beginDate;
	@DatabaseField(columnName = "MEETING_ID")
	public long meetingId;
	@DatabaseField(columnName = "USER_TEL")
	public String userTel;
	@DatabaseField(canBeNull = false, columnName = "PRESENT_ID", id = true)
	public long presentId;
	@DatabaseField(columnName = "USER_NAME")
	public String userName;

	public MpMeetingroomPresentHis() {

	}

	/**
	 * Matching uses equalsIgnoreCase on the whole name, so "end" and "endDate" select different
	 * fields; long values return as Long and unknown names return null.
	 */
	@Override
	public Object getValue(String name) {
		if (name.equalsIgnoreCase("userId")) {
			return userId;
		} else if (name.equalsIgnoreCase("end")) {
			return end;
		} else if (name.equalsIgnoreCase("begin")) {
			return begin;
		} else if (name.equalsIgnoreCase("endDate")) {
			return endDate;
		} else if (name.equalsIgnoreCase("beginDate")) {
			return beginDate;
		} else if (name.equalsIgnoreCase("meetingId")) {
			return meetingId;
		} else if (name.equalsIgnoreCase("roomId")) {
			return roomId;
		} else if (name.equalsIgnoreCase("presentId")) {
			return presentId;
		} else if (name.equalsIgnoreCase("userName")) {
			return userName;
		} else if (name.equalsIgnoreCase("userTel")) {
			return userTel;
		} else {
			return null;
		}
	}

	/**
	 * Unmatched names change nothing; long fields require a Long argument, so an Integer throws
	 * ClassCastException and null throws NullPointerException.
	 */
	@Override
	public void setValue(String name, Object value) {
		if (name.equalsIgnoreCase("userId")) {
			this.userId = (Long) value;
		}
		if (name.equalsIgnoreCase("end")) {
			this.end = (java.util.Date) value;
		}
		if (name.equalsIgnoreCase("begin")) {
			this.begin = (java.util.Date) value;
		}
		if (name.equalsIgnoreCase("endDate")) {
			this.endDate = (Long) value;
		}
		if (name.equalsIgnoreCase("beginDate")) {
			this.beginDate = (Long) value;
		}
		if (name.equalsIgnoreCase("meetingId")) {
			this.meetingId = (Long) value;
		}
		if (name.equalsIgnoreCase("roomId")) {
			this.roomId = (Long) value;
		}
		if (name.equalsIgnoreCase("presentId")) {
			this.presentId = (Long) value;
		}
		if (name.equalsIgnoreCase("userName")) {
			this.userName = (String) value;
		}
		if (name.equalsIgnoreCase("userTel")) {
			this.userTel = (String) value;
		}
	}
}
