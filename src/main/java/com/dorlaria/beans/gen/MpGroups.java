/*
 * Maps one row of the MP_GROUPS table to an object through ORMLite annotations, with GROUP_ID as
 * the primary key and each other annotated field as one column. Besides direct field access,
 * getValue and setValue reach every column field by its Java field name, compared
 * case-insensitively, so generic code can read and write a group by key. Long columns pass through
 * these methods as boxed numbers. The isCheck flag has no column annotation, so it lives only in
 * memory.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * ORMLite builds its SQL against this table name, so it must match the schema exactly or loads and
 * saves fail.
 */
@DatabaseTable(tableName = "MP_GROUPS")
public class MpGroups implements IWPTBean {
	/**
	 * canBeNull = false together with id = true makes groupId the non-null primary key; as a
	 * primitive long it stays 0 on a new object until set.
	 */
	@DatabaseField(canBeNull = false, columnName = "GROUP_ID", id = true)
	public long				 groupId;							// 群id
	@DatabaseField(columnName = "CREATED_BY")
	public long				 createdBy;
	@DatabaseField(columnName = "CREATION_DATE")
	public Date				 creationDate;
	@DatabaseField(columnName = "LAST_UPDATED_BY")
	public long				 lastUpdatedBy;
	@DatabaseField(columnName = "LAST_UPDATE_DATE")
	public Date				 lastUpdateDate;
    @DatabaseField(columnName = "ALLOW_APPLY_JOIN")
    public String allowApplyJoin;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String			 attribute1;
	@DatabaseField(columnName = "ATTRIBUTE2")
	public String			 attribute2;
	@DatabaseField(columnName = "ATTRIBUTE3")
	public String			 attribute3;
	@DatabaseField(columnName = "ATTRIBUTE4")
	public String			 attribute4;
	@DatabaseField(columnName = "ATTRIBUTE5")
	public String			 attribute5;
	@DatabaseField(columnName = "ATTRIBUTE6")
	public String			 attribute6;
	@DatabaseField(columnName = "ATTRIBUTE7")
	public String			 attribute7;
	@DatabaseField(columnName = "ATTRIBUTE8")
	public String			 attribute8;
	@DatabaseField(columnName = "ATTRIBUTE9")
	public String			 attribute9;
	@DatabaseField(columnName = "ATTRIBUTE10")
	public String			 attribute10;
	@DatabaseField(columnName = "ATTRIBUTE11")
	public String			 attribute11;
	@DatabaseField(columnName = "ATTRIBUTE12")
	public String			 attribute12;
	@DatabaseField(columnName = "ATTRIBUTE13")
	public String			 attribute13;
	@DatabaseField(columnName = "ATTRIBUTE14")
	public String			 attribute14;
	@DatabaseField(columnName = "ATTRIBUTE15")
	public String			 attribute15;
	@DatabaseField(columnName = "GROUP_NAME")
	public String			 groupName;
	@DatabaseField(columnName = "GROUP_DESC")
	public String			 groupDesc;
	@DatabaseField(columnName = "GROUP_AVATAR")
	public String			 groupAvatar;
	@DatabaseField(columnName = "MAX_MEMBER")
	public long				 maxMember;
	@DatabaseField(columnName = "MEMBER_COUNT")
	public long				 memberCount;
	@DatabaseField(columnName = "MEMBER_POLICY")
	public String			 memberPolicy;
	@DatabaseField(columnName = "NEED_CONFIRM")
	public String			 needConfirm;
	@DatabaseField(columnName = "GROUP_TYPE")
	public String			 groupType;
	@DatabaseField(columnName = "SOURCE_ID")
	public String			 sourceId;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String			 sourceCode;
	@DatabaseField(columnName = "ORG_ID")
	public long				 orgId;
	@DatabaseField(columnName = "GROUP_MASTER")
	public long				 groupMaster;
	@DatabaseField(columnName = "GROUP_STATUS")
	public String			 groupStatus;

	public boolean			isCheck	= false;	//本地数据库未保存

