/*
 * ORMLite entity for table MP_PLUGIN_V with a string primary key and a content column, readable
 * and writable by field name through the IWPTBean getValue and setValue pair.
 */
package com.dorlaria.sie.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

/**
 * Description: 小程序配置信息表
 */
@DatabaseTable(tableName = "MP_PLUGIN_V")
public class MpPluginV implements IWPTBean {
    @DatabaseField(columnName = "ID", id = true, canBeNull = false)
    public String dataId;

    /**
     * 内容
     */
    @DatabaseField(columnName = "CONTENT")
    public String content;

    @Override
    public Object getValue(String key) {
        Object value = null;
        // Keys match case-insensitively; an unknown key yields null, and a null key throws
        // NullPointerException.
        if (key.equalsIgnoreCase("dataId")) {
            value = dataId;
        } else if (key.equalsIgnoreCase("content")) {
            value = content;

        }
        return value;
    }

    @Override
    public void setValue(String key, Object value) {
        if (key.equalsIgnoreCase("dataId")) {
            // Non-null values are stored through toString.
            dataId = value != null ? value.toString() : null;
        }
        if (key.equalsIgnoreCase("content")) {
            content = value != null ? value.toString() : null;
        }
    }

}
