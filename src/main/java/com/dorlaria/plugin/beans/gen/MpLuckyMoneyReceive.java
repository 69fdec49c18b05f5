/*
 * Record of one received amount with sender, receiver, amount and time. It is exposed both as
 * public fields and through case-insensitive name lookup in getValue and setValue; unknown names
 * read as null and are ignored on write.
 */
package com.dorlaria.plugin.beans.gen;

import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 收到的红包记录；红包详情里的一行（userName 为领取人）
 */
public class MpLuckyMoneyReceive implements IWPTBean {
	public String fromUserName;
	public String userName;
	public double receiveAmount;
	public Date receiveDate;

	public MpLuckyMoneyReceive() {
	}

	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("fromUserName")) return this.fromUserName;
		if (attrname.equalsIgnoreCase("userName")) return this.userName;
		// receiveAmount is returned boxed as a Double.
		if (attrname.equalsIgnoreCase("receiveAmount")) return this.receiveAmount;
		if (attrname.equalsIgnoreCase("receiveDate")) return this.receiveDate;
		return null;
	}

	@Override
	public void setValue(String attrname, Object value) {
		// Null sets text to null and the amount to 0. A non-Number amount or a non-Date
		// receiveDate throws ClassCastException.
		if (attrname.equalsIgnoreCase("fromUserName")) this.fromUserName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("userName")) this.userName = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("receiveAmount")) this.receiveAmount = value == null ? 0 : ((Number) value).doubleValue();
		else if (attrname.equalsIgnoreCase("receiveDate")) this.receiveDate = (Date) value;
	}
}
