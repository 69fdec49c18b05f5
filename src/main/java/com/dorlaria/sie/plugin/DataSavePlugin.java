/*
 * Stores, reads and deletes text records keyed by dataId for a Cordova page, with DataSaveUtil
 * doing the storage. execute matches the action name without regard to case and dispatches to the
 * save, get, clean or get-all handler. Each handler replies through the callbackContext field set
 * on that call. Replies are JSON objects carrying state, msg and the data, or plain text such as
 * "empty", "params empty" or an "exception:" message. setCallbackContextDataInfo and
 * setCallbackData are the shared reply helpers.
 */
package com.dorlaria.sie.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.dorlaria.sie.bean.MpPluginV;
import com.dorlaria.sie.utils.DataSaveUtil;

import java.sql.SQLException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTML:
 * cordova.exec(callback, error,'DataSavePlugin', 'action',args);
 * <p/>
 * callback(return js function):
 * callback: success function, return result data
 * error: failed function, return error data
 * action:(saveData/getData/cleanData/getDataAll): execute operate action
 * args[0]:JSONObject : with "dataId" and, for saveData, "content"
 */
public class DataSavePlugin extends CordovaPlugin {
    public static final String PLUGIN_ACTION_DATA_ACTION = "saveData";

    public static final String PLUGIN_ACTION_DATA_ACTION_GET = "getData";
    public static final String PLUGIN_ACTION_DATA_ACTION_CLEAR = "cleanData";
    public static final String PLUGIN_ACTION_DATA_ACTION_GET_ALL = "getDataAll";

    /**
     * Overwritten on each execute call and read by every handler. The handlers run synchronously
     * inside execute, so each one replies to the call that invoked it.
     */
    public CallbackContext callbackContext = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Any exception from a handler is logged and sent to the page as an error with its
        // message, and execute returns false. An unknown action name still returns true and
        // gets no callback.
        boolean isSuccess = false;
        try {
            // equalsIgnoreCase lets "SAVEDATA" or "SaveData" match too.
            if (action.equalsIgnoreCase(PLUGIN_ACTION_DATA_ACTION)) {// 保存数据
                saveHtmlData(args);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_DATA_ACTION_GET)) {// 获取一条/多条数据
                getHtmlSavedata(args);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_DATA_ACTION_CLEAR)) {// 单条数据删除
                clearDatas(args);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_DATA_ACTION_GET_ALL)) {// 获取所有数据
                getAllData();
            }
            isSuccess = true;
        } catch (Exception e) {
            Log.e("DataSavePlugin", "execute failed", e);
            callbackContext.error("exception:" + e.getLocalizedMessage());
        }

        // This is false only when a handler threw.
        return isSuccess;
    }

    /**
     * 获取所有缓存数据
     */
    private void getAllData() {
        try {
            List<MpPluginV> list = DataSaveUtil.getAllData();
            JSONObject obj = new JSONObject();
            // A null or empty list is answered with the text "empty" under ERROR status.
            if (list != null && list.size() > 0) {
                JSONArray array = new JSONArray();
                for (MpPluginV mpPluginV : list) {
                    JSONObject object = new JSONObject();
                    // Each stored row becomes an object with dataId and content, in the order
                    // DataSaveUtil returned them.
                    object.put("dataId", mpPluginV.dataId);
                    object.put("content", mpPluginV.content);
                    array.put(object);
                }
                obj.put("msg", "成功");
                obj.put("state", "1");
                obj.put("list", array);
                PluginResult plgResult = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(plgResult);
                callbackContext.success(obj);
            } else {
                setCallbackContextDataInfo(PluginResult.Status.ERROR, "empty");
            }
        } catch (Exception e) {
            // Exceptions here are only logged and not rethrown, so execute still returns true and
            // the page may get no reply.
            Log.e("DataSavePlugin", e.getMessage());
        }
    }

    /**
     * 保存数据
     *
     * @param args
     * @throws JSONException
     */
    private void saveHtmlData(JSONArray args) throws JSONException {
        // With null or empty args, nothing is sent back.
        if (args != null && args.length() > 0) {
            JSONObject json = args.getJSONObject(0);
            // A missing dataId or content key throws JSONException, which execute's catch reports
            // as an error.
            String id = json.getString("dataId");
            String content = json.getString("content");
            // Both values must be non-empty. Otherwise the reply is "params empty" under ERROR
            // status.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(content)) {
                int res = 0;
                try {
                    res = DataSaveUtil.saveHtmlReturnData(id, content);
                    JSONObject obj = new JSONObject();
                    // saveResult carries back whatever integer saveHtmlReturnData returned.
                    obj.put("saveResult", res);
                    obj.put("state", "1");
                    obj.put("msg", "成功");

                    PluginResult plgResult = new PluginResult(PluginResult.Status.OK, obj);
                    callbackContext.sendPluginResult(plgResult);
                    callbackContext.error(obj);

                } catch (SQLException e) {
                    PluginResult plgResult = new PluginResult(PluginResult.Status.ERROR,
                            "exception:" + e.getLocalizedMessage());
                    callbackContext.sendPluginResult(plgResult);
                    callbackContext.error("exception:" + e.getLocalizedMessage());
                }
            } else {
                PluginResult plgResult = new PluginResult(PluginResult.Status.ERROR, "params empty");
                callbackContext.sendPluginResult(plgResult);
                callbackContext.error("params empty");
            }
        }
    }

    /**
     * 获取一条或多条数据信息
     *
     * @param args
     * @throws Exception
     */
    private void getHtmlSavedata(JSONArray args) throws Exception {
        String id = args.getJSONObject(0).getString("dataId");
        List<String> params = null;
        // The id "0" fetches every saved record, and any other non-empty id fetches by that id. An
        // empty id leaves params null, which setCallbackData answers with "empty".
        if (!TextUtils.isEmpty(id) && !id.equalsIgnoreCase("0")) {
            params = DataSaveUtil.getHtmlReturnDataById(id);
        } else if (id.equalsIgnoreCase("0")) {
            params = DataSaveUtil.getHtmlReturnData();
        }
        setCallbackData(params);
    }

    /**
     * 清除单个数据
     *
     * @param args
     * @throws Exception
     */
    private void clearDatas(JSONArray args) throws Exception {
        String id = args.getJSONObject(0).getString("dataId");
        // An empty id deletes nothing and sends no reply.
        if (!TextUtils.isEmpty(id)) {
            DataSaveUtil.deleteDataById(id);
            String msg = "OK";
            setCallbackContextDataInfo(PluginResult.Status.OK, msg);
        }
    }

    /**
     * 以指定状态返回文本信息
     *
     * @param status
     * @param str
     */
    private void setCallbackContextDataInfo(PluginResult.Status status, String str) {
        // The given text goes out with the given status.
        PluginResult plgResult = new PluginResult(status, str);
        callbackContext.sendPluginResult(plgResult);
        callbackContext.error(str);
    }

    /**
     * 数据返回方法
     *
     * @param params
     * @throws Exception
     */
    private void setCallbackData(List<String> params) throws Exception {
        JSONObject obj = new JSONObject();

        if (params != null && params.size() > 0) {
            // The list is flattened with List.toString. For example, the entries a and b become
            // the string "[a, b]", not a JSON array.
            obj.put("params", params.toString());

            PluginResult plgResult = new PluginResult(PluginResult.Status.OK, obj);
            callbackContext.sendPluginResult(plgResult);
            callbackContext.error(obj);
        } else {
            setCallbackContextDataInfo(PluginResult.Status.ERROR, "empty");
        }
    }

}
