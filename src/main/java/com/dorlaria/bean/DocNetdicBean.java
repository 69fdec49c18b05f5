/*
 * Plain holder of public fields, all text except the isChecked flag. Its IWPTBean methods do
 * nothing: getValue returns null for any key and setValue ignores writes, so callers must use the
 * fields directly.
 */
package com.dorlaria.bean;

import com.dorlaria.beans.IWPTBean;

public class DocNetdicBean implements IWPTBean {
    public String fId;

    public String fileHtmlPath;

    public String fName;

    public String fType;

    public String lastUpd;

    public String fileSize;

    public String filePath;

    public String folderUser;

    public boolean isChecked;

    public String logo;

    public String type;

    @Override
    public Object getValue(String s) {
        return null;
    }

    @Override
    public void setValue(String s, Object o) {

    }
}
