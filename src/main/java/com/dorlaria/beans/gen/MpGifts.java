/*
 * Holds one MP_GIFTS row keyed by GIFT_ID, with the price kept as an int and the name, thumbnail
 * and GIF link as strings. Each column can be read and written by name through getValue and
 * setValue.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * MP_GIFTS 表的实体
 */
@DatabaseTable(tableName = "MP_GIFTS")
public class MpGifts implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "GIFT_ID")
	public long giftId;
	@DatabaseField(columnName = "GIFT_NAME")
	public String giftName;
	/**
	 * An int column, unlike the long id, so getValue boxes it as an Integer rather than a Long.
	 */
	@DatabaseField(columnName = "GIFT_PRICE")
	public int giftPrice;
	@DatabaseField(columnName = "GIFT_THUMBNAIL")
	public String giftThumbnail;
	@DatabaseField(columnName = "GIF_URL")
	public String gifUrl;

	public MpGifts() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("giftId")) return this.giftId;
		if (attrname.equalsIgnoreCase("giftName")) return this.giftName;
		if (attrname.equalsIgnoreCase("giftPrice")) return this.giftPrice;
		if (attrname.equalsIgnoreCase("giftThumbnail")) return this.giftThumbnail;
		if (attrname.equalsIgnoreCase("gifUrl")) return this.gifUrl;
		return null;
	}

	/**
	 * Numbers pass through longValue or intValue, and null gives 0 for numbers or null for
	 * strings. For giftPrice, a Long of 4294967297 narrows to 1, because intValue keeps only the
	 * low 32 bits.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		if (attrname.equalsIgnoreCase("giftId")) this.giftId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("giftName")) this.giftName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("giftPrice")) this.giftPrice = value == null ? 0 : ((Number) value).intValue();
		else if (attrname.equalsIgnoreCase("giftThumbnail")) this.giftThumbnail = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("gifUrl")) this.gifUrl = value == null ? null : value.toString();
	}
}
