/*
 * Maps one row of the MP_ROLE_USER_V table through ORMLite, binding each public field to the
 * column named in its annotation. getValue and setValue add access by field name, matched ignoring
 * case, so "ROLEID" reaches roleId. Both methods test the names in turn with no else. The names
 * are distinct, so at most one branch fires.
 */
package com.dorlaria.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

@DatabaseTable(tableName = "MP_ROLE_USER_V")
public class MpRoleUserV implements IWPTBean {

    /**
     * Id columns are primitive longs, so a fresh bean holds 0 rather than null.
     */
    @DatabaseField(columnName = "USER_ID")
    public long userId;

    @DatabaseField(columnName = "USER_STATUS")
    public String userStatus;

    @DatabaseField(columnName = "USER_NAME")
    public String userName;

    @DatabaseField(columnName = "ORG_TYPE")
    public String orgType;

    @DatabaseField(columnName = "ORG_CODE")
    public String orgCode;

    @DatabaseField(columnName = "ORG_NAME")
    public String orgName;

    @DatabaseField(columnName = "ORG_ID")
    public long orgId;

    @DatabaseField(columnName = "ROLE_STATUS")
    public String roleStatus;

    @DatabaseField(columnName = "ROLE_NAME")
    public String roleName;

    @DatabaseField(columnName = "ROLE_CODE")
    public String roleCode;

    @DatabaseField(columnName = "INCLUDE_CHILD")
    public String includeChild;

    @DatabaseField(columnName = "MEMBER_ID")
    public long memberId;

    @DatabaseField(columnName = "ROLE_ID")
    public long roleId;

    @DatabaseField(columnName = "MEMBER_SOURCE_ID")
    public long memberSourceId;

    @DatabaseField(columnName = "MEMBER_TYPE")
    public String memberType;

    @Override
    public Object getValue(String s) {
        // A null key throws NullPointerException here. Long fields come back boxed as Long, so
        // getValue("orgId") with orgId 42 yields Long 42. An unknown name falls through to null.
        if(s.equalsIgnoreCase("userId")) return userId;
        if(s.equalsIgnoreCase("userStatus")) return userStatus;
        if(s.equalsIgnoreCase("userName")) return userName;
        if(s.equalsIgnoreCase("orgType")) return orgType;
        if(s.equalsIgnoreCase("orgCode")) return orgCode;
        if(s.equalsIgnoreCase("orgName")) return orgName;
        if(s.equalsIgnoreCase("orgId")) return orgId;
        if(s.equalsIgnoreCase("roleStatus")) return roleStatus;
        if(s.equalsIgnoreCase("roleName")) return roleName;
        if(s.equalsIgnoreCase("roleCode")) return roleCode;
        if(s.equalsIgnoreCase("includeChild")) return includeChild;
        if(s.equalsIgnoreCase("memberId")) return memberId;
        if(s.equalsIgnoreCase("roleId")) return roleId;
        if(s.equalsIgnoreCase("memberSourceId")) return memberSourceId;
        if(s.equalsIgnoreCase("memberType")) return memberType;

        return null;
    }

    @Override
    public void setValue(String s, Object o) {
        // Each (long) cast unboxes through Long: setValue("userId", 7L) stores 7, but an Integer
        // such as the literal 7 throws ClassCastException, and null throws NullPointerException.
        // String targets accept null, and a name that matches no field changes nothing.
        if(s.equalsIgnoreCase("userId")) userId = (long)o;
        if(s.equalsIgnoreCase("userStatus")) userStatus = (String)o;
        if(s.equalsIgnoreCase("userName")) userName = (String)o;
        if(s.equalsIgnoreCase("orgType")) orgType = (String)o;
        if(s.equalsIgnoreCase("orgCode")) orgCode = (String)o;
        if(s.equalsIgnoreCase("orgName")) orgName = (String)o;
        if(s.equalsIgnoreCase("orgId")) orgId = (long)o;
        if(s.equalsIgnoreCase("roleStatus")) roleStatus = (String)o;
        if(s.equalsIgnoreCase("roleName")) roleName = (String)o;
        if(s.equalsIgnoreCase("roleCode")) roleCode = (String)o;
        if(s.equalsIgnoreCase("includeChild")) includeChild = (String)o;
        if(s.equalsIgnoreCase("memberId")) memberId = (long)o;
        if(s.equalsIgnoreCase("roleId")) roleId = (long)o;
        if(s.equalsIgnoreCase("memberSourceId")) memberSourceId = (long)o;
        if(s.equalsIgnoreCase("memberType")) memberType = (String)o;
    }

}
