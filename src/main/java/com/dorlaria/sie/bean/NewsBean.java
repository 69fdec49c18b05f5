/*
 * Serializable news record read from the response and passed whole to the detail screen. The
 * fields have no setters, so they are filled by the parser.
 */
package com.dorlaria.sie.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻（getInfo 接口 data 数组元素，Gson 解析）：标题、时间、封面图、正文与正文图片。
 * 以 "news" 经 Intent 传给详情页。
 */
public class NewsBean implements Serializable {
    private String title;
    private String time;
    private String pic;
    private String content;
    /**
     * Stays null when the response has no images field; getImages hands out this same list, not a
     * copy.
     */
    private List<String> images;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getPic() {
        return pic;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }
}
