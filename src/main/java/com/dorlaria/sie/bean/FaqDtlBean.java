/*
 * Serializable question record that repeats the fields of FaqBean and adds its picture list, so it
 * can be written whole through Java serialization.
 */
package com.dorlaria.sie.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 问题信息及其照片信息
 */
public class FaqDtlBean implements Serializable {
        /**
         * These fields copy FaqBean without inheritance, so a field change must be made in both
         * classes.
         */
        private int problemId;
        private String problemDetail;
        private String problemAnswer;
        private String creationDate;
        private int problemStatus;
        /**
         * Serializing this bean succeeds only if the list implementation and every FaqPictureBean
         * in it are serializable; the list is null until set.
         */
        private List<FaqPictureBean> pics;//问题照片列表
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
    /**
     * Stores the list reference as given.
     */
    public void setPics(List<FaqPictureBean> pics) {
        this.pics = pics;
    }
    public List<FaqPictureBean> getPics() {
        return this.pics;
    }
    
}
