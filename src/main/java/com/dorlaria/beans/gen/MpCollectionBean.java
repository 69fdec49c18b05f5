/*
 * Holds one MP_COLLECTION_BEAN row mapped by ORMLite, whose COLLECTION_ID the database generates.
 * getValue and setValue give access to all twelve fields by case-insensitive attribute name. Longs
 * are boxed to Long on read, the two dates are passed as Date objects, and strings are stored via
 * toString.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MP_COLLECTION_BEAN 表的实体
 */
@DatabaseTable(tableName = "MP_COLLECTION_BEAN")
public class MpCollectionBean implements IWPTBean {
	/**
	 * generatedId makes ORMLite leave this column out on insert and write the database's new key
	 * back into the field after create, so a value set beforehand is not used as the key.
	 */
	@DatabaseField(generatedId = true, canBeNull = false, columnName = "COLLECTION_ID")
	public long collectionId;
	@DatabaseField(columnName = "CREATED_BY")
	public long createdBy;
	/**
	 * creationDate and fromCreationDate are separate values. setValue casts each to Date, so a
	 * null clears it and a String throws ClassCastException.
	 */
	@DatabaseField(columnName = "CREATION_DATE")
	public Date creationDate;
	@DatabaseField(columnName = "FROM_AVATAR")
	public String fromAvatar;
	@DatabaseField(columnName = "FROM_CREATION_DATE")
	public Date fromCreationDate;
	@DatabaseField(columnName = "FROM_ID")
	public long fromId;
	@DatabaseField(columnName = "FROM_NAME")
	public String fromName;
	@DatabaseField(columnName = "FROM_STATUS")
	public String fromStatus;
	@DatabaseField(columnName = "ITEM_TYPE")
	public String itemType;
	@DatabaseField(columnName = "LOCAL_PATH")
	public String localPath;
	@DatabaseField(columnName = "MESSAGE_CONTENT")
	public String messageContent;
	@DatabaseField(columnName = "SOURCE_ID")
	public long sourceId;

	public MpCollectionBean() {
	}

	/**
	 * Unmatched names return null, the same result as a null string or date field, while the long
	 * fields never read as null.
	 */
	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("collectionId")) return this.collectionId;
		if (attrname.equalsIgnoreCase("createdBy")) return this.createdBy;
		if (attrname.equalsIgnoreCase("creationDate")) return this.creationDate;
		if (attrname.equalsIgnoreCase("fromAvatar")) return this.fromAvatar;
		if (attrname.equalsIgnoreCase("fromCreationDate")) return this.fromCreationDate;
		if (attrname.equalsIgnoreCase("fromId")) return this.fromId;
		if (attrname.equalsIgnoreCase("fromName")) return this.fromName;
		if (attrname.equalsIgnoreCase("fromStatus")) return this.fromStatus;
		if (attrname.equalsIgnoreCase("itemType")) return this.itemType;
		if (attrname.equalsIgnoreCase("localPath")) return this.localPath;
		if (attrname.equalsIgnoreCase("messageContent")) return this.messageContent;
		if (attrname.equalsIgnoreCase("sourceId")) return this.sourceId;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// The longs (collectionId, createdBy, fromId, sourceId) take longValue with null as 0, so
		// a Double 7.9 becomes 7. Names matching none of the twelve fields are ignored without
		// error.
		if (attrname.equalsIgnoreCase("collectionId")) this.collectionId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("createdBy")) this.createdBy = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("creationDate")) this.creationDate = (Date) value;
		else if (attrname.equalsIgnoreCase("fromAvatar")) this.fromAvatar = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fromCreationDate")) this.fromCreationDate = (Date) value;
		else if (attrname.equalsIgnoreCase("fromId")) this.fromId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("fromName")) this.fromName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("fromStatus")) this.fromStatus = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("itemType")) this.itemType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("localPath")) this.localPath = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("messageContent")) this.messageContent = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("sourceId")) this.sourceId = value == null ? 0 : ((Number) value).longValue();
	}
}
