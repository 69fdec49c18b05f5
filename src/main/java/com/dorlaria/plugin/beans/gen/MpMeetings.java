/*
 * Maps one row of the MP_MEETINGS table through ORMLite, keyed by meetingId, holding the subject,
 * status, owner, timing, location and source-system identifiers of a meeting plus free attribute
 * columns. getValue and setValue give the persisted fields name-based access, compared
 * case-insensitively, so generic bean code can read and fill a meeting without knowing its class.
 * The two chains list the same thirty-two names in the same order. groupId and groupName are not
 * annotated, so they are neither stored nor reachable through those methods.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

@DatabaseTable(tableName = "MP_MEETINGS")
public class MpMeetings implements IWPTBean {
	@DatabaseField(columnName = "CREATED_BY")
	public long createdBy;
	@DatabaseField(columnName = "CREATION_DATE")
	public java.util.Date creationDate;
	@DatabaseField(columnName = "LAST_UPDATED_BY")
	public long lastUpdatedBy;
	@DatabaseField(columnName = "LAST_UPDATE_DATE")
	public java.util.Date lastUpdateDate;
	/**
	 * The attribute columns, ATTRIBUTE2 through ATTRIBUTE10, are plain strings with no format
	 * enforced in this class.
	 */
	@DatabaseField(columnName = "ATTRIBUTE10")
	public String attribute10;
	@DatabaseField(columnName = "ATTRIBUTE9")
	public String attribute9;
	@DatabaseField(columnName = "ATTRIBUTE8")
	public String attribute8;
	@DatabaseField(columnName = "ATTRIBUTE7")
	public String attribute7;
	@DatabaseField(columnName = "ATTRIBUTE6")
	public String attribute6;
	@DatabaseField(columnName = "ATTRIBUTE5")
	public String attribute5;
	@DatabaseField(columnName = "ATTRIBUTE4")
	public String attribute4;
	@DatabaseField(columnName = "ATTRIBUTE3")
	public String attribute3;
	@DatabaseField(columnName = "ATTRIBUTE2")
	public String attribute2;
	@DatabaseField(columnName = "CREATION_TYPE")
	public String creationType;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String sourceCode;
	@DatabaseField(columnName = "SOURCE_ID")
	public String sourceId;
	@DatabaseField(columnName = "SOURCE_MEETING_PWD")
	public String sourceMeetingPwd;
	@DatabaseField(columnName = "SOURCE_MEETING_ID")
	public String sourceMeetingId;
	/**
	 * Not annotated: ORMLite skips groupId and groupName, so they stay 0 and null on loaded rows
	 * and only direct assignment sets them.
	 */
	public long groupId;
	public String groupName;
	@DatabaseField(columnName = "MEETING_TAGS")
	public String meetingTags;
	@DatabaseField(columnName = "OWNER_NAME")
	public String ownerName;
	@DatabaseField(columnName = "MEETING_COUNT")
	public long meetingCount;
	/**
	 * beginDate and endDate are long values, unlike the Date audit columns, so setValue needs Long
	 * arguments for them; duration is a separate long column and nothing here checks it against
	 * endDate minus beginDate.
	 */
	@DatabaseField(columnName = "END_DATE")
	public long endDate;
	@DatabaseField(columnName = "BEGIN_DATE")
	public long beginDate;
	@DatabaseField(columnName = "MEETING_OWNER")
	public long meetingOwner;
	@DatabaseField(columnName = "DURATION")
	public long duration;
	@DatabaseField(columnName = "MEMO")
	public String memo;
	@DatabaseField(columnName = "MEETING_REMARK")
	public String meetingRemark;
	@DatabaseField(columnName = "MEETING_STATUS")
	public String meetingStatus;
	@DatabaseField(columnName = "MEETING_SUBJECT")
	public String meetingSubject;
	/**
	 * Primary key ORMLite uses for lookup, update and delete; a meeting whose id is never set
	 * keeps the default 0.
	 */
	@DatabaseField(canBeNull = false, columnName = "MEETING_ID", id = true)
	public long meetingId;
	/**
	 * roomId is a plain long column with no foreign key declared, so ORMLite does not load the
	 * matching MpMeetingroom through it.
	 */
	@DatabaseField(columnName = "ROOM_ID")
	public long roomId;
	@DatabaseField(columnName = "MEETING_ADDRESS")
	public String meetingAddress;

	/**
	 * No-argument constructor that ORMLite needs to create instances before filling them from a
	 * row.
	 */
	public MpMeetings() {

	}

	/**
	 * Walks the names in a fixed chain and returns the first match; since no two names are equal
	 * ignoring case, the order does not change the result. Long fields come back as Long objects,
	 * so a caller casting the result of getValue("duration") to String gets ClassCastException.
	 */
	@Override
	public Object getValue(String name) {
		if (name.equalsIgnoreCase("attribute10")) {
			return attribute10;
		} else if (name.equalsIgnoreCase("attribute9")) {
			return attribute9;
		} else if (name.equalsIgnoreCase("attribute8")) {
			return attribute8;
		} else if (name.equalsIgnoreCase("attribute7")) {
			return attribute7;
		} else if (name.equalsIgnoreCase("attribute6")) {
			return attribute6;
		} else if (name.equalsIgnoreCase("attribute5")) {
			return attribute5;
		} else if (name.equalsIgnoreCase("attribute4")) {
			return attribute4;
		} else if (name.equalsIgnoreCase("attribute3")) {
			return attribute3;
		} else if (name.equalsIgnoreCase("attribute2")) {
			return attribute2;
		} else if (name.equalsIgnoreCase("duration")) {
			return duration;
		} else if (name.equalsIgnoreCase("sourceId")) {
			return sourceId;
		} else if (name.equalsIgnoreCase("sourceCode")) {
			return sourceCode;
		} else if (name.equalsIgnoreCase("meetingTags")) {
			return meetingTags;
		} else if (name.equalsIgnoreCase("creationType")) {
			return creationType;
		} else if (name.equalsIgnoreCase("lastUpdatedBy")) {
			return lastUpdatedBy;
		} else if (name.equalsIgnoreCase("createdBy")) {
			return createdBy;
		} else if (name.equalsIgnoreCase("lastUpdateDate")) {
			return lastUpdateDate;
		} else if (name.equalsIgnoreCase("creationDate")) {
			return creationDate;
		} else if (name.equalsIgnoreCase("meetingStatus")) {
			return meetingStatus;
		} else if (name.equalsIgnoreCase("endDate")) {
			return endDate;
		} else if (name.equalsIgnoreCase("beginDate")) {
			return beginDate;
		} else if (name.equalsIgnoreCase("meetingOwner")) {
			return meetingOwner;
		} else if (name.equalsIgnoreCase("meetingRemark")) {
			return meetingRemark;
		} else if (name.equalsIgnoreCase("meetingSubject")) {
			return meetingSubject;
		} else if (name.equalsIgnoreCase("meetingId")) {
			return meetingId;
		} else if (name.equalsIgnoreCase("sourceMeetingPwd")) {
			return sourceMeetingPwd;
		} else if (name.equalsIgnoreCase("sourceMeetingId")) {
			return sourceMeetingId;
		} else if (name.equalsIgnoreCase("ownerName")) {
			return ownerName;
		} else if (name.equalsIgnoreCase("meetingCount")) {
			return meetingCount;
		} else if (name.equalsIgnoreCase("roomId")) {
			return roomId;
		} else if (name.equalsIgnoreCase("meetingAddress")) {
			return meetingAddress;
		} else if (name.equalsIgnoreCase("memo")) {
			return memo;
		} else {
			// Unknown names, and groupId or groupName, fall through to null, which the caller
			// cannot tell apart from a null String or Date field.
			return null;
		}
	}

	/**
	 * Every if runs in turn without else, but at most one name can match, so each call sets at
	 * most one field. A name that matches nothing leaves the object unchanged without error.
	 */
	@Override
	public void setValue(String name, Object value) {
		if (name.equalsIgnoreCase("attribute10")) {
			this.attribute10 = (String) value;
		}
		if (name.equalsIgnoreCase("attribute9")) {
			this.attribute9 = (String) value;
		}
		if (name.equalsIgnoreCase("attribute8")) {
			this.attribute8 = (String) value;
		}
		if (name.equalsIgnoreCase("attribute7")) {
			this.attribute7 = (String) value;
		}
		if (name.equalsIgnoreCase("attribute6")) {
			this.attribute6 = (String) value;
		}
		if (name.equalsIgnoreCase("attribute5")) {
			this.attribute5 = (String) value;
		}
		if (name.equalsIgnoreCase("attribute4")) {
			this.attribute4 = (String) value;
		}
		if (name.equalsIgnoreCase("attribute3")) {
			this.attribute3 = (String) value;
		}
		if (name.equalsIgnoreCase("attribute2")) {
			this.attribute2 = (String) value;
		}
		if (name.equalsIgnoreCase("duration")) {
			// Long fields are cast to Long before unboxing: setValue("duration", 90) throws
			// ClassCastException because 90 boxes to Integer, and a null value throws
			// NullPointerException; pass 90L instead.
			this.duration = (Long) value;
		}
		if (name.equalsIgnoreCase("sourceId")) {
			this.sourceId = (String) value;
		}
		if (name.equalsIgnoreCase("sourceCode")) {
			this.sourceCode = (String) value;
		}
		if (name.equalsIgnoreCase("meetingTags")) {
			this.meetingTags = (String) value;
		}
		if (name.equalsIgnoreCase("creationType")) {
			this.creationType = (String) value;
		}
		if (name.equalsIgnoreCase("lastUpdatedBy")) {
			this.lastUpdatedBy = (Long) value;
		}
		if (name.equalsIgnoreCase("createdBy")) {
			this.createdBy = (Long) value;
		}
		if (name.equalsIgnoreCase("lastUpdateDate")) {
			// Date fields accept null, which clears them, but any non-Date object throws
			// ClassCastException.
			this.lastUpdateDate = (java.util.Date) value;
		}
		if (name.equalsIgnoreCase("creationDate")) {
			this.creationDate = (java.util.Date) value;
		}
		if (name.equalsIgnoreCase("meetingStatus")) {
			this.meetingStatus = (String) value;
		}
		if (name.equalsIgnoreCase("endDate")) {
			this.endDate = (Long) value;
		}
		if (name.equalsIgnoreCase("beginDate")) {
			this.beginDate = (Long) value;
		}
		if (name.equalsIgnoreCase("meetingOwner")) {
			this.meetingOwner = (Long) value;
		}
		if (name.equalsIgnoreCase("meetingRemark")) {
			this.meetingRemark = (String) value;
		}
		if (name.equalsIgnoreCase("meetingSubject")) {
			this.meetingSubject = (String) value;
		}
		if (name.equalsIgnoreCase("meetingId")) {
			// Setting meetingId here changes the primary key on the object, so a later ORMLite
			// update by id targets the row with the new key rather than the one it was loaded
			// from.
			this.meetingId = (Long) value;
		}
		if (name.equalsIgnoreCase("sourceMeetingPwd")) {
			this.sourceMeetingPwd = (String) value;
		}
		if (name.equalsIgnoreCase("sourceMeetingId")) {
			this.sourceMeetingId = (String) value;
		}
		if (name.equalsIgnoreCase("ownerName")) {
			this.ownerName = (String) value;
		}
		if (name.equalsIgnoreCase("meetingCount")) {
			this.meetingCount = (Long) value;
		}
		if (name.equalsIgnoreCase("roomId")) {
			this.roomId = (Long) value;
		}
		if (name.equalsIgnoreCase("meetingAddress")) {
			this.meetingAddress = (String) value;
		}
		if (name.equalsIgnoreCase("memo")) {
			this.memo = (String) value;
		}
	}

}
