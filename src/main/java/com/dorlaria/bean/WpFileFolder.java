/*
 * ORMLite entity for WP_FILE_FOLDER with ten mapped fields: status and type text, numeric ids, and
 * creation and update timestamps. getValue and setValue reach them by the Java field name, with
 * case ignored, not by the column name.
 */
package com.dorlaria.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName = "WP_FILE_FOLDER")
public class WpFileFolder implements IWPTBean {

    @DatabaseField(columnName = "FOLDER_STATUS")
    public String  folderStatus;

    @DatabaseField(columnName = "LAST_UPD_BY")
    public long  lastUpdBy;

    @DatabaseField(columnName = "LAST_UPD")
    public Date  lastUpd;

    @DatabaseField(columnName = "CREATED_BY")
    public long  createdBy;

    @DatabaseField(columnName = "CREATED_DATE")
    public Date  createdDate;

    @DatabaseField(columnName = "FOLDER_USER")
    public long  folderUser;

    @DatabaseField(columnName = "FOLDER_TYPE")
    public String  folderType;

    /**
     * The key for this field is "prentFolderId" spelled exactly so, in any case.
     */
    @DatabaseField(columnName = "PRENT_FOLDER_ID")
    public long  prentFolderId;

    @DatabaseField(columnName = "FOLDER_NAME")
    public String  folderName;

    @DatabaseField(columnName = "FOLDER_ID", canBeNull = false)
    public long  folderId;

    @Override
    public Object getValue(String s) {
        // Column names do not work as keys: getValue("FOLDER_ID") returns null because the
        // underscore keeps it from matching "folderId".
        if(s.equalsIgnoreCase("folderStatus")) return folderStatus;
        if(s.equalsIgnoreCase("lastUpdBy")) return lastUpdBy;
        if(s.equalsIgnoreCase("lastUpd")) return lastUpd;
        if(s.equalsIgnoreCase("createdBy")) return createdBy;
        if(s.equalsIgnoreCase("createdDate")) return createdDate;
        if(s.equalsIgnoreCase("folderUser")) return folderUser;
        if(s.equalsIgnoreCase("folderType")) return folderType;
        if(s.equalsIgnoreCase("prentFolderId")) return prentFolderId;
        if(s.equalsIgnoreCase("folderName")) return folderName;
        if(s.equalsIgnoreCase("folderId")) return folderId;

        return null;
    }

    @Override
    public void setValue(String s, Object o) {
        // Text and Date fields accept null through their casts, but the long fields need a
        // non-null Long, so setValue("folderUser", null) throws NullPointerException.
        if(s.equalsIgnoreCase("folderStatus")) folderStatus = (String)o;
        if(s.equalsIgnoreCase("lastUpdBy")) lastUpdBy = (long)o;
        if(s.equalsIgnoreCase("lastUpd")) lastUpd = (Date)o;
        if(s.equalsIgnoreCase("createdBy")) createdBy = (long)o;
        if(s.equalsIgnoreCase("createdDate")) createdDate = (Date)o;
        if(s.equalsIgnoreCase("folderUser")) folderUser = (long)o;
        if(s.equalsIgnoreCase("folderType")) folderType = (String)o;
        if(s.equalsIgnoreCase("prentFolderId")) prentFolderId = (long)o;
        if(s.equalsIgnoreCase("folderName")) folderName = (String)o;
        // Every comparison runs even after a match, so one call always makes ten string tests
        // whatever the key.
        if(s.equalsIgnoreCase("folderId")) folderId = (long)o;
    }

}
