/*
 * Plain record with public fields plus name-based access through getValue and setValue, for code
 * that reads or fills beans by attribute name. Names match case-insensitively. getValue returns
 * null for an unknown name, and setValue ignores it.
 */
package com.dorlaria.plugin.beans.gen;

import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 发出的红包记录
 */
public class MpLuckyMoney implements IWPTBean {
	public String moneyType;
	public double totalAmount;
	public long totalCount;
	public Date creationDate;
	public Date completeDate;

	public MpLuckyMoney() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("moneyType")) return this.moneyType;
		// Primitive fields come back boxed; e.g. totalAmount comes back as a Double.
		if (attrname.equalsIgnoreCase("totalAmount")) return this.totalAmount;
		if (attrname.equalsIgnoreCase("totalCount")) return this.totalCount;
		if (attrname.equalsIgnoreCase("creationDate")) return this.creationDate;
		if (attrname.equalsIgnoreCase("completeDate")) return this.completeDate;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// A null value resets numeric fields to 0 and text to null. Numbers accept any Number
		// subtype, and dates must already be Date objects, or the cast throws ClassCastException.
		if (attrname.equalsIgnoreCase("moneyType")) this.moneyType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("totalAmount")) this.totalAmount = value == null ? 0 : ((Number) value).doubleValue();
		else if (attrname.equalsIgnoreCase("totalCount")) this.totalCount = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("creationDate")) this.creationDate = (Date) value;
		else if (attrname.equalsIgnoreCase("completeDate")) this.completeDate = (Date) value;
	}
}
