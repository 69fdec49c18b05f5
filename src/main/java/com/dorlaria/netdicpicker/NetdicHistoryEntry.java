/*
 * History entry that pairs a directory with a display title, passing both unchanged to the
 * HistoryEntry base.
 */
package com.dorlaria.netdicpicker;

import com.dorlaria.filepicker.HistoryEntry;

import java.io.File;

/**
 * 网盘上传选择器的浏览历史
 */
public class NetdicHistoryEntry extends HistoryEntry {

    public NetdicHistoryEntry(File dir, String title) {
        super(dir, title);
    }
}
