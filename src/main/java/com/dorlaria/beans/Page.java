/*
 * Paging state exchanged with the server. The caller sets begin, length and count before a
 * request. The reply fills currentPage, totalPage and size, which have no setters here.
 */
package com.dorlaria.beans;

import java.io.Serializable;

/**
 * 分页参数，随请求发给服务器（Gson），服务器回传时带上 currentPage、totalPage、size 等。
 * begin 为起始行，length 为每页条数，count 表示是否需要服务器统计总数。
 */
public class Page implements Serializable {
    private int begin;
    private int length;
    private boolean count;
    private int currentPage;
    private int totalPage;
    private int size;
    private boolean eof;

    public Page() {
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isCount() {
        return count;
    }

    public void setCount(boolean count) {
        this.count = count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getSize() {
        return size;
    }

    public boolean isEof() {
        return eof;
    }

    public void setEof(boolean eof) {
        this.eof = eof;
    }

    /** 已到最后一页（当前页不小于总页数） */
    public boolean isLast() {
        // Also true when both values are 0, as on an empty result, so a page with no rows counts
        // as the last one.
        return currentPage >= totalPage;
    }
}
