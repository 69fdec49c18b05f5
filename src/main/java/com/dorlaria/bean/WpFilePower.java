/*
 * Maps WP_FILE_POWER through ORMLite. Each row holds a userId, a fileId with its fileType, and a
 * powerType, plus who created and last updated the row and when. The IWPTBean pair reads and
 * writes these nine fields by name, matched without case.
 */
package com.dorlaria.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName = "WP_FILE_POWER")
public class WpFilePower implements IWPTBean {

    @DatabaseField(columnName = "LAST_UPD_BY")
    public long  lastUpdBy;

    @DatabaseField(columnName = "LAST_UPD")
    public Date  lastUpd;

    @DatabaseField(columnName = "CREATED_BY")
    public long  createdBy;

    @DatabaseField(columnName = "CREATED_DATE")
    public Date  createdDate;

    @DatabaseField(columnName = "POWER_TYPE")
    public String  powerType;

    @DatabaseField(columnName = "USER_ID")
    public long  userId;

    @DatabaseField(columnName = "FILE_ID")
    public long  fileId;

    @DatabaseField(columnName = "FILE_TYPE")
    public String  fileType;

    /**
     * powerId is the only column here declared NOT NULL when ORMLite creates the table. As a
     * primitive long it is 0 until set.
     */
    @DatabaseField(columnName = "POWER_ID", canBeNull = false)
    public long  powerId;

    @Override
    public Object getValue(String s) {
        // An empty or unknown key returns null, while a null key throws NullPointerException on
        // the first test.
        if(s.equalsIgnoreCase("lastUpdBy")) return lastUpdBy;
        if(s.equalsIgnoreCase("lastUpd")) return lastUpd;
        if(s.equalsIgnoreCase("createdBy")) return createdBy;
        if(s.equalsIgnoreCase("createdDate")) return createdDate;
        if(s.equalsIgnoreCase("powerType")) return powerType;
        if(s.equalsIgnoreCase("userId")) return userId;
        if(s.equalsIgnoreCase("fileId")) return fileId;
        if(s.equalsIgnoreCase("fileType")) return fileType;
        if(s.equalsIgnoreCase("powerId")) return powerId;

        return null;
    }

    @Override
    public void setValue(String s, Object o) {
        // A Date goes in unchanged, but each long field needs a Long: setValue("powerId", 12L)
        // stores 12, while an Integer 12 throws ClassCastException.
        if(s.equalsIgnoreCase("lastUpdBy")) lastUpdBy = (long)o;
        if(s.equalsIgnoreCase("lastUpd")) lastUpd = (Date)o;
        if(s.equalsIgnoreCase("createdBy")) createdBy = (long)o;
        if(s.equalsIgnoreCase("createdDate")) createdDate = (Date)o;
        if(s.equalsIgnoreCase("powerType")) powerType = (String)o;
        if(s.equalsIgnoreCase("userId")) userId = (long)o;
        if(s.equalsIgnoreCase("fileId")) fileId = (long)o;
        if(s.equalsIgnoreCase("fileType")) fileType = (String)o;
        if(s.equalsIgnoreCase("powerId")) powerId = (long)o;
    }

}
