/*
 * Keeps one process-wide table from request code to the executors that handle it.
 * registerReuqstHandler fills the table: it empties it, registers one shared DswRequestEntryPoint
 * under the value of each public static int REQ_ field, and adds an inline handler for codes 443
 * and 452. It then reads each static int field of the given R.xml class as an XML resource id.
 * registerXml turns each <request> element of a file whose root is <requests> into an
 * XmlRequestEntryPoint. Readers call getExecutors, which returns a copy, so they can walk the list
 * outside the lock.
 */
package com.dorlaria.request;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dorlaria.request.gen.WorkCircleRequest;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求码 → 执行器注册表。
 * res/xml 下根节点为 &lt;requests&gt; 的文件是请求配置，每行：
 * &lt;request code="67" op="com.dorlaria.sysmgr.user.getUserDetail.biz.ext"&gt;
 * &lt;bean key="userInfo" class="..."/&gt; &lt;list key="employee" class="..."/&gt; &lt;/request&gt;
 * 其它xml（消息类型等）跳过。
 */
public class RequestCenter {

    /**
     * Created lazily under the class lock in getInstance, so there is one table per process.
     */
    private static RequestCenter instance;

    /**
     * Guarded by this instance's lock; each list keeps registration order and never holds two
     * equal executors.
     */
    private final Map<Integer, List<IRequestExecutor>> executors = new HashMap<Integer, List<IRequestExecutor>>();

    public static synchronized RequestCenter getInstance() {
        if (instance == null) {
            instance = new RequestCenter();
        }
        return instance;
    }

    /**
     * Duplicates are found with equals, so registering the same object twice for a code adds it
     * once; two separate XmlRequestEntryPoint objects for one code are both kept.
     */
    public synchronized void registerHandler(int code, IRequestExecutor executor) {
        List<IRequestExecutor> list = executors.get(code);
        if (list == null) {
            list = new ArrayList<IRequestExecutor>();
            executors.put(code, list);
        }
        if (!list.contains(executor)) {
            list.add(executor);
        }
    }

    public synchronized List<IRequestExecutor> getExecutors(int code) {
        List<IRequestExecutor> list = executors.get(code);
        // An unknown code gives an empty immutable list; otherwise a copy is returned, so later
        // registrations don't change a list a caller is iterating.
        return list == null ? Collections.<IRequestExecutor>emptyList() : new ArrayList<IRequestExecutor>(list);
    }

    /**
     * @param rXmlClass 应用的R.xml类
     */
    public void registerReuqstHandler(Context context, Class rXmlClass) throws Exception {
        // Clearing first lets the method run again without doubling the entries.
        synchronized (this) {
            executors.clear();
        }
        // 文件云请求
        DswRequestEntryPoint dsw = new DswRequestEntryPoint();
        for (Field f : DswRequestEntryPoint.class.getFields()) {
            // getFields also returns inherited public fields; if two REQ_ fields share a value,
            // the one instance is still registered only once for it.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getName().startsWith("REQ_")) {
                registerHandler(f.getInt(null), dsw);
            }
        }
        // 工作圈
        IRequestExecutor workCircle = new IRequestExecutor() {
            @Override
            public boolean executor(int code, Object requestFlag, HashMap<String, Object> parameters) {
                try {
                    // Only 443 and 452 are handled here; any other code is reported as not
                    // handled.
                    if (code == 443) {
                        WorkCircleRequest.changeCover(requestFlag, parameters);
                    } else if (code == 452) {
                        WorkCircleRequest.deleteWorkcircle(requestFlag, parameters);
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    // A failure is handed to RequestUtils and still counts as handled, so true is
                    // returned below.
                    RequestUtils.handleException4Request(code, requestFlag, parameters, e);
                }
                return true;
            }
        };
        registerHandler(443, workCircle);
        registerHandler(452, workCircle);

        // Without an R.xml class only the built-in handlers above are registered.
        if (rXmlClass == null) {
            return;
        }
        for (Field f : rXmlClass.getFields()) {
            // Each static int field is taken as an XML resource id; files that are not request
            // configs are skipped inside registerXml.
            if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) {
                registerXml(context, f.getInt(null));
            }
        }
    }

    private void registerXml(Context context, int xmlId) throws Exception {
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            int eventType = parser.getEventType();
            // Skips the prolog to reach the root element; an empty document, or a root other than
            // <requests>, ends the read with nothing registered.
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            if (eventType == XmlPullParser.END_DOCUMENT || !"requests".equals(parser.getName())) {
                return;
            }
            int code = 0;
            String op = null;
            Map<String, XmlRequestEntryPoint.Result> results = null;
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("request".equals(tag)) {
                        // A missing or non-numeric code attribute throws here, and the exception
                        // ends registerReuqstHandler.
                        code = Integer.parseInt(parser.getAttributeValue(null, "code"));
                        op = parser.getAttributeValue(null, "op");
                        // LinkedHashMap keeps the file's key order; a key repeated inside one
                        // request takes the later class.
                        results = new LinkedHashMap<String, XmlRequestEntryPoint.Result>();
                    } else if (results != null && ("bean".equals(tag) || "list".equals(tag))) {
                        results.put(parser.getAttributeValue(null, "key"),
                                new XmlRequestEntryPoint.Result(parser.getAttributeValue(null, "class"), "list".equals(tag),
                                        "true".equals(parser.getAttributeValue(null, "save"))));
                    }
                } else if (eventType == XmlPullParser.END_TAG && "request".equals(parser.getName())) {
                    // Registered at the closing tag, after all bean and list children are
                    // collected; results is then reset so stray children after it are ignored.
                    registerHandler(code, new XmlRequestEntryPoint(code, op, results));
                    results = null;
                }
            }
        } finally {
            // Closed in finally, so the parser is released on the early return and on parse
            // errors.
            parser.close();
        }
    }
}