	/**
	 * Compares key against each field name in turn, ignoring case, and returns the first match, so
	 * "GROUPNAME" and "groupName" both give groupName. Long fields come back boxed, e.g.
	 * "memberCount" with memberCount 12 yields Long 12. An unmatched key yields null, which looks
	 * the same as a String or Date field holding null; a null key throws NullPointerException.
	 */
	@Override
	public Object getValue(String key) {
		// Branch order doesn't change the result because no two names are equal ignoring case; a
		// column field without a branch here can't be read by key.
		return key.equalsIgnoreCase("attribute2") ? this.attribute2
				: key.equalsIgnoreCase("attribute1") ? this.attribute1
				: key.equalsIgnoreCase("needConfirm") ? this.needConfirm
				: key.equalsIgnoreCase("memberPolicy") ? this.memberPolicy
				: key.equalsIgnoreCase("orgId") ? this.orgId
				: key.equalsIgnoreCase("maxMember") ? this.maxMember
				: key.equalsIgnoreCase("groupStatus") ? this.groupStatus
				: key.equalsIgnoreCase("groupAvatar") ? this.groupAvatar
				: key.equalsIgnoreCase("sourceId") ? this.sourceId
				: key.equalsIgnoreCase("sourceCode") ? this.sourceCode
				: key.equalsIgnoreCase("lastUpdatedBy") ? this.lastUpdatedBy
				: key.equalsIgnoreCase("createdBy") ? this.createdBy
				: key.equalsIgnoreCase("lastUpdateDate") ? this.lastUpdateDate
				: key.equalsIgnoreCase("creationDate") ? this.creationDate
				: key.equalsIgnoreCase("groupMaster") ? this.groupMaster
				: key.equalsIgnoreCase("groupDesc") ? this.groupDesc
				: key.equalsIgnoreCase("groupName") ? this.groupName
				: key.equalsIgnoreCase("groupType") ? this.groupType
				: key.equalsIgnoreCase("groupId") ? this.groupId
				: key.equalsIgnoreCase("attribute15") ? this.attribute15
				: key.equalsIgnoreCase("attribute14") ? this.attribute14
				: key.equalsIgnoreCase("attribute13") ? this.attribute13
				: key.equalsIgnoreCase("attribute12") ? this.attribute12
				: key.equalsIgnoreCase("attribute11") ? this.attribute11
				: key.equalsIgnoreCase("attribute10") ? this.attribute10
				: key.equalsIgnoreCase("attribute9") ? this.attribute9
				: key.equalsIgnoreCase("attribute8") ? this.attribute8
				: key.equalsIgnoreCase("attribute7") ? this.attribute7
				: key.equalsIgnoreCase("attribute6") ? this.attribute6
				: key.equalsIgnoreCase("attribute5") ? this.attribute5
				: key.equalsIgnoreCase("attribute4") ? this.attribute4
				: key.equalsIgnoreCase("attribute3") ? this.attribute3
				: key.equalsIgnoreCase("allowApplyJoin")?this.allowApplyJoin
                : key.equalsIgnoreCase("memberCount") ? this.memberCount  : null;
	}

	/**
	 * Every branch is a separate if rather than else-if, so all comparisons run on each call,
	 * though at most one assigns. An unknown key changes nothing and raises no error. String and
	 * Date fields are cast directly, so a value of the wrong type throws ClassCastException, while
	 * null is stored as null.
	 */
	@Override
	public void setValue(String key, Object value) {
		if (key.equalsIgnoreCase("attribute2")) {
			this.attribute2 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute1")) {
			this.attribute1 = (String) value;
		}
		if (key.equalsIgnoreCase("needConfirm")) {
			this.needConfirm = (String) value;
		}
		if (key.equalsIgnoreCase("memberPolicy")) {
			this.memberPolicy = (String) value;
		}
		if (key.equalsIgnoreCase("orgId")) {
			// Long fields take any Number through longValue(), e.g. Integer 5 becomes 5L and
			// Double 7.9 truncates to 7L; a null value throws NullPointerException.
			this.orgId = ((Number) value).longValue();
		}
		if (key.equalsIgnoreCase("maxMember")) {
			this.maxMember = ((Number) value).longValue();
		}
		if (key.equalsIgnoreCase("groupStatus")) {
			this.groupStatus = (String) value;
		}
		if (key.equalsIgnoreCase("groupAvatar")) {
			this.groupAvatar = (String) value;
		}
		if (key.equalsIgnoreCase("sourceId")) {
			this.sourceId = (String) value;
		}
		if (key.equalsIgnoreCase("sourceCode")) {
			this.sourceCode = (String) value;
		}
		if (key.equalsIgnoreCase("lastUpdatedBy")) {
			this.lastUpdatedBy = ((Number) value).longValue();
		}
		if (key.equalsIgnoreCase("createdBy")) {
			this.createdBy = ((Number) value).longValue();
		}
		if (key.equalsIgnoreCase("lastUpdateDate")) {
			// Only a java.util.Date instance is accepted here; a String or an epoch number throws
			// ClassCastException.
			this.lastUpdateDate = (Date) value;
		}
		if (key.equalsIgnoreCase("creationDate")) {
			this.creationDate = (Date) value;
		}
		if (key.equalsIgnoreCase("groupMaster")) {
			this.groupMaster = ((Number) value).longValue();
		}
		if (key.equalsIgnoreCase("groupDesc")) {
			this.groupDesc = (String) value;
		}
		if (key.equalsIgnoreCase("groupName")) {
			this.groupName = (String) value;
		}
		if (key.equalsIgnoreCase("groupType")) {
			this.groupType = (String) value;
		}
		if (key.equalsIgnoreCase("groupId")) {
			// Changing groupId re-keys the object, so a later ORMLite update targets the row with
			// the new id, not the row it was loaded from.
			this.groupId = ((Number) value).longValue();
		}
		if (key.equalsIgnoreCase("attribute15")) {
			this.attribute15 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute14")) {
			this.attribute14 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute13")) {
			this.attribute13 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute12")) {
			this.attribute12 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute11")) {
			this.attribute11 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute10")) {
			this.attribute10 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute9")) {
			this.attribute9 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute8")) {
			this.attribute8 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute7")) {
			this.attribute7 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute6")) {
			this.attribute6 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute5")) {
			this.attribute5 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute4")) {
			this.attribute4 = (String) value;
		}
		if (key.equalsIgnoreCase("attribute3")) {
			this.attribute3 = (String) value;
		}
        if (key.equalsIgnoreCase("allowApplyJoin")) {
            this.allowApplyJoin = (String) value;
        }
		// Like the other long fields, memberCount converts any Number, so a count passed as an
		// Integer is accepted.
		if (key.equalsIgnoreCase("memberCount")) {
			this.memberCount = ((Number) value).longValue();
		}
	}
}
