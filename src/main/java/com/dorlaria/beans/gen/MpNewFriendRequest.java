/*
 * Maps one row of the MP_NEW_FRIEND_REQUEST table to an object through ORMLite, keyed by
 * REQUEST_ID. It holds both sides of a request (the requesting and target user ids, names and
 * avatars) along with its dates, status and closed flag. getValue and setValue expose every column
 * field by its Java field name, matched case-insensitively. Unlike the group object's setter, long
 * fields here are set by casting to Long, so callers must pass exactly Long.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName = "MP_NEW_FRIEND_REQUEST")
public class MpNewFriendRequest implements IWPTBean {
	/**
	 * Non-null primary key; ORMLite uses this value to locate the row on update and delete.
	 */
	@DatabaseField(canBeNull = false, columnName = "REQUEST_ID", id = true)
	public long					 requestId;
	@DatabaseField(columnName = "REQUEST_TYPE")
	public String			 requestType;
	@DatabaseField(columnName = "TARGET_USER_ID")
	public long					 targetUserId;		// 被请求用户ID
	@DatabaseField(columnName = "TARGET_USER_NAME")
	public String			 targetUserName;
	@DatabaseField(columnName = "TARGET_USER_AVATAR")
	public String			 targetUserAvatar;
	@DatabaseField(columnName = "REQUEST_USER_ID")
	public long 				 requestUserId;
	@DatabaseField(columnName = "REQUEST_USER_NAME")
	public String 			 requestUserName;
	@DatabaseField(columnName = "REQUEST_USER_AVATAR")
	public String 			 requestUserAvatar;
	@DatabaseField(columnName = "REQUEST_DATE")
	public Date 				 requestDate;		// 请求时间
	@DatabaseField(columnName = "HANDLE_DATE")
	public Date 				 handleDate;		// 处理时间
	@DatabaseField(columnName = "REQUEST_STATUS")
	public String			 requestStatus;		// 请求状态
	/**
	 * The closed state is held as text rather than a boolean, and nothing here keeps closedDate in
	 * step with it.
	 */
	@DatabaseField(columnName = "IS_CLOSED")
	public String			 isClosed;			// 是否关闭
	@DatabaseField(columnName = "CLOSED_DATE")
	public Date                   closedDate;		// 关闭时间
	@DatabaseField(columnName = "REQUEST_REMARK")
	public String 			 requestRemark;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String			 attribute1;
	@DatabaseField(columnName = "ATTRIBUTE2")
	public String			 attribute2;
	@DatabaseField(columnName = "ATTRIBUTE3")
	public String			 attribute3;
	@DatabaseField(columnName = "SOURCE_ID")
	public String                 sourceId;
	@DatabaseField(columnName = "SOURCE_CODE")
	public String                 sourceCode;

	/**
	 * Returns the first field whose name equals key ignoring case; the three long ids come back
	 * boxed, e.g. "requestUserId" holding 42 yields Long 42. An unknown key returns null, and a
	 * null key throws NullPointerException.
	 */
	@Override
	public Object getValue(String key){
		return key.equalsIgnoreCase("requestRemark") ? this.requestRemark :
			   key.equalsIgnoreCase("closedDate") ? this.closedDate :
			   key.equalsIgnoreCase("isClosed")  ? this.isClosed :
			   key.equalsIgnoreCase("requestStatus")  ? this.requestStatus :
			   key.equalsIgnoreCase("handleDate")  ? this.handleDate :
			   key.equalsIgnoreCase("requestDate")  ? this.requestDate :
			   key.equalsIgnoreCase("targetUserAvatar") ? this.targetUserAvatar :
			   key.equalsIgnoreCase("targetUserName")?this.targetUserName :
			   key.equalsIgnoreCase("targetUserId")?this.targetUserId :
				key.equalsIgnoreCase("requestUserAvatar") ? this.requestUserAvatar :
			   key.equalsIgnoreCase("requestUserName") ? this.requestUserName :
			   key.equalsIgnoreCase("requestUserId")?this.requestUserId :
			   key.equalsIgnoreCase("requestId")?this.requestId :
			   key.equalsIgnoreCase("attribute3") ? this.attribute3 :
			   key.equalsIgnoreCase("attribute2") ? this.attribute2 :
			   key.equalsIgnoreCase("attribute1") ? this.attribute1 :
			   key.equalsIgnoreCase("requestType") ? this.requestType :
			   key.equalsIgnoreCase("sourceCode") ? this.sourceCode :
				key.equalsIgnoreCase("sourceId") ? this.sourceId : null;
	}

	/**
	 * Each branch is tested separately, so every comparison runs, but because the names are
	 * distinct at most one assignment happens; an unknown key is ignored.
	 */
	@Override
	public void setValue(String key, Object value){
		if (key.equalsIgnoreCase("requestRemark")) {
			this.requestRemark = (String)value;
		}
		if (key.equalsIgnoreCase("closedDate")) {
			   this.closedDate = (Date) value;
		}
		if (key.equalsIgnoreCase("isClosed")) {
			 this.isClosed = (String)value;
		}
		if (key.equalsIgnoreCase("requestStatus")) {
			this.requestStatus = (String)value;
		}
		if (key.equalsIgnoreCase("handleDate")) {
			   this.handleDate = (Date) value;
		}
		if (key.equalsIgnoreCase("requestDate")) {
			   this.requestDate = (Date) value;
		}
		if (key.equalsIgnoreCase("targetUserAvatar")) {
			   this.targetUserAvatar = (String) value;
		}
		if (key.equalsIgnoreCase("targetUserName")) {
			 this.targetUserName = (String)value;
		}
		if (key.equalsIgnoreCase("targetUserId")) {
			 // A cast to Long followed by unboxing accepts only a Long: Integer 42 throws
			 // ClassCastException and null throws NullPointerException, so callers holding another
			 // Number type must convert it first.
			 this.targetUserId = (Long)value;
		}
		if (key.equalsIgnoreCase("requestUserAvatar")) {
			this.requestUserAvatar = (String)value;
		}
		if (key.equalsIgnoreCase("requestUserName")) {
			   this.requestUserName = (String) value;
		}
		if (key.equalsIgnoreCase("requestUserId")) {
			 this.requestUserId = (Long)value;
		}
		if (key.equalsIgnoreCase("requestId")) {
			 // Assigning requestId re-keys the object, so a later ORMLite update or delete
			 // addresses the row with that id.
			 this.requestId = (Long)value;
		}
		if (key.equalsIgnoreCase("attribute3")) {
			this.attribute3=(String)value;
		}
		if (key.equalsIgnoreCase("attribute2")) {
			this.attribute2 = (String)value;
		}
		if (key.equalsIgnoreCase("attribute1")) {
			this.attribute1 = (String)value;
		}
		if (key.equalsIgnoreCase("requestType")) {
			this.requestType = (String)value;
		}
		if (key.equalsIgnoreCase("sourceCode")) {
			this.sourceCode = (String)value;
		}
		// sourceId is a String here, so a numeric id must be passed as text or the cast fails.
		if (key.equalsIgnoreCase("sourceId")) {
			this.sourceId = (String)value;
		}
	}
}
