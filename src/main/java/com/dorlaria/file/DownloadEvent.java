/*
 * Carries one download task together with its current progress value.
 */
package com.dorlaria.file;

import com.dorlaria.beans.gen.MpDownloadTasks;

/**
 * 下载进度事件：progress 0~100，-1 表示失败
 */
public class DownloadEvent {
    public MpDownloadTasks task;
    public float progress;
}
