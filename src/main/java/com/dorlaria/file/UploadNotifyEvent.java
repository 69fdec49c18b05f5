/*
 * Describes one upload state change for one file. eventType tells progress, completion or failure
 * apart.
 */
package com.dorlaria.file;

/**
 * 上传状态事件，eventType 为 UploadQueueMgr 的 ACTION_* 之一
 */
public class UploadNotifyEvent {
    public long fileId;
    public String clientId;
    public String sourceCode;
    public String sourceId;
    public long tagId;
    public long uploadSize;
    public long totalSize;
    public String eventType;
}
