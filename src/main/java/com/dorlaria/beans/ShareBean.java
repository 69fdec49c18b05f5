/*
 * Plain holder for one share request; every getter returns what its setter stored, and unset
 * fields stay null or 0.
 */
package com.dorlaria.beans;

import android.graphics.Bitmap;

/**
 * 分享内容：标题、正文、链接、图片地址或位图，contentType 为内容类型。
 */
public class ShareBean {
    private String title;
    private String content;
    private String link;
    private String imgUrl;
    /**
     * An in-memory image for when the picture is already loaded, instead of an address in imgUrl.
     */
    private Bitmap bitmap;
    private int contentType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
