/*
 * Holds a department id and name; its name-based accessors are empty, so the fields are read and
 * written directly.
 */
package com.dorlaria.bean;

import com.dorlaria.beans.IWPTBean;

public class powersExtBean  implements IWPTBean{
	public String deptId;
	public String deptName;
	@Override
	public Object getValue(String attrname) {
		return null;
	}
	@Override
	public void setValue(String attrname, Object value) {
		
	}
}
