/*
 * Cordova plugin that, for the "sign" action, opens SignatureActivity for a result and keeps the
 * CallbackContext of that call. When the activity returns, onActivityResult answers the stored
 * callback either with the "result" string or with an error. The stored callback is cleared when
 * the plugin is destroyed. The two private helpers build an image-browsing intent and send the
 * host H5Activity's web parameters as a JSON array.
 */
package com.dorlaria.signature;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.appshop.H5AppParameter;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 签名板插件，用于H5获取原生的电子签名功能
 */
public class SignturePlugin extends CordovaPlugin {
    static String TAG = "SignturePlugin";

    /**
     * Holds the callback of the latest execute call; each call overwrites it, so only the last
     * caller receives the activity's result.
     */
    CallbackContext callbackContext = null;

    public static final String PLUGIN_ACTION_START_ACTIVITY = "sign";//开始页面
    public static final int REQUEST_CODE_SIGNTURE = 0x6666;//开始签名的页面

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            // Stored before the action is checked, so any action, known or not, replaces the
            // pending callback.
            this.callbackContext = callbackContext;
            if (action.equals(PLUGIN_ACTION_START_ACTIVITY)) {
                Intent intent = new Intent().setClass(cordova.getActivity(), SignatureActivity.class);
                cordova.startActivityForResult(SignturePlugin.this, intent, REQUEST_CODE_SIGNTURE);
            }
            // Returns true for every action that does not throw, including actions other than
            // "sign".
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onDestroy() {
        this.callbackContext = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode,resultCode,intent);
        // The callback is answered with the token when the page returns RESULT_OK with a "result"
        // extra. A cancel or a failed upload is answered with an error.
        if( resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("result")){
            // A RESULT_OK intent whose "result" extra is null gets no reply at all.
            String token = intent.getStringExtra("result");
            if(token != null){
                try {
                    // The token is delivered twice, first as an OK plugin result and then through
                    // success.
                    PluginResult plgResult = new PluginResult(PluginResult.Status.OK, token);
                    callbackContext.sendPluginResult(plgResult);
                    callbackContext.success(token);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if (callbackContext != null) {
            callbackContext.error("Signature cancelled or failed");
        }
    }

    /**
     * Title and images are copied into the intent as strings, and the activity is started only
     * when "images" is present.
     */
    private void browseImages(JSONObject query) throws JSONException {
        Intent intent = new Intent();

        if (query.has("title") && query.get("title") != null) {
            intent.putExtra("title", query.getString("title"));
        }

        if (query.has("images") && query.get("images") != null) {
            intent.putExtra("images", query.get("images").toString());
            cordova.getActivity().startActivity(intent);
        }
    }


    /**
     * The parameter list is serialised with Gson and re-parsed as a JSONArray; an empty or null
     * list is answered with a null array.
     */
    private void getActivityParams() throws JSONException {
        H5Activity act = (H5Activity) cordova.getActivity();
        List<H5AppParameter> params = act.getWebParams();
        JSONArray arr = null;
        if( params != null && params.size() > 0 ){
            Gson gson = new GsonBuilder().create();
            String jsonStr = gson.toJson(params);
            arr = new JSONArray(jsonStr);
        }

        PluginResult plgResult = new PluginResult(PluginResult.Status.OK, arr);
        callbackContext.sendPluginResult(plgResult);
        callbackContext.success(arr);

    }
}
