/*
 * One download part's inclusive byte range and its progress, as stored in and read back from the
 * breakpoint table.
 */
package com.dorlaria.mutildownload.db;

/**
 * 一个下载线程负责的区间 [start, end] 及已下载的字节数
 */
public class ThreadInfo {

    private int id;
    private String tag;
    private String uri;
    /**
     * Inclusive byte offsets: a part over bytes 0..99 has start 0 and end 99.
     */
    private long start;
    private long end;
    /**
     * Bytes already written for this part, counted from start, so the part resumes at start +
     * finished.
     */
    private long finished;

    public ThreadInfo() {
    }

    public ThreadInfo(int id, String tag, String uri, long start, long end, long finished) {
        this.id = id;
        this.tag = tag;
        this.uri = uri;
        this.start = start;
        this.end = end;
        this.finished = finished;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getUri() {
        return uri;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }
}
