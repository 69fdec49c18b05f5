/*
 * Bridges calls from a web page in a Cordova host into Android. execute maps each action string to
 * one task: starting an activity by class name, sending a broadcast, opening another web window,
 * closing the current one, showing images, returning the page's parameters or launching another
 * app. JSON arguments become Intent extras through putExtras. Every call replaces callbackContext,
 * while calls that wait for a result copy it into resultCallbackContext; onActivityResult later
 * answers that callback with the "result" string a child returns, which exitWebApp sets on the
 * child side before finishing.
 */
package com.dorlaria.appshop.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.activity.FormImageShowActivity;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.appshop.H5AppParameter;
import com.dorlaria.mine.ActionConstans;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlugin extends CordovaPlugin {
    static String TAG = "ActivityPlugin";
    public static final String PLUGIN_ACTION_START_ACTIVITY = "startActivity";
    public static final String PLUGIN_ACTION_BROADCAST = "sendBroadcast";
    public static final String PLUGIN_ACTION_OPEN_H5_WINDOW = "openNewWeb";
    public static final String PLUGIN_ACTION_CLOSE_WEB = "closeWeb";
    /**
     * Same string as PLUGIN_ACTION_CLOSE_WEB, so both names select the closeWeb branch in execute.
     */
    public static final String PLUGIN_ACTION_FINISH = "closeWeb";
    public static final String PLUGIN_ACTION_BROWSE_IMAGES = "browseImages";
    public static final String PLUGIN_ACTION_GET_PARAMS = "getParams";
    /**关闭应用*/
    public static final String PLUGIN_ACTION_CLOSE_APP = "closeApp";
    /**调用第三方应用*/
    public static final String PLUGIN_ACTION_OPEN_APP = "openApp";
    /**
     * Default request code for startActivity, replaced when the props carry a "requestCode" entry.
     */
    public static final int MODAL_REQUEST_NORMAL_REQUEST = 1000;
    /**
     * Request code for web windows opened by startWebApps; onActivityResult always accepts it.
     */
    public static final int MODAL_REQUEST_WEB_REQUEST = 1001;

    /**
     * The code the last startActivity used; onActivityResult matches results against it.
     */
    private int anyActivityRequest;
    private int webActivityRequest;
    private int contactRequest;
    /**
     * Scratch slot that putExtras fills from a "requestCode" extra during startActivity; it is
     * reset to 0 before and after.
     */
    private int currentModalRequest;

    /**
     * Replaced on every execute call, so the helpers always answer the call in progress.
     */
    CallbackContext callbackContext = null;
    /**
     * Keeps the callback of the call that started an activity for result, so a later execute call
     * does not redirect the answer.
     */
    private CallbackContext resultCallbackContext = null;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        boolean result = true;
        PluginResult plgResult = new PluginResult(PluginResult.Status.OK, "");
        // anyActivityRequest is reset only for startActivity, so other actions leave an earlier
        // startActivity's code matchable. The web and contact codes are reset on every call.
        if (action.equals(PLUGIN_ACTION_START_ACTIVITY)) {
            anyActivityRequest = -1;
        }
        webActivityRequest = -1;
        contactRequest = -1;
        try {
            this.callbackContext = callbackContext;
            if (action.equals(PLUGIN_ACTION_START_ACTIVITY)) {
                // The arguments are the class name, needResult and optional props; with fewer than
                // three, no extras are added.
                if (args.length() >= 3) {
                    startActivity(args.getString(0), args.getBoolean(1), args.getJSONObject(2));
                } else {
                    startActivity(args.getString(0), args.getBoolean(1), null);
                }
            }
            else if (action.equals(PLUGIN_ACTION_OPEN_H5_WINDOW)) {
                if(args != null){
                    // Expects an object with a required "url" and an optional "params" object.
                    JSONObject arg_object = args.getJSONObject(0);
                    String url = arg_object.getString("url");
                    webActivityRequest = MODAL_REQUEST_WEB_REQUEST;
                    JSONObject paramJson = null;
                    if(arg_object.has("params")){
                        paramJson = arg_object.getJSONObject("params");
                    }
                    this.startWebApps(url, paramJson);
                }
            }
            else if (action.equals(PLUGIN_ACTION_BROADCAST)) {
                sendBroadcast(args.getString(0), args.getJSONObject(1));
            }
            else if(action.equals(PLUGIN_ACTION_CLOSE_WEB)) {
                // With exactly "closeWeb" and no arguments, this branch does nothing. The closeApp
                // branch below is reached by "closeApp" or by "closeWeb" in other letter case, and
                // finishes without a result.
                if(args.length() > 0) {
                    JSONObject resultParams = args.getJSONObject(0);
                    this.exitWebApp(resultParams);
                }
            }
            else if(action.equals(PLUGIN_ACTION_BROWSE_IMAGES)){
                browseImages(args.getJSONObject(0));
            }
            else if(PLUGIN_ACTION_GET_PARAMS.equalsIgnoreCase(action)){
                getActivityParams();
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_CLOSE_APP) || action.equalsIgnoreCase(PLUGIN_ACTION_CLOSE_WEB)){
                exitWebApp(null);
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_OPEN_APP)){
                // 调用第三方应用
                Log.e("cxy",args.toString());
                openApp(args.getJSONObject(0));
            }
        }
        catch (Exception e) {
            PluginResult r =new PluginResult(PluginResult.Status.JSON_EXCEPTION, "JSON Exception");
            callbackContext.sendPluginResult(r);
            result = false;
        }
        return result;
    }

    public void startActivity(String activityName, boolean needResult, JSONObject props) {
        try {
            // activityName must be a fully qualified class name that Class.forName can load.
            Intent intent = new Intent().setClass(this.cordova.getActivity(), Class.forName(activityName));
            anyActivityRequest = MODAL_REQUEST_NORMAL_REQUEST;
            currentModalRequest = 0;
            putExtras(props, intent);
            // A "requestCode" in props overrides the default; for example, props {"requestCode":7}
            // starts the activity with request code 7.
            if (currentModalRequest != 0) {
                anyActivityRequest = currentModalRequest;
                currentModalRequest = 0;
            }
            if (needResult) {
                // Only starts that wait for a result keep the callback; a plain start sends no
                // reply to the page.
                this.resultCallbackContext = this.callbackContext;
                this.cordova.startActivityForResult(this, intent, anyActivityRequest);
            } else {
                cordova.getActivity().startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            this.callbackContext.error("Class not found: " + activityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendBroadcast(String action, JSONObject props) {
        try {
            // The first argument becomes the intent action and the second becomes the extras; the
            // page then gets an OK result followed by success.
            Intent it = new Intent(action);
            this.putExtras(props, it);
            cordova.getActivity().sendBroadcast(it);
            PluginResult plgResult = new PluginResult(PluginResult.Status.OK, "");
            this.callbackContext.sendPluginResult(plgResult);
            this.callbackContext.success("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onDestroy() {
        // Drops both callbacks, so no result is sent after the plugin is torn down.
        this.callbackContext = null;
        this.resultCallbackContext = null;
        super.onDestroy();
    }

    private void putExtras(JSONObject extras, Intent outIntent) throws JSONException {
        if (extras != null) {
            // Values are mapped by runtime type. Integer, String, Long and Boolean go in as they
            // are, and a Double is rounded to a long (2.6 becomes 3). Arrays go in when
            // DataTypeUtils recognises them, and any other type, such as a nested object, is
            // skipped.
            Iterator<?> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Object rawValue = extras.get(key);
                if (rawValue != null) {
                    if (rawValue instanceof Integer) {
                        outIntent.putExtra(key, (Integer) rawValue);
                    } else if (rawValue instanceof String) {
                        outIntent.putExtra(key, rawValue.toString());
                    } else if (rawValue instanceof Long) {
                        outIntent.putExtra(key, (Long) rawValue);
                    } else if (rawValue instanceof Double) {
                        outIntent.putExtra(key, Math.round((Double) rawValue));
                    } else if (rawValue instanceof Boolean) {
                        outIntent.putExtra(key, (Boolean) rawValue);
                    } else if (DataTypeUtils.isIntegerArray(rawValue)) {
                        outIntent.putExtra(key, (Integer[]) rawValue);
                    } else if (DataTypeUtils.isLongArray(rawValue)) {
                        outIntent.putExtra(key, (Long[]) rawValue);
                    } else if (DataTypeUtils.isDoubleArray(rawValue)) {
                        outIntent.putExtra(key, (Double[]) rawValue);
                    }
                    // The "requestCode" key is still copied as an extra, and it is also read
                    // through getInt into currentModalRequest for startActivity.
                    if (key.equals("requestCode")) {
                        this.currentModalRequest = extras.getInt(key);
                    }
                }
            }
        }
    }
    public void exitWebApp(JSONObject result){
        // The result JSON travels as text under "result"; with null, the activity finishes without
        // setting a result.
        if(result != null) {
            Intent it = new Intent();
            it.putExtra("result", result.toString());
            this.cordova.getActivity().setResult(Activity.RESULT_OK, it);
        }
        this.cordova.getActivity().finish();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes on only RESULT_OK results whose code equals the last startActivity code or the
        // web-window code; others are ignored without a reply.
        if(resultCode == Activity.RESULT_OK && (requestCode == anyActivityRequest || requestCode == MODAL_REQUEST_WEB_REQUEST)){
            if(intent != null && intent.hasExtra("result")){
                String token = intent.getStringExtra("result");
                // The "result" string is sent as it is to the callback kept by startActivity or
                // startWebApps.
                if(token != null){
                    try {
                        PluginResult plgResult = new PluginResult(PluginResult.Status.OK, token);
                        this.resultCallbackContext.sendPluginResult(plgResult);
                        this.resultCallbackContext.success(token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    public void startWebApps(String url, JSONObject params) throws Exception{
        Intent it = new Intent();
        // Absolute http, https and file URLs pass through unchanged; anything else is resolved
        // against the current page's URL.
        if(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")){
            it.putExtra("url", url);
        }else{
            // Requires the host activity to be an H5Activity; otherwise the cast throws and
            // execute answers with JSON_EXCEPTION.
            String currUrl = ((H5Activity)this.cordova.getActivity()).getCurrentUrl();
            URL baseUrl = new URL(currUrl);
            //  url相对地址拼接
            URL newUrl = new URL(baseUrl, url);
            StringBuffer buff = new StringBuffer();
            buff.append(newUrl.getProtocol());
            buff.append("://");
            buff.append(newUrl.getHost());
            // getPort returns -1 when the URL names no port, so the colon and number are added
            // only for an explicit port.
            if(newUrl.getPort() >= 0){
                buff.append(":");
                buff.append(newUrl.getPort());
            }
            String p = newUrl.getPath();
            if(p == null){
                it.putExtra("url", buff.toString());
            }else{
                buff.append(p);
                p = newUrl.getQuery();
                // Empty query or fragment parts are left off, and non-empty ones are trimmed.
                if(p != null && p.trim().length() > 0){
                    buff.append("?");
                    buff.append(p.trim());
                }
                p = newUrl.getRef();
                if(p != null && p.trim().length() > 0){
                    buff.append("#");
                    buff.append(p.trim());
                }
                it.putExtra("url", buff.toString());
            }
        }
        // The new window opens through an implicit intent with the webview action. It carries the
        // current history id and the params as JSON text under "webParams".
        it.putExtra("srcHisId", ((H5Activity)this.cordova.getActivity()).getSrcHisId());
        it.setAction(ActionConstans.ACTION_WEBVIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        if(params != null){
            it.putExtra("webParams", params.toString());
        }
        // Registers this plugin for the result and keeps the callback before launching, so
        // onActivityResult can answer this call.
        this.cordova.setActivityResultCallback(this);
        this.resultCallbackContext = this.callbackContext;
        this.cordova.startActivityForResult(this, it, MODAL_REQUEST_WEB_REQUEST);
    }
    private void browseImages(JSONObject arg_object) throws JSONException {
        Intent it = new Intent(this.cordova.getActivity(), FormImageShowActivity.class);
        // The title is optional; without an "images" entry no activity starts and the page gets no
        // reply.
        if(arg_object.has("title") && arg_object.get("title")!= null){
            it.putExtra("title", arg_object.getString("title"));
        }
        if(arg_object.has("images") && arg_object.get("images")!= null){
            // The images are passed on as JSON text, whatever form they take in the arguments.
            it.putExtra("images", arg_object.get("images").toString());
            this.cordova.getActivity().startActivity(it);
        }
    }
    private void getActivityParams() throws JSONException{
        H5Activity act = (H5Activity)this.cordova.getActivity();
        List<H5AppParameter> params = act.getWebParams();
        JSONArray arr = new JSONArray();
        // With no parameters the page receives an empty JSON array; otherwise Gson serialises the
        // list, which is then parsed back into a JSONArray.
        if(params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().create();
            arr = new JSONArray(gson.toJson(params));
        }
        PluginResult plgResult = new PluginResult(PluginResult.Status.OK, arr);
        this.callbackContext.sendPluginResult(plgResult);
        this.callbackContext.success(arr);
    }

    /**
     * h5 通过要调用的包名打开第三方应用
     */
    protected void openApp(JSONObject arg_object) throws JSONException {
        // Nothing is launched without a "packagename" entry or with an empty "parameter".
        if(arg_object.has("packagename") && arg_object.get("packagename")!= null){
            String packagename = (String) arg_object.get("packagename");
            String parameter = null;
            if(arg_object.has("parameter") && arg_object.get("parameter")!= null){
                parameter = arg_object.getString("parameter");
            }
            if(!TextUtils.isEmpty(parameter)){
                // The parameter is split on "?": "page?id=3" launches with target "page" and
                // params {"parameter": "id=3"}. With more than one "?", only the text between the
                // first two is kept.
                String[] paramStr = parameter.split("\\?");
                HashMap<String,String> params = new HashMap<>();
                if(paramStr.length > 1){
                    params.put("parameter",paramStr[1]);
                }
                AppLauncher.getInstance().callApp(cordova.getActivity(), packagename, params, paramStr[0]);
            }

        }
    }
}
