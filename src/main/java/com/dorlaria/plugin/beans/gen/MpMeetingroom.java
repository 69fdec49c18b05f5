/*
 * Maps one row of the MP_MEETINGROOM table through ORMLite, keyed by roomId, with creation and
 * update audit columns, five free attribute columns and location data. getValue and setValue
 * expose the seventeen persisted fields by Java field name, compared case-insensitively, for code
 * that handles beans generically. The fields parentId, isLeaf and maxParticipant live only on the
 * object: ORMLite skips them and the name-based methods do not list them, so only direct field
 * access reads or writes them.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

@DatabaseTable(tableName = "MP_MEETINGROOM")
public class MpMeetingroom implements IWPTBean {
    @DatabaseField(columnName = "ORG_ID")
    public long orgId;
    @DatabaseField(columnName = "LAST_UPDATED_BY")
    public long lastUpdatedBy;
    @DatabaseField(columnName = "CREATED_BY")
    public long createdBy;
    @DatabaseField(columnName = "LAST_UPDATE_DATE")
    public java.util.Date lastUpdateDate;
    @DatabaseField(columnName = "CREATION_DATE")
    public java.util.Date creationDate;
    @DatabaseField(columnName = "ATTRIBUTE5")
    public String attribute5;
    @DatabaseField(columnName = "ATTRIBUTE4")
    public String attribute4;
    @DatabaseField(columnName = "ATTRIBUTE3")
    public String attribute3;
    @DatabaseField(columnName = "ATTRIBUTE2")
    public String attribute2;
    @DatabaseField(columnName = "ATTRIBUTE1")
    public String attribute1;
    @DatabaseField(columnName = "ROOM_STATUS")
    public String roomStatus;
    /**
     * Not annotated, so this value is never written to or read from the table; it stays 0 on
     * instances that ORMLite loads.
     */
    public long parentId;
    public String isLeaf;
    @DatabaseField(columnName = "ROOM_DESC")
    public String roomDesc;
    public long maxParticipant;
    /**
     * Latitude and longitude are kept as strings, so code doing distance or map math must parse
     * them and handle null or non-numeric text.
     */
    @DatabaseField(columnName = "ROOM_LATITUDE")
    public String roomLatitude;
    @DatabaseField(columnName = "ROOM_LONGITUDE")
    public String roomLongitude;
    @DatabaseField(columnName = "ROOM_ADDRESS_LABEL")
    public String roomAddressLabel;
    @DatabaseField(columnName = "ROOM_NAME")
    public String roomName;
    /**
     * ORMLite uses roomId as the primary key for lookups, updates and deletes; a room left at the
     * default 0 is stored under key 0.
     */
    @DatabaseField(canBeNull = false, columnName = "ROOM_ID", id = true)
    public long roomId;

    /**
     * No-argument constructor that ORMLite calls before copying column values into the fields.
     */
    public MpMeetingroom() {

    }

	/**
	 * Returns the field whose name matches, ignoring case, with long fields autoboxed to Long;
	 * unmapped fields such as parentId and any unknown name give null.
	 */
	@Override
	public Object getValue(String name) {
		if (name.equalsIgnoreCase("orgId")) {
			return orgId;
		} else if (name.equalsIgnoreCase("lastUpdatedBy")) {
			return lastUpdatedBy;
		} else if (name.equalsIgnoreCase("createdBy")) {
			return createdBy;
		} else if (name.equalsIgnoreCase("lastUpdateDate")) {
			return lastUpdateDate;
		} else if (name.equalsIgnoreCase("creationDate")) {
			return creationDate;
		} else if (name.equalsIgnoreCase("attribute5")) {
			return attribute5;
		} else if (name.equalsIgnoreCase("attribute4")) {
			return attribute4;
		} else if (name.equalsIgnoreCase("attribute3")) {
			return attribute3;
		} else if (name.equalsIgnoreCase("attribute2")) {
			return attribute2;
		} else if (name.equalsIgnoreCase("attribute1")) {
			return attribute1;
		} else if (name.equalsIgnoreCase("roomStatus")) {
			return roomStatus;
		} else if (name.equalsIgnoreCase("roomDesc")) {
			return roomDesc;
		} else if (name.equalsIgnoreCase("roomLatitude")) {
			return roomLatitude;
		} else if (name.equalsIgnoreCase("roomLongitude")) {
			return roomLongitude;
		} else if (name.equalsIgnoreCase("roomAddressLabel")) {
			return roomAddressLabel;
		} else if (name.equalsIgnoreCase("roomName")) {
			return roomName;
		} else if (name.equalsIgnoreCase("roomId")) {
			return roomId;
		} else {
			return null;
		}
	}

	/**
	 * Assigns the value to the named field, ignoring case; a non-matching name leaves the object
	 * unchanged. Long fields need a Long argument: an Integer throws ClassCastException and null
	 * throws NullPointerException when unboxed.
	 */
	@Override
	public void setValue(String name, Object value) {
		if (name.equalsIgnoreCase("orgId")) {
			this.orgId = (Long) value;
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
		if (name.equalsIgnoreCase("attribute1")) {
			this.attribute1 = (String) value;
		}
		if (name.equalsIgnoreCase("roomStatus")) {
			this.roomStatus = (String) value;
		}
		if (name.equalsIgnoreCase("roomDesc")) {
			this.roomDesc = (String) value;
		}
		if (name.equalsIgnoreCase("roomLatitude")) {
			this.roomLatitude = (String) value;
		}
		if (name.equalsIgnoreCase("roomLongitude")) {
			this.roomLongitude = (String) value;
		}
		if (name.equalsIgnoreCase("roomAddressLabel")) {
			this.roomAddressLabel = (String) value;
		}
		if (name.equalsIgnoreCase("roomName")) {
			this.roomName = (String) value;
		}
		if (name.equalsIgnoreCase("roomId")) {
			this.roomId = (Long) value;
		}
	}
}
