/*
 * ORMLite row type for WP_FILE_SEND_LOG. It holds a fileId with fromId and toId, a sendType, a
 * status and created/updated fields. getValue and setValue give name-based access to its ten
 * fields, with case ignored, for code that handles beans through IWPTBean.
 */
package com.dorlaria.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName = "WP_FILE_SEND_LOG")
public class WpFileSendLog implements IWPTBean {

    @DatabaseField(columnName = "STATUS")
    public String  status;

    @DatabaseField(columnName = "LAST_UPD_BY")
    public long  lastUpdBy;

    @DatabaseField(columnName = "LAST_UPD")
    public Date  lastUpd;

    @DatabaseField(columnName = "CREATED_BY")
    public long  createdBy;

    @DatabaseField(columnName = "CREATED_DATE")
    public Date  createdDate;

    @DatabaseField(columnName = "FILE_ID")
    public long  fileId;

    @DatabaseField(columnName = "FROM_ID")
    public long  fromId;

    @DatabaseField(columnName = "TO_ID")
    public long  toId;

    @DatabaseField(columnName = "SEND_TYPE")
    public String  sendType;

    /**
     * sendId carries canBeNull = false, so a table created by ORMLite gets NOT NULL on SEND_ID.
     */
    @DatabaseField(columnName = "SEND_ID", canBeNull = false)
    public long  sendId;

    @Override
    public Object getValue(String s) {
        // Tests run top to bottom and stop at the first match. getValue("STATUS") returns status,
        // and getValue("toId") returns toId boxed, for example Long 5.
        if(s.equalsIgnoreCase("status")) return status;
        if(s.equalsIgnoreCase("lastUpdBy")) return lastUpdBy;
        if(s.equalsIgnoreCase("lastUpd")) return lastUpd;
        if(s.equalsIgnoreCase("createdBy")) return createdBy;
        if(s.equalsIgnoreCase("createdDate")) return createdDate;
        if(s.equalsIgnoreCase("fileId")) return fileId;
        if(s.equalsIgnoreCase("fromId")) return fromId;
        if(s.equalsIgnoreCase("toId")) return toId;
        if(s.equalsIgnoreCase("sendType")) return sendType;
        if(s.equalsIgnoreCase("sendId")) return sendId;

        return null;
    }

    @Override
    public void setValue(String s, Object o) {
        // Every test runs even after a match, but a cast happens only on the matching line. So
        // setValue("status", 1) throws ClassCastException, while setValue("unknown", 1) does
        // nothing.
        if(s.equalsIgnoreCase("status")) status = (String)o;
        if(s.equalsIgnoreCase("lastUpdBy")) lastUpdBy = (long)o;
        if(s.equalsIgnoreCase("lastUpd")) lastUpd = (Date)o;
        if(s.equalsIgnoreCase("createdBy")) createdBy = (long)o;
        if(s.equalsIgnoreCase("createdDate")) createdDate = (Date)o;
        if(s.equalsIgnoreCase("fileId")) fileId = (long)o;
        if(s.equalsIgnoreCase("fromId")) fromId = (long)o;
        if(s.equalsIgnoreCase("toId")) toId = (long)o;
        if(s.equalsIgnoreCase("sendType")) sendType = (String)o;
        if(s.equalsIgnoreCase("sendId")) sendId = (long)o;
    }

}
