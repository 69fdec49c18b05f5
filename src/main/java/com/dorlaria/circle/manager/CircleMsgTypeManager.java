/*
 * Builds the work-circle type registry by reading the type list from an XML resource and creating
 * one item object per entry by reflection.
 */
package com.dorlaria.circle.manager;

import com.dorlaria.app.VPClient;
import com.dorlaria.chat.bean.MsgTypeBean;
import com.dorlaria.circle.util.CircleTypePullUtil;
import com.dorlaria.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 工作圈消息类型：从 res/xml/circle_type 读出每种消息类型及显示它的条目类
 */
public class CircleMsgTypeManager {

    /**
     * 消息类型 -> 条目实例，同一类型只保留最后配置的
     */
    protected Map<String, Object> itemConfig = new LinkedHashMap<>();

    public void initDefaultItem() {
        // The map is cleared first so that repeat calls rebuild it rather than add to it, and if
        // the XML yields no list the map stays empty.
        itemConfig.clear();
        java.util.List<MsgTypeBean> list = new CircleTypePullUtil().getMsgTypeDataFromXml(VPClient.getInstance().getApplicationContext(), CircleTypePullUtil.FILE_CIRCLE_TYPE);
        if (list == null) {
            return;
        }
        for (MsgTypeBean bean : list) {
            try {
                // Each class needs a public no-argument constructor. A class that fails to load or
                // construct is logged and skipped, and the other types still load.
                itemConfig.put(bean.getType(), Class.forName(bean.getClassName()).newInstance());
            } catch (Exception e) {
                LogUtils.e("CircleMsgTypeManager.initDefaultItem clzName(" + bean.getClassName() + ") can not be created");
            }
        }
    }
}
