/*
 * Holds one directory entered in the file browser and the title shown for it.
 */
package com.dorlaria.filepicker;

import java.io.File;

/**
 * 文件选择器的浏览历史：一个已进入的目录
 */
public class HistoryEntry {
    public File dir;
    public String title;

    public HistoryEntry(File dir, String title) {
        this.dir = dir;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
