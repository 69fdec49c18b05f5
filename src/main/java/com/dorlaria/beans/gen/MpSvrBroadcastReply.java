/*
 * Maps one MP_SVR_BROADCAST_REPLY row: a reply's id, two linking ids, a praise count, the author's
 * id and type, the content and the date. The replies list is a plain field outside both ORMLite's
 * mapping and getValue/setValue. It is filled and read only by code that uses the field directly.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;
import java.util.List;

/**
 * MP_SVR_BROADCAST_REPLY 表的实体
 */
@DatabaseTable(tableName = "MP_SVR_BROADCAST_REPLY")
public class MpSvrBroadcastReply implements IWPTBean {
	@DatabaseField(id = true, canBeNull = false, columnName = "REPLY_ID")
	public long replyId;
	/**
	 * linkReplyId and parentReplyId are longs, so a reply without one reads 0 rather than null.
	 */
	@DatabaseField(columnName = "LINK_REPLY_ID")
	public long linkReplyId;
	@DatabaseField(columnName = "PARENT_REPLY_ID")
	public long parentReplyId;
	/**
	 * A long count, boxed as a Long by getValue; setValue(null) resets it to 0.
	 */
	@DatabaseField(columnName = "PRAISE_COUNT")
	public long praiseCount;
	@DatabaseField(columnName = "REPLY_BY")
	public long replyBy;
	@DatabaseField(columnName = "REPLY_BY_TYPE")
	public String replyByType;
	@DatabaseField(columnName = "REPLY_CONTENT")
	public String replyContent;
	@DatabaseField(columnName = "REPLY_DATE")
	public Date replyDate;
	/**
	 * Not annotated, so ORMLite neither stores nor loads it; it stays null until code assigns it.
	 */
	public List<MpSvrBroadcastReply> replies;

	public MpSvrBroadcastReply() {
	}

	/**
	 * Covers only the eight mapped columns, so asking for "replies" returns null.
	 */
	@Override
	public Object getValue(String attrname) {
		if (attrname.equalsIgnoreCase("replyId")) return this.replyId;
		if (attrname.equalsIgnoreCase("linkReplyId")) return this.linkReplyId;
		if (attrname.equalsIgnoreCase("parentReplyId")) return this.parentReplyId;
		if (attrname.equalsIgnoreCase("praiseCount")) return this.praiseCount;
		if (attrname.equalsIgnoreCase("replyBy")) return this.replyBy;
		if (attrname.equalsIgnoreCase("replyByType")) return this.replyByType;
		if (attrname.equalsIgnoreCase("replyContent")) return this.replyContent;
		if (attrname.equalsIgnoreCase("replyDate")) return this.replyDate;
		return null;
	}

	/**
	 * replyDate is cast, so only a Date or null is accepted. praiseCount takes any Number, so an
	 * Integer 3 becomes 3L. Setting "replies" does nothing.
	 */
	@Override
	public void setValue(String attrname, Object value) {
		if (attrname.equalsIgnoreCase("replyId")) this.replyId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("linkReplyId")) this.linkReplyId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("parentReplyId")) this.parentReplyId = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("praiseCount")) this.praiseCount = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("replyBy")) this.replyBy = value == null ? 0 : ((Number) value).longValue();
		else if (attrname.equalsIgnoreCase("replyByType")) this.replyByType = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("replyContent")) this.replyContent = value == null ? null : value.toString();
		else if (attrname.equalsIgnoreCase("replyDate")) this.replyDate = (Date) value;
	}
}
