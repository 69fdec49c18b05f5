/*
 * Serializable notice record with a nested attachment type. The whole tree, attachments included,
 * must stay Serializable for it to travel in an Intent extra.
 */
package com.dorlaria.sie.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公告（getNoticesInfo 接口 data 数组元素，Gson 解析）：标题、发布人、时间与附件。
 * 以 "notice" 经 Intent 传给详情页。
 */
public class NoticeBean implements Serializable {
    private String title;
    private String author;
    private String time;
    /**
     * Stays null when the response has no files field, so callers must check it before iterating.
     */
    private List<NoticeFilesBean> files;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this bean.
     */
    public List<NoticeFilesBean> getFiles() {
        return files;
    }

    /** 公告附件：文件名与下载地址 */
    public static class NoticeFilesBean implements Serializable {
        private String fileName;
        private String fileUrl;

        public String getFileName() {
            return fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
