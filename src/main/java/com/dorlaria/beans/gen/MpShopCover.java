/*
 * Maps one MP_SHOP_COVER row describing a cover entry: its type, sequence number, image and title,
 * and a link given by address, app id and link type. ORMLite fills the public fields by column.
 * getValue and setValue expose the same eight fields by a case-insensitive name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_SHOP_COVER 表的实体
 */
@DatabaseTable(tableName = "MP_SHOP_COVER")
public class MpShopCover implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "COVER_ID")
	public long coverId;
	@DatabaseField(columnName = "COVER_TYPE")
	public String coverType;
	/**
	 * seqNo is a long, so an absent value reads 0; the class itself does no ordering.
	 */
	@DatabaseField(columnName = "SEQ_NO")
	public long seqNo;
	@DatabaseField(columnName = "COVER_IMAGE")
	public String coverImage;
	@DatabaseField(columnName = "COVER_TITLE")
	public String coverTitle;
	/**
	 * linkAddress, linkAppId and linkType are separate columns; nothing here checks that they
	 * agree with one another.
	 */
	@DatabaseField(columnName = "LINK_ADDRESS")
	public String linkAddress;
	@DatabaseField(columnName = "LINK_APP_ID")
	public long linkAppId;
	@DatabaseField(columnName = "LINK_TYPE")
	public String linkType;

	public MpShopCover() {
	}

	/**
	 * Returns coverId, seqNo and linkAppId boxed as Long, never null; an unknown name gives null.
	 */
	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("coverId")) return this.coverId;
		if (attrname.equalsIgnoreCase("coverType")) return this.coverType;
		if (attrname.equalsIgnoreCase("seqNo")) return this.seqNo;
		if (attrname.equalsIgnoreCase("coverImage")) return this.coverImage;
		if (attrname.equalsIgnoreCase("coverTitle")) return this.coverTitle;
		if (attrname.equalsIgnoreCase("linkAddress")) return this.linkAddress;
		if (attrname.equalsIgnoreCase("linkAppId")) return this.linkAppId;
		if (attrname.equalsIgnoreCase("linkType")) return this.linkType;
		return null;
	}

	/**
	 * Long fields need a Number: a String "3" throws ClassCastException instead of being parsed.
	 * String fields accept any object through toString.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		if (attrname.equalsIgnoreCase("coverId")) this.coverId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("coverType")) this.coverType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("seqNo")) this.seqNo = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("coverImage")) this.coverImage = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("coverTitle")) this.coverTitle = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("linkAddress")) this.linkAddress = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("linkAppId")) this.linkAppId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("linkType")) this.linkType = value == null ? null : value.toString();
	}
}
