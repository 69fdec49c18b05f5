/*
 * Maps WP_FILE_DELETE_LOG rows through ORMLite. getValue and setValue read and write the same five
 * fields by name, ignoring case.
 */
package com.dorlaria.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName = "WP_FILE_DELETE_LOG")
public class WpFileDeleteLog implements IWPTBean {

    @DatabaseField(columnName = "CREATED_BY")
    public long  createdBy;

    @DatabaseField(columnName = "CREATED_DATE")
    public Date  createdDate;

    @DatabaseField(columnName = "FILE_TYPE")
    public String  fileType;

    @DatabaseField(columnName = "FILE_ID")
    public long  fileId;

    /**
     * canBeNull = false makes ORMLite declare this column NOT NULL when it creates the table.
     */
    @DatabaseField(columnName = "DELETE_ID", canBeNull = false)
    public long  deleteId;

    @Override
    public Object getValue(String s) {
        if(s.equalsIgnoreCase("createdBy")) return createdBy;
        // Returns the stored Date object itself, not a copy, so a caller that changes it also
        // changes this bean.
        if(s.equalsIgnoreCase("createdDate")) return createdDate;
        if(s.equalsIgnoreCase("fileType")) return fileType;
        if(s.equalsIgnoreCase("fileId")) return fileId;
        if(s.equalsIgnoreCase("deleteId")) return deleteId;

        return null;
    }

    @Override
    public void setValue(String s, Object o) {
        // Each long field needs a Long: setValue("fileId", 3L) works, while a bare 3 is an Integer
        // and fails the cast.
        if(s.equalsIgnoreCase("createdBy")) createdBy = (long)o;
        if(s.equalsIgnoreCase("createdDate")) createdDate = (Date)o;
        if(s.equalsIgnoreCase("fileType")) fileType = (String)o;
        if(s.equalsIgnoreCase("fileId")) fileId = (long)o;
        if(s.equalsIgnoreCase("deleteId")) deleteId = (long)o;
    }

}
