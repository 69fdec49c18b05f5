/*
 * Plain holder for one question with its detail, reply, creation time and numeric status; unlike
 * FaqDtlBean it has no pictures and is not Serializable.
 */
package com.dorlaria.sie.bean;

/**
 * 问题信息
 */
public class FaqBean {
    private int problemId;//问题id
    private String problemDetail;//问题描述
    private String problemAnswer;//回复内容
    /**
     * Creation time stays a raw string.
     */
    private String creationDate;//创建时间
    /**
     * An int here, while CustBean keeps its problem state as a String; an unset value reads as 0.
     */
    private int problemStatus;//问题状态

    /**
     * Setters store values as given.
     */
    public void setProblemId(int problemId) {
        this.problemId = problemId;
    }

    public int getProblemId() {
        return this.problemId;
    }

    public void setProblemDetail(String problemDetail) {
        this.problemDetail = problemDetail;
    }

    public String getProblemDetail() {
        return this.problemDetail;
    }

    public void setProblemAnswer(String problemAnswer) {
        this.problemAnswer = problemAnswer;
    }

    public String getProblemAnswer() {
        return this.problemAnswer;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    public void setProblemStatus(int problemStatus) {
        this.problemStatus = problemStatus;
    }

    public int getProblemStatus() {
        return this.problemStatus;
    }

}
