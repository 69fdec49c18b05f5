/*
 * ORMLite-mapped row of table MP_MEETING_PRESENT_HIS keyed by PRESENT_ID; each public field is
 * bound to a column by its annotation. getValue and setValue give the same fields case-insensitive
 * access by attribute name. Unknown names read as null and are ignored on write.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 本人参加会议的记录，presentId 取会议 id
 */
@DatabaseTable(tableName = "MP_MEETING_PRESENT_HIS")
public class MpMeetingPresentHis implements IWPTBean {
	/**
	 * id = true makes presentId the primary key that ORMLite uses for lookups, updates and
	 * deletes, so two objects with the same presentId refer to one row.
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = "PRESENT_ID")
	public long presentId;
	@DatabaseField(columnName = "USER_ID")
	public long userId;
	@DatabaseField(columnName = "MEETING_ID")
	public long meetingId;
	@DatabaseField(columnName = "JOIN_DATE")
	public Date joinDate;
	@DatabaseField(columnName = "EXIT_DATE")
	public Date exitDate;

	public MpMeetingPresentHis() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("presentId")) return this.presentId;
		if (attrname.equalsIgnoreCase("userId")) return this.userId;
		if (attrname.equalsIgnoreCase("meetingId")) return this.meetingId;
		if (attrname.equalsIgnoreCase("joinDate")) return this.joinDate;
		if (attrname.equalsIgnoreCase("exitDate")) return this.exitDate;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Null resets the three ids to 0. Any Number is narrowed with longValue, and the two dates
		// require Date values.
		if (attrname.equalsIgnoreCase("presentId")) this.presentId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("userId")) this.userId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("meetingId")) this.meetingId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("joinDate")) this.joinDate = (Date) value;
		else if (attrname.equalsIgnoreCase("exitDate")) this.exitDate = (Date) value;
	}
}
