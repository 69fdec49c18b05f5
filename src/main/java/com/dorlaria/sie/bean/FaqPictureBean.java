/*
 * Serializable record for one picture of a question, holding its id, path, owning question id and
 * display rank.
 */
package com.dorlaria.sie.bean;

import java.io.Serializable;

/**
 * 问题照片
 */
public class FaqPictureBean implements Serializable {

        private int problemPictrueId;//图片id
        /**
         * Path is stored as given, with no resolution against a host.
         */
        private String problemPictruePath;//图片路径
        /**
         * Links the picture to FaqDtlBean.problemId; nothing here checks the link.
         */
        private int problemId;//问题id
        /**
         * This class does not sort by the rank; any ordering is up to the code reading the list.
         */
        private int problemPictrueRank;//图片顺序
        public void setProblemPictrueId(int problemPictrueId) {
        this.problemPictrueId = problemPictrueId;
        }
        public int getProblemPictrueId() {
        return this.problemPictrueId;
        }
        public void setProblemPictruePath(String problemPictruePath) {
        this.problemPictruePath = problemPictruePath;
        }
        public String getProblemPictruePath() {
        return this.problemPictruePath;
        }
        public void setProblemId(int problemId) {
        this.problemId = problemId;
        }
        public int getProblemId() {
        return this.problemId;
        }
        public void setProblemPictrueRank(int problemPictrueRank) {
        this.problemPictrueRank = problemPictrueRank;
        }
        public int getProblemPictrueRank() {
        return this.problemPictrueRank;
        }
        
        }
