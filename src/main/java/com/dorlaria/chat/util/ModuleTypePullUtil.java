/*
 * Turns a named XML resource into a list of ModuleTypeBean entries. getModuleTypeDataFromXml opens
 * the resource through loadDDLXML and walks its pull-parser events. A module-type start tag sets
 * the current bean's type and class, config_item tags add key/value parameters to it, and the
 * module-type end tag commits the bean and starts a new one. It returns null for a null context or
 * empty name, and an empty or partial list when the resource is missing or parsing fails.
 */
package com.dorlaria.chat.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.bean.ModuleTypeBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ModuleTypePullUtil {

    /**
     * Resource name under res/xml that callers pass as fileName.
     */
    public static final String FILE_MODULE_TYPE = "module_type";

    public List<ModuleTypeBean> getModuleTypeDataFromXml(Context con, String fileName) {
        List<ModuleTypeBean> mModuleTypeBeanList = null;
        if (con == null || TextUtils.isEmpty(fileName)) {
            return mModuleTypeBeanList;
        } else {
            mModuleTypeBeanList = new ArrayList<ModuleTypeBean>();
        }
        XmlResourceParser parser = null;
        try {
            parser = loadDDLXML(con, fileName);
            if (parser != null) {
                // -1 matches no case, so the first pass only advances the parser to its first
                // event.
                int eventType = -1;
                ModuleTypeBean mModuleTypeBean = new ModuleTypeBean();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            if (tagName.equals("module-type")) {
                                String type = parser.getAttributeValue(null, "name");
                                String className = parser.getAttributeValue(null, "class");
                                mModuleTypeBean.setType(type);
                                mModuleTypeBean.setClassName(className);
                            } else if (tagName.equals("config_item")) {
                                // The config_item is added to whichever bean is current, so items
                                // before the first module-type join that first bean. nextText
                                // leaves the parser on the item's end tag.
                                String key = parser.getAttributeValue(null, "name");
                                String value = parser.nextText();
                                ChatConfigParams cp = new ChatConfigParams(key, value);
                                mModuleTypeBean.getConfigParams().add(cp);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("module-type")) {
                                // Example: two module-type elements, each with one config_item,
                                // give a list of two beans with one parameter each. The fresh bean
                                // keeps their config lists separate.
                                mModuleTypeBeanList.add(mModuleTypeBean);
                                mModuleTypeBean = new ModuleTypeBean();
                            }
                            break;
                        default:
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
        return mModuleTypeBeanList;
    }

    /**
     * The con argument is not used. The lookup goes through VPClient's application context, and an
     * unknown name gives id 0 and a null parser.
     */
    private XmlResourceParser loadDDLXML(Context con, String filname) {
        // read down name xml file and look up the resource
        int xmlFileId = VPClient.getInstance().getApplicationContext().getResources().getIdentifier(filname, "xml", VPClient.getInstance().getApplicationContext().getPackageName());
        XmlResourceParser parser = null;
        if (xmlFileId > 0) {
            parser = VPClient.getInstance().getApplicationContext().getResources().getXml(xmlFileId);
        }
        return parser;
    }
}
