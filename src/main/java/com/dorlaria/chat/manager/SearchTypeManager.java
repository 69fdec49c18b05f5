/*
 * Picks one search implementation by type from the "search_type" entries read by
 * SearchTypePullUtil, and instantiates its class by reflection through a (Context, ListView)
 * constructor. The new instance is initialised with the entry's config params and the stored data
 * listener, then held in detail. setListView, setSearchDataListener and search forward to detail,
 * and each does nothing while detail is null. A search implementation must therefore be built with
 * initSearchListView or getSearchTypeView before calls reach it.
 */
package com.dorlaria.chat.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ListView;

import com.dorlaria.app.VPClient;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.bean.SearchTypeBean;
import com.dorlaria.chat.interfaces.ISearchDataListener;
import com.dorlaria.chat.interfaces.ISearchTypeDetail;
import com.dorlaria.chat.util.SearchTypePullUtil;
import com.dorlaria.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.util.List;

public class SearchTypeManager {
    protected Context mContext;
    protected ListView listView;
    protected ISearchTypeDetail detail;
    protected ISearchDataListener searchDataListener;


    public SearchTypeManager(Context con) {
        // The list view and listener start as null and are passed to the search implementation as
        // such.
        this(con, null, null);
    }

    public SearchTypeManager(Context con, ListView listView, ISearchDataListener searchDataListener) {
        mContext = con;
        this.listView = listView;
        this.searchDataListener = searchDataListener;
    }

    public void initSearchListView(String type) {
        if (type != null && !type.equals("")) {
            SearchTypePullUtil pullUtil = new SearchTypePullUtil();
            List<SearchTypeBean> list = pullUtil.getSearchTypeDataFromXml(VPClient.getInstance().getApplicationContext(), "search_type");
            if (list != null && list.size() > 0) {
                // Only the first entry whose type matches is used. An unknown type changes nothing
                // and leaves any earlier detail in place.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getType().equals(type)) {
                        getSearchTypeView(list.get(i).getType(), list.get(i).getClassName(), list.get(i).getConfigParams());
                        break;
                    }
                }
            }
        } else {
            LogUtils.e("SearchTypeManager.initListView params is empty");
        }
    }

    public void getSearchTypeView(String msgType, Class clz, List<ChatConfigParams> configParams) {
        if (clz == null || msgType == null) {
            return;
        }
        try {
            Class[] argtype = {Context.class, ListView.class};
            Object[] argparam = {mContext, listView};
            // The class must declare a constructor taking exactly (Context, ListView).
            // setAccessible lets a non-public one be used.
            Constructor constructor = clz.getDeclaredConstructor(argtype);
            constructor.setAccessible(true);
            ISearchTypeDetail created = (ISearchTypeDetail) constructor.newInstance(argparam);
            // detail is assigned only after init and the listener succeed.
            created.init(configParams);
            created.setSearchDataListener(searchDataListener);
            detail = created;
        } catch (Exception e) {
            // Any failure, including a class that does not implement ISearchTypeDetail, drops the
            // previous detail, so later calls do nothing.
            detail = null;
            e.printStackTrace();
        }
    }

    public void getSearchTypeView(String msgType, String clzName, List<ChatConfigParams> configParams) {
        if (TextUtils.isEmpty(clzName) || msgType == null) {
            LogUtils.e("SearchTypeManager.getSearchTypeView.params msgType(" + msgType + ") is empty or clzName(" + clzName + ") is empty");
            return;
        }
        try {
            // A class name that cannot be found is only logged, and any existing detail is kept.
            Class clz = Class.forName(clzName);
            getSearchTypeView(msgType, clz, configParams);
        } catch (ClassNotFoundException e) {
            LogUtils.e("SearchTypeManager.getSearchTypeView.params clzName(" + clzName + ") is not found");
            e.printStackTrace();
        }
    }


    public void setListView(ListView lv) {
        // The list view reaches only the current implementation. The mContext/listView pair given
        // at construction is what new instances receive.
        if (detail != null) {
            detail.initListView(lv);
        }
    }

    public void setSearchDataListener(ISearchDataListener listener) {
        if (detail != null) {
            detail.setSearchDataListener(listener);
        }
    }

    public void search(String str) {
        if (detail != null) {
            detail.onSearch(str);
        }
    }
}
