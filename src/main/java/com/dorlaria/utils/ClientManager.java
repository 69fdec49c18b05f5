/*
 * Picks the app's client implementation from an XML resource. getClientTypeDataFromXml finds
 * res/xml/<fileName>, turns each <client-type> element's type and class attributes into a
 * ClientType, and returns them in document order. initDefaultType loads that list from
 * client_type. For each entry whose type is "VPClient" (ignoring case), it instantiates the named
 * class by reflection, installs it as the VPClient singleton and calls init. If several entries
 * match, each replaces the one before, so the last match wins.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.ClientType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 根据当前保存的client信息来选择当前所用的client
 */
public class ClientManager {
    public static final String FILE_CLIENT = "client_type";

    public void initDefaultType(Context con) {
        List<ClientType> list = getClientTypeDataFromXml(con, FILE_CLIENT);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType().equalsIgnoreCase("VPClient")) {
                    try {
                        // The class needs a public no-argument constructor and must be a VPClient;
                        // if not, the exception is printed and the current instance stays.
                        VPClient clientTemp = (VPClient) Class.forName(list.get(i).getClassName()).newInstance();
                        // Installed before init so that init runs on the new instance through
                        // getInstance.
                        VPClient.setInstance(clientTemp);
                        VPClient.getInstance().init(con);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    public List<ClientType> getClientTypeDataFromXml(Context con, String fileName) {
        List<ClientType> list = null;
        if (con != null && !TextUtils.isEmpty(fileName)) {
            // Returns null for a null context or empty name, and an empty list when the resource
            // is not found.
            list = new ArrayList<ClientType>();
            XmlResourceParser xpp = null;
            try {
                xpp = loadDDLXML(con, fileName);
                if (xpp != null) {
                    ClientType bean = new ClientType();
                    // Starting at -1 matches neither branch, so the first pass only calls next()
                    // and moves past the parser's start state.
                    int eventType = -1;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            if (xpp.getName().equals("client-type")) {
                                String type = xpp.getAttributeValue(null, "type");
                                String className = xpp.getAttributeValue(null, "class");
                                // An absent attribute is stored as null.
                                bean.setType(type);
                                bean.setClassName(className);
                            }
                        } else if (eventType == XmlPullParser.END_TAG) {
                            if (xpp.getName().equals("client-type")) {
                                // The bean is added at the element's end tag and then replaced
                                // with a fresh one, so list entries never share an object.
                                list.add(bean);
                                bean = new ClientType();
                            }
                        }
                        eventType = xpp.next();
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (xpp != null) {
                    xpp.close();
                }

            }

        }
        return list;
    }

    private XmlResourceParser loadDDLXML(Context con, String fileName) {
        int id = con.getResources().getIdentifier(fileName, "xml", con.getPackageName());
        // getIdentifier returns 0 when no such xml resource exists.
        if (id > 0) {
            return con.getResources().getXml(id);
        }
        return null;
    }
}
