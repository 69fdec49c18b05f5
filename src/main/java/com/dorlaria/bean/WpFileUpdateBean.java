/*
 * Carries a long fileId plus text for name, updater and update time. getValue gives null for every
 * key, and setValue discards its input.
 */
package com.dorlaria.bean;

import com.dorlaria.beans.IWPTBean;

public class WpFileUpdateBean implements IWPTBean {
    public long fileId;
    public String fileName;
    public String lastUpdBy;
    public String lastUpd;

    @Override
    public Object getValue(String s) {
        return null;
    }

    @Override
    public void setValue(String s, Object o) {

    }
}
