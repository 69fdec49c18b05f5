/*
 * Holds three public text fields. Keyed access through IWPTBean does nothing: getValue always
 * returns null and setValue is a no-op.
 */
package com.dorlaria.bean;

import com.dorlaria.beans.IWPTBean;

public class PowerPersonBean implements IWPTBean {
    public String  avatar;
    public String  userId;
    public String  userName;

    @Override
    public Object getValue(String s) {
        return null;
    }

    @Override
    public void setValue(String s, Object o) {

    }
}
