package com.android.xiaoyu.bean;

/**
 * 底部滚轮选择框的一项：序号与显示文字。
 */
public class TypeBean {
    private int id;
    private String name;

    public TypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getPickerViewText() {
        return name;
    }
}
