package com.dorlaria.beans;

import java.io.Serializable;

/**
 * 实体的公共接口：按字段名（不区分大小写）读写属性。实体经 Intent/Bundle 以 Serializable 传递。
 */
public interface IWPTBean extends Serializable {

    Object getValue(String attrname);

    void setValue(String attrname, Object value);
}
