/*
 * Reads named XML resources from the app package into ITBAppBean entries, keeping only those
 * inside one requested module. getMsgTypeDataFromXml drives an XmlPullParser event loop. An
 * itb-moudule start tag switches the current module and starts a fresh bean. Each app-type tag
 * fills that bean, config_item children add parameters to it, and the app-type end tag commits it
 * to the list. loadDDLXML opens the resource, and the two getters turn the title and drawable
 * attributes into a string and a Drawable found by resource name.
 */
package com.dorlaria.chat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.keyboard.bean.ITBAppBean;
import com.dorlaria.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ITBAppTypePullUtil {
    /**
     * Returns null when con is null or fileName is empty, an empty list when the resource is
     * missing, and the entries read so far if parsing fails. Only app-type entries inside an
     * itb-moudule whose name equals moduleType are kept. Because flag starts as moduleType,
     * app-type tags that come before any module also count.
     */
    public List<ITBAppBean> getMsgTypeDataFromXml(Context con, String fileName, String moduleType) {
        List<ITBAppBean> mMsgTypeBeanList = null;
        if (con == null || TextUtils.isEmpty(fileName)) {
            return mMsgTypeBeanList;
        } else {
            mMsgTypeBeanList = new ArrayList<ITBAppBean>();
        }
        XmlResourceParser parser = null;
        try {
            // The resource is looked up by name among the package's xml resources; a missing one
            // yields null, so the loop is skipped and the list stays empty.
            parser = loadDDLXML(con, fileName);
            if (parser != null) {
                // -1 matches no case, so the first pass falls to default and parser.next() fetches
                // the first real event before any tag is handled.
                int eventType = -1;
                ITBAppBean mMsgTypeBean = new ITBAppBean();
                String flag = moduleType;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            if (tagName.equals("itb-moudule")) {
                                // flag tracks the current module; app-type start and end tags
                                // count only while it equals moduleType.
                                flag = parser.getAttributeValue(null, "name");
                                mMsgTypeBean = new ITBAppBean();
                                // skip modules other than the requested one
                                if(!flag.equals(moduleType)){
                                    // This break leaves the switch, so a module tag is never also
                                    // tested as app-type. The bean made just above stays untyped,
                                    // so config_items in a skipped module are ignored too.
                                    break;
                                }
                            }
                            // Example with moduleType "chat": an app-type type="a" inside
                            // name="chat" is filled in here. An app-type type="b" inside
                            // name="other" fails the flag test, so only "a" reaches the list.
                            if (tagName.equals("app-type") && flag.equals(moduleType)) {
                                String type = parser.getAttributeValue(null, "type");
                                String className = parser.getAttributeValue(null, "class");
                                String title = parser.getAttributeValue(null, "title");
                                String drawable = parser.getAttributeValue(null, "drawable");
                                mMsgTypeBean.setType(type);
                                mMsgTypeBean.setClassName(className);
                                mMsgTypeBean.setIcon(getDrawablerByFileName(con, drawable));
                                mMsgTypeBean.setTitle(getStringByFileName(con, title));
                            } else if (tagName.equals("config_item") && !TextUtils.isEmpty(mMsgTypeBean.getType())) {
                                // A config_item counts only once the current bean has a type,
                                // which means after an accepted app-type start. nextText reads the
                                // element text and leaves the parser on the config_item end tag,
                                // which matches nothing below.
                                String key = parser.getAttributeValue(null, "name");
                                String value = parser.nextText();
                                ChatConfigParams cp = new ChatConfigParams(key, value);
                                mMsgTypeBean.getConfigParams().add(cp);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("app-type") && flag.equals(moduleType)) {
                                // Swapping in a new bean after committing keeps the next app-type
                                // from sharing this bean's type or config list.
                                mMsgTypeBeanList.add(mMsgTypeBean);
                                mMsgTypeBean = new ITBAppBean();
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
                // Closing in finally releases the parser on both the normal and the exception
                // path.
                parser.close();
            }
        }
        return mMsgTypeBeanList;
    }

    /**
     * The con argument is not used. The id comes from VPClient's application context, and
     * getIdentifier returns 0 when no xml resource has that name, so the result is then null.
     */
    private XmlResourceParser loadDDLXML(Context con, String fileName) {
        // read down name xml file and look up the resource
        int xmlFileId = VPClient.getInstance().getApplicationContext().getResources().getIdentifier(fileName, "xml", VPClient.getInstance().getApplicationContext().getPackageName());
        XmlResourceParser parser = null;
        if (xmlFileId > 0) {
            parser = VPClient.getInstance().getApplicationContext().getResources().getXml(xmlFileId);
        }
        return parser;
    }

    /**
     * Returns "" and logs an error when con is null, the name is null or empty, or no string
     * resource has that name. Otherwise it returns the resolved text.
     */
    private String getStringByFileName(Context con, String strName) {
        String str = "";
        if (con == null || strName == null || strName.equals("")) {
            LogUtils.e("ITBAppTypePullUtil.getStringByFileName.params fileName(" + strName + ") is erroe or con is null");
            return str;
        }
        int strid = VPClient.getInstance().getApplicationContext().getResources().getIdentifier(
                strName, "string", VPClient.getInstance().getApplicationContext().getPackageName());
        if (strid > 0) {
            str = VPClient.getInstance().getApplicationContext().getResources().getString(strid);
        } else {
            LogUtils.e("ITBAppTypePullUtil.getStringByFileName.params fileName(" + strName + ") is notfound");
        }
        return str;
    }

    /**
     * The id is found through VPClient's application context, but the Drawable is loaded through
     * con's resources. From API 21 the two-argument getDrawable is called with a null theme. The
     * lint suppression covers that newer call, and null is returned, with a log line, on bad input
     * or an unknown name.
     */
    @SuppressLint("NewApi")
    private Drawable getDrawablerByFileName(Context con, String drawableName) {
        Drawable drawable = null;
        if (con == null || drawableName == null || drawableName.equals("")) {
            LogUtils.e("ITBAppTypePullUtil.getDrawablerByFileName.params fileName(" + drawableName + ") is error or con is null");
            return drawable;
        }
        int drawableId = VPClient.getInstance().getApplicationContext().getResources().getIdentifier(
                drawableName, "drawable", VPClient.getInstance().getApplicationContext().getPackageName());
        if (drawableId > 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = con.getResources().getDrawable(drawableId, null);
            } else {
                drawable = con.getResources().getDrawable(drawableId);
            }
        } else {
            LogUtils.e("ITBAppTypePullUtil.getDrawablerByFileName.params fileName(" + drawableName + ") is notfound");
        }
        return drawable;
    }
}
