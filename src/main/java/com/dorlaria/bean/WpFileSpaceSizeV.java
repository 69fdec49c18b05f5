/*
 * Maps WP_FILE_SPACE_SIZE_V through ORMLite. It pairs an employee's id, number and name with a
 * userId and space data: spaceId, spaceType, userSpace text and a numeric spaceSize. getValue and
 * setValue reach the eight fields by name, ignoring case.
 */
package com.dorlaria.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

@DatabaseTable(tableName = "WP_FILE_SPACE_SIZE_V")
public class WpFileSpaceSizeV implements IWPTBean {

    @DatabaseField(columnName = "USER_SPACE")
    public String  userSpace;

    @DatabaseField(columnName = "SPACE_TYPE")
    public String  spaceType;

    /**
     * spaceSize reads back boxed, so getValue("spaceSize") gives Long 2048 when the field holds
     * 2048.
     */
    @DatabaseField(columnName = "SPACE_SIZE")
    public long  spaceSize;

    @DatabaseField(columnName = "SPACE_ID")
    public long  spaceId;

    @DatabaseField(columnName = "USER_ID")
    public long  userId;

    @DatabaseField(columnName = "EMPLOYEE_NAME")
    public String  employeeName;

    @DatabaseField(columnName = "EMPLOYEE_NO")
    public String  employeeNo;

    /**
     * Only employeeId is declared non-null for table creation, though as a primitive long it can
     * never hold null in Java anyway.
     */
    @DatabaseField(columnName = "EMPLOYEE_ID", canBeNull = false)
    public long  employeeId;

    @Override
    public Object getValue(String s) {
        if(s.equalsIgnoreCase("userSpace")) return userSpace;
        if(s.equalsIgnoreCase("spaceType")) return spaceType;
        if(s.equalsIgnoreCase("spaceSize")) return spaceSize;
        if(s.equalsIgnoreCase("spaceId")) return spaceId;
        if(s.equalsIgnoreCase("userId")) return userId;
        if(s.equalsIgnoreCase("employeeName")) return employeeName;
        if(s.equalsIgnoreCase("employeeNo")) return employeeNo;
        if(s.equalsIgnoreCase("employeeId")) return employeeId;

        return null;
    }

    @Override
    public void setValue(String s, Object o) {
        // userSpace is text while spaceSize is a long, so a number passed for userSpace throws
        // ClassCastException, and text passed for spaceSize does the same.
        if(s.equalsIgnoreCase("userSpace")) userSpace = (String)o;
        if(s.equalsIgnoreCase("spaceType")) spaceType = (String)o;
        if(s.equalsIgnoreCase("spaceSize")) spaceSize = (long)o;
        if(s.equalsIgnoreCase("spaceId")) spaceId = (long)o;
        if(s.equalsIgnoreCase("userId")) userId = (long)o;
        if(s.equalsIgnoreCase("employeeName")) employeeName = (String)o;
        if(s.equalsIgnoreCase("employeeNo")) employeeNo = (String)o;
        if(s.equalsIgnoreCase("employeeId")) employeeId = (long)o;
    }

}
