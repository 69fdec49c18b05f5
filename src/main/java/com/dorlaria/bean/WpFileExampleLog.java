/*
 * Binds WP_FILE_EXAMPLE_LOG rows to fields through ORMLite. The two IWPTBean methods expose those
 * six fields by name, compared without regard to case, so "EXAMPLEID" and "exampleId" reach the
 * same field.
 */
package com.dorlaria.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName = "WP_FILE_EXAMPLE_LOG")
public class WpFileExampleLog implements IWPTBean {

    @DatabaseField(columnName = "CREATED_BY")
    public long  createdBy;

    @DatabaseField(columnName = "CREATED_DATE")
    public Date  createdDate;

    @DatabaseField(columnName = "EXAMPLE_DESC")
    public String  exampleDesc;

    @DatabaseField(columnName = "EXAMPLE_STATUS")
    public String  exampleStatus;

    @DatabaseField(columnName = "FILE_ID")
    public long  fileId;

    /**
     * Only exampleId is marked non-null, which adds NOT NULL to this column in a table that
     * ORMLite creates.
     */
    @DatabaseField(columnName = "EXAMPLE_ID", canBeNull = false)
    public long  exampleId;

    @Override
    public Object getValue(String s) {
        if(s.equalsIgnoreCase("createdBy")) return createdBy;
        if(s.equalsIgnoreCase("createdDate")) return createdDate;
        if(s.equalsIgnoreCase("exampleDesc")) return exampleDesc;
        if(s.equalsIgnoreCase("exampleStatus")) return exampleStatus;
        if(s.equalsIgnoreCase("fileId")) return fileId;
        if(s.equalsIgnoreCase("exampleId")) return exampleId;

        // A name outside the six fields, such as "fileName", gives null. A String field that holds
        // null gives the same result, so null alone cannot tell the two cases apart.
        return null;
    }

    @Override
    public void setValue(String s, Object o) {
        if(s.equalsIgnoreCase("createdBy")) createdBy = (long)o;
        if(s.equalsIgnoreCase("createdDate")) createdDate = (Date)o;
        if(s.equalsIgnoreCase("exampleDesc")) exampleDesc = (String)o;
        if(s.equalsIgnoreCase("exampleStatus")) exampleStatus = (String)o;
        if(s.equalsIgnoreCase("fileId")) fileId = (long)o;
        if(s.equalsIgnoreCase("exampleId")) exampleId = (long)o;
    }

}
