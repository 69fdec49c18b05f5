/*
 * Read-only list entry; the class has no setters or constructor arguments, so values arrive only
 * by field reflection such as Gson's.
 */
package com.dorlaria.beans;

import java.io.Serializable;

/**
 * 网盘文件列表项（服务器 files 数组的元素，Gson 解析）。createdDate 形如 "yyyy-MM-dd HH:mm:ss.0"。
 */
public class NetDicBean implements Serializable {
    private String fileId;
    private String fileName;
    private long fileSize;
    private String createdDate;
    private String userName;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUserName() {
        return userName;
    }
}
