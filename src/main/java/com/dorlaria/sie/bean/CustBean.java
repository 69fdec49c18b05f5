/*
 * Serializable holder for one enterprise customer record, carrying ids, audit users and times,
 * status text and a delete flag. Dates and flags are kept as raw strings, and the accessors only
 * store and return values without checking or converting them.
 */
package com.dorlaria.sie.bean;

import java.io.Serializable;

/**
 * 企业客户信息
 */
public class CustBean implements Serializable {
    /**
     * Int ids default to 0 when never set, which cannot be told apart from a real id of 0.
     */
    private int custId;//客户id
    private String custName;//客户名称
    private String custStatus;//审核状态
    private int userId;//创建人ID
    /**
     * A separate int from userId; nothing here keeps the two in step.
     */
    private int createdBy;
    /**
     * Both timestamps stay in whatever string form the source sends; nothing here parses or
     * compares them.
     */
    private String lastUpdateDate;//最后修改时间
    private int lastUpdatedBy;//最后修改人
    private String creationDate;//创建时间
    /**
     * String flag rather than boolean, so callers compare its text.
     */
    private String isDel;//删除标示
    private String problemType;//问题状态

    public void setCustId(int custId) {
        this.custId = custId;
    }

    public int getCustId() {
        return this.custId;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustName() {
        return this.custName;
    }

    public void setCustStatus(String custStatus) {
        this.custStatus = custStatus;
    }

    public String getCustStatus() {
        return this.custStatus;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public int getCreatedBy() {
        return this.createdBy;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getLastUpdateDate() {
        return this.lastUpdateDate;
    }

    public void setLastUpdatedBy(int lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public int getLastUpdatedBy() {
        return this.lastUpdatedBy;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    public String getIsDel() {
        return this.isDel;
    }

    public void setProblemType(String problemType) {
        this.problemType = problemType;
    }

    public String getProblemType() {
        return this.problemType;
    }

}
