/*
 * Sends two work-circle server calls, changing the cover and deleting a circle entry, and reports
 * every outcome as an EventBus event. Each call has three overloads that chain together. The first
 * supplies a fixed event code. The second checks connectivity and turns the parameter map into a
 * JSONObject. The third calls RequestUtils.syncRest and parses the reply. Subscribers match events
 * by the what code and the requestFlag object passed in, and both travel unchanged into every
 * event. The class keeps no state, so any overload can be called directly with its own code or
 * URL.
 */
package com.dorlaria.request.gen;

import com.android.volley.NoConnectionError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpCircleMsgHis;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.NetworkUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkCircleRequest {

    
    /**
     * 更换封面
     * com.dorlaria.msg.circle.changeCover.biz.ext
     * @throws JSONException
     */
    public static void changeCover(Object requestFlag, HashMap<String, Object> params) throws JSONException{
        // Uses event code 443, so subscribers see what == 443 on the complete or error event for
        // this call.
        changeCover(443, requestFlag, params);
    }
    /**
     * 更换封面
     * com.dorlaria.msg.circle.changeCover.biz.ext
     * @param what eventCode
     * @throws JSONException
     */
    public static void changeCover(int what, Object requestFlag, HashMap<String, Object> params) throws JSONException{
        // With no network, no request is made and a RequestErrorEvent is posted instead, carrying
        // a NoConnectionError and the caller's what and requestFlag.
        if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
            NoConnectionError error = new NoConnectionError();
            RequestErrorEvent errorEvent = new RequestErrorEvent();
            errorEvent.what = what;
            errorEvent.errMsg = "no network!";
            errorEvent.exception = error;
            errorEvent.requestFlag  = requestFlag;
            EventBus.getDefault().post(errorEvent);
        }else{
            String vUrl =  UrlConstants.MP_HOST + "com.dorlaria.msg.circle.changeCover.biz.ext";
            // The date format makes any Date value in params serialize as text such as 2020-01-31
            // 08:05:00, and the map is then re-parsed into the JSONObject the server receives.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            changeCover(what,requestFlag,vUrl,json);
        }
    }
    /**
     * 更换封面
     * com.dorlaria.msg.circle.changeCover.biz.ext
     * @param what eventCode
     * @throws JSONException
     */
    public static void changeCover(int what, final Object requestFlag, String vUrl,  JSONObject params) throws JSONException {
        JSONObject json;
        try {
            // A null reply posts no event at all, so a subscriber waiting on this requestFlag gets
            // neither a complete nor an error event.
            json = RequestUtils.syncRest(vUrl, params);
            if (json != null) {
                afterRequestchangeCover(what, requestFlag, json);
            }
        }catch(Exception e){
            e.printStackTrace();
            RequestUtils.handleException4Request(what, requestFlag, null,e);
        }
    }
    
    
    /**
     * Builds the complete event with a response map that holds at most errCode and errMsg, each as
     * a string. A key that is absent or JSON null in the reply is absent from the map.
     */
    private static void afterRequestchangeCover(int what, Object requestFlag, JSONObject json) throws JSONException{
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();;
        RequestCompleteEvent rce = new RequestCompleteEvent();
        rce.what = what;
        rce.requestFlag  = requestFlag;
        HashMap<String,Object> data = new HashMap<String,Object>();
        rce.response = data;
        // The isNull test skips an explicit JSON null, so the map never gets an entry for a null
        // errCode.
        if(json.has("errCode") && !json.isNull("errCode") && json.get("errCode") != null){
            data.put("errCode", json.getString("errCode"));
        }
        if(json.has("errMsg") && !json.isNull("errMsg") && json.get("errMsg") != null){
            data.put("errMsg", json.getString("errMsg"));
        }
        EventBus.getDefault().post(rce);
    }
    
    /**
     * 删除朋友圈内容
     * com.dorlaria.chat.circle.deleteWorkcircle.biz.ext
     * @throws JSONException
     */
    public static void deleteWorkcircle(Object requestFlag, HashMap<String, Object> params) throws JSONException{
        // Uses event code 452 for delete results.
        deleteWorkcircle(452, requestFlag, params);
    }
    /**
     * 删除朋友圈内容
     * com.dorlaria.chat.circle.deleteWorkcircle.biz.ext
     * @param what eventCode
     * @throws JSONException
     */
    public static void deleteWorkcircle(int what, Object requestFlag, HashMap<String, Object> params) throws JSONException{
        // Same offline handling as changeCover: only a RequestErrorEvent with NoConnectionError is
        // posted.
        if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
            NoConnectionError error = new NoConnectionError();
            RequestErrorEvent errorEvent = new RequestErrorEvent();
            errorEvent.what = what;
            errorEvent.errMsg = "no network!";
            errorEvent.exception = error;
            errorEvent.requestFlag  = requestFlag;
            EventBus.getDefault().post(errorEvent);
        }else{
            String vUrl =  UrlConstants.MP_HOST + "com.dorlaria.chat.circle.deleteWorkcircle.biz.ext";
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            deleteWorkcircle(what,requestFlag,vUrl,json);
        }
    }
    /**
     * 删除朋友圈内容
     * com.dorlaria.chat.circle.deleteWorkcircle.biz.ext
     * @param what eventCode
     * @throws JSONException
     */
    public static void deleteWorkcircle(int what, final Object requestFlag, String vUrl,  JSONObject params) throws JSONException {
        JSONObject json;
        try {
            json = RequestUtils.syncRest(vUrl, params);
            if (json != null) {
                 afterRequestdeleteWorkcircle(what, requestFlag, json);
            }
        }catch(Exception e){
            e.printStackTrace();
            RequestUtils.handleException4Request(what, requestFlag, null,e);
        }
    }
    
    
    /**
     * Besides errCode and errMsg, a non-null circleMsg object in the reply is parsed with the same
     * date format into MpCircleMsgHis. It is pushed to the client's database handler queue under
     * code 8 and also placed in the response map under "circleMsg".
     */
    private static void afterRequestdeleteWorkcircle(int what, Object requestFlag, JSONObject json) throws JSONException{
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent rce = new RequestCompleteEvent();
        JSONObject dataJson;
        rce.what = what;
        rce.requestFlag  = requestFlag;
        HashMap<String,Object> data = new HashMap<String,Object>();
        rce.response = data;
        if(json.has("errCode") && !json.isNull("errCode") && json.get("errCode") != null){
            String errCode = json.getString("errCode");
            data.put("errCode", errCode);
        }
        if(json.has("errMsg") && !json.isNull("errMsg") && json.get("errMsg") != null){
            String errMsg = json.getString("errMsg");
            data.put("errMsg", errMsg);
        }
        if(json.has("circleMsg") && !json.isNull("circleMsg") && json.get("circleMsg") != null){
            dataJson = json.getJSONObject("circleMsg");
            MpCircleMsgHis circleMsg = gson.fromJson(dataJson.toString(), MpCircleMsgHis.class);
            // The queue push happens before the event is posted, and a JSON parse failure above
            // stops both the push and the complete event.
            VPClient.getInstance().getDbHandlerQueue().push(8, circleMsg);
            data.put("circleMsg", circleMsg);
        }
        EventBus.getDefault().post(rce);
    }
    
    
}
