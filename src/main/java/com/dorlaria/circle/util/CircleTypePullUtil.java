/*
 * Reads an XML resource from the app's res/xml folder by name and turns each <msg-type> element
 * into a MsgTypeBean. Each bean holds the element's name and class attributes plus the name/text
 * pairs of its nested <config_item> elements. loadDDLXML resolves the name to a resource parser,
 * and getMsgTypeDataFromXml walks it with a pull-parser loop, keeping the document order of the
 * elements. FILE_CIRCLE_TYPE holds one such resource name.
 */
package com.dorlaria.circle.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.bean.MsgTypeBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CircleTypePullUtil {

    // 消息配置文件名字
    public final static String FILE_CIRCLE_TYPE = "circle_type";

    public CircleTypePullUtil() {

    }

    /**
     * <pre>
     * 自定义消息解析相关信息
     * 解析后的数据成员包含：消息类型、消息对应bean类名、扩展配置项
     *
     * @param con 环境配置
     * @param fileName XML配置文件名
     * @return 按照<msg-type>的顺序列出配置列表
     * </pre>
     */
    public List<MsgTypeBean> getMsgTypeDataFromXml(Context con, String fileName) {
        // Returns null for a null context or an empty name, but an empty list when the resource
        // does not exist.
        if (con == null || TextUtils.isEmpty(fileName))
            return null;
        List<MsgTypeBean> list = new ArrayList<>();
        XmlResourceParser parser = null;
        try {
            parser = loadDDLXML(con, fileName);
            if (null != parser) {
                // Starting from -1, the first pass matches no case and only advances the parser,
                // which begins at START_DOCUMENT.
                int eventType = -1;
                // A single bean collects attributes and config items until </msg-type> stores it
                // and starts a new one. A config_item that appears before any msg-type is
                // therefore attached to the following msg-type.
                MsgTypeBean msgTypeBean = new MsgTypeBean();
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlResourceParser.START_TAG:
                            String node = parser.getName();
                            if (node.equals("msg-type")) {
                                String type = parser.getAttributeValue(null, "name");
                                String className = parser.getAttributeValue(null, "class");
                                msgTypeBean.setType(type);
                                msgTypeBean.setClassName(className);
                            } else if (node.equals("config_item")) {
                                String configName = parser.getAttributeValue(null, "name");
                                // nextText returns the element's text and leaves the parser on
                                // config_item's end tag, which the next call to next() then steps
                                // past.
                                String configValue = parser.nextText();
                                ChatConfigParams configParams = new ChatConfigParams(configName, configValue);
                                msgTypeBean.getConfigParams().add(configParams);
                            }
                            break;
                        case XmlResourceParser.END_TAG:
                            if (parser.getName().equals("msg-type")) {
                                list.add(msgTypeBean);
                                msgTypeBean = new MsgTypeBean();
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

        return list;
    }

    private XmlResourceParser loadDDLXML(Context con, String fileName) {
        XmlResourceParser parser = null;
        // getIdentifier returns 0 when the app's package has no xml resource with this name, e.g.
        // "circle_type" maps to R.xml.circle_type if that resource exists. In that case null is
        // returned.
        int res = VPClient.getInstance().getApplicationContext().getResources().getIdentifier(fileName, "xml",VPClient.getInstance().getApplicationContext().getPackageName());
        if (res > 0) {
            parser = VPClient.getInstance().getApplicationContext().getResources().getXml(res);
        }
        return parser;
    }

}
