/*
 * Holds one activity check-in with signer, location, time, address and remark, keeping coordinates
 * and time as strings.
 */
package com.dorlaria.beans.gen;

import com.dorlaria.beans.IWPTBean;

/**
 * 功能 活动签到业务对象
 */
public class MpActivitySign implements IWPTBean {
    public long signId;//签到ID
    public String empId;//签到人ID
    public long activityId;//活动ID
    public String longitude;//经度
    public String latitude;//纬度
    public String signTime;//签到时间
    public String signAddress;//签到地址
    public String remark;//备注信息



    /**
     * Name-based access is empty: getValue returns null for every name and setValue ignores its
     * input.
     */
    @Override
    public Object getValue(String attrname) {
        return null;
    }

    @Override
    public void setValue(String attrname, Object value) {

    }
}
