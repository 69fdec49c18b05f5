/*
 * Holds two text fields and two int codes. Its IWPTBean lookup returns null, and setValue stores
 * nothing.
 */
package com.dorlaria.bean;

import com.dorlaria.beans.IWPTBean;

public class DocNetdicTaskBean implements IWPTBean {
    public String fileTitle;
    public String uploadName;
    public int state;
    public int type;

    @Override
    public Object getValue(String s) {
        return null;
    }

    @Override
    public void setValue(String s, Object o) {

    }
}
