/*
 * In-memory holder pairing an MpAppHisV with a title, a type number and an add flag; its key
 * accessors do nothing.
 */
package com.dorlaria.beans.gen;

import com.dorlaria.beans.IWPTBean;

public class MpTagAppHisV implements IWPTBean{
	public MpAppHisV	mpAppHisV;
	public boolean	isAdd	= false;
	public String	title;
	public int		type;

	@Override
	public Object getValue(String key) {
		return null;
	}

	@Override
	public void setValue(String key, Object value) {
	}

}
