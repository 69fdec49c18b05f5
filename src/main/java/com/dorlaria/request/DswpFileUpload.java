/*
 * Wraps each server operation on files, folders, permissions, chat files and departments in the
 * same three-step path. A public entry method checks connectivity and turns a HashMap of
 * parameters into a JSONObject using a Gson with a fixed date pattern. A second overload calls
 * RequestUtils.syncRest on the built URL. A private after-method then converts the known response
 * fields into beans and posts a RequestCompleteEvent on the default EventBus, while failures are
 * posted as RequestErrorEvent. Callers learn outcomes only through these events, which carry the
 * eventId they passed, and no state is kept between calls.
 */
package com.dorlaria.request;

import com.android.volley.NoConnectionError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.MpRoleUserV;
import com.dorlaria.bean.PowerPersonBean;
import com.dorlaria.bean.WpFileFolder;
import com.dorlaria.bean.WpFilePower;
import com.dorlaria.bean.WpFileUpdateBean;
import com.dorlaria.bean.WpFilesData;
import com.dorlaria.bean.powersExtBean;
import com.dorlaria.beans.NetDicBean;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static request methods. A caller picks an eventId and subscribes to
 * RequestCompleteEvent and RequestErrorEvent. Both event kinds carry that id in what, and a few
 * methods also carry a requestFlag, so subscribers can tell responses apart.
 */
public class DswpFileUpload {

    /**
     * Entry point for the queryPowerByUser service and the template that most entry methods below
     * follow. It either posts a no-network error and stops, or builds the parameters and hands off
     * to the overload that performs the call. The map-to-JSON conversion runs outside any try
     * block, so a JSONException raised there reaches the caller instead of becoming an event.
     */
    public static void queryPowerByUser(int eventId , HashMap<String, Object> params) throws JSONException {
        // The check gets its Context from the VPClient singleton, so callers pass no Context. When
        // it fails, no URL is built and no request is attempted.
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            // This error event sets what, errMsg and exception. Subscribers therefore see the same
            // eventId they would get on success, and can tell the offline case from the
            // NoConnectionError instance or the "no network!" text.
            EventBus.getDefault().post(evt);
            return;
        }

        // The URL is the MP_HOST prefix plus a dotted service name ending in .biz.ext. Across the
        // entry methods only the service name part changes.
        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpPower.queryPowerByUser.biz.ext";

        // A null map and an empty map are treated alike: both send null parameters to syncRest,
        // and no Gson is created.
        if (params != null && params.size() > 0) {
            // The date pattern makes Gson write any java.util.Date value in params as a
            // year-month-day hour:minute:second string instead of its default format. Other values
            // are written by their runtime type.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            // Gson produces JSON text, which org.json parses back into the JSONObject form that
            // syncRest takes. For example, a map holding fileId mapped to Integer 7 becomes the
            // object {"fileId":7}.
            json = new JSONObject(gson.toJson(params));
            queryPowerByUser(eventId , vUrl, json);
        } else
            queryPowerByUser(eventId , vUrl, null);
    }


    /**
     * Performs the call and dispatches the outcome. Any Exception is caught here and posted
     * through handleExceptionqueryPowerByUser, whether it comes from syncRest or from a
     * getJSONArray failure inside afterRequestqueryPowerByUser. No Exception therefore leaves this
     * overload.
     */
    public static void queryPowerByUser(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            // When syncRest returns null, neither a complete nor an error event is posted. A
            // subscriber waiting on this eventId then receives nothing for that call.
            if(json != null)
                afterRequestqueryPowerByUser(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionqueryPowerByUser(eventId, e);
        }
    }

    /**
     * Wraps a failure as a RequestErrorEvent holding the caller's eventId and the exception.
     * errMsg stays unset here, unlike in the no-network event.
     */
    private static void handleExceptionqueryPowerByUser(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Converts the response into a map stored in evt.response and posts the event. deptPower and
     * orgPower are guarded only by has, so a key present with a JSON null makes getJSONArray
     * throw. The calling overload catches that JSONException and posts an error event instead of a
     * complete event.
     */
    private static void afterRequestqueryPowerByUser(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1102;
        evt.what = eventId;
        // Keys in this map mirror the JSON field names, so subscribers look up evt.response with
        // the names the server uses.
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("deptPower")){
	        JSONArray field = json.getJSONArray("deptPower");
            // The anonymous TypeToken subclass keeps the element type MpRoleUserV at runtime; with
            // a raw List class, Gson would build generic maps for the elements. The array is
            // turned back into text because Gson reads strings here, not org.json trees.
            List<MpRoleUserV> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<MpRoleUserV>>(){}.getType());
            eventParams.put("deptPower", data);
        }
        if(json.has("orgPower")){
	        JSONArray field = json.getJSONArray("orgPower");
            List<MpRoleUserV> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<MpRoleUserV>>(){}.getType());
            eventParams.put("orgPower", data);
        }
        // org.json stores a JSON null as JSONObject.NULL, not Java null, so this test also passes
        // for a null value. Values are kept as org.json parsed them (String, Integer and so on),
        // so subscribers must cast.
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        // Example: a response {"deptPower":[],"errMsg":null} yields deptPower mapped to an empty
        // list and errMsg mapped to JSONObject.NULL. errCode is left out because its key is
        // absent.
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        // Posted only after every field has been copied, so the map a subscriber receives is
        // already complete.
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the saveWpFolder service with the same flow as queryPowerByUser. An offline call
     * ends in a no-network error event; otherwise the parameter map becomes a JSONObject, or null
     * when it is null or empty.
     */
    public static void saveWpFolder(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.saveWpFolder.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            saveWpFolder(eventId , vUrl, json);
        } else
            saveWpFolder(eventId , vUrl, null);
    }


    /**
     * Runs the request. A null response posts nothing. Any Exception, including a JSONException
     * from reading the folder object, is reported through handleExceptionsaveWpFolder.
     */
    public static void saveWpFolder(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestsaveWpFolder(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionsaveWpFolder(eventId, e);
        }
    }

    /**
     * Posts the failure under the same eventId the success path would use, so one subscriber can
     * handle both outcomes.
     */
    private static void handleExceptionsaveWpFolder(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Builds the response map for a saved folder. Every guard here also checks isNull, so a field
     * the server sends as JSON null is left out of the map. It is neither stored as
     * JSONObject.NULL nor allowed to make getJSONObject throw.
     */
    private static void afterRequestsaveWpFolder(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1105;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        // has keeps getJSONObject from throwing on a missing key, and isNull is what filters an
        // explicit null, since org.json's get returns JSONObject.NULL rather than Java null.
        if(json.has("folder") && (!json.isNull("folder")) && json.get("folder") != null){
	        JSONObject field = json.getJSONObject("folder");
            // A single object maps straight to WpFileFolder.class, so the list TypeToken used
            // elsewhere is not needed.
            WpFileFolder data = gson.fromJson(field.toString(), WpFileFolder.class);
            eventParams.put("folder", data);
        }
        if(json.has("errCode") && (!json.isNull("errCode")) && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && (!json.isNull("errMsg")) && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the queryManyPeopleFile service, with the same offline handling and map conversion
     * as the other entry methods.
     */
    public static void queryManyPeopleFile(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.queryManyPeopleFile.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            queryManyPeopleFile(eventId , vUrl, json);
        } else
            queryManyPeopleFile(eventId , vUrl, null);
    }


    /**
     * Calls the service and hands a non-null response to afterRequestqueryManyPeopleFile.
     * Exceptions go to handleExceptionqueryManyPeopleFile with the same eventId.
     */
    public static void queryManyPeopleFile(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryManyPeopleFile(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionqueryManyPeopleFile(eventId, e);
        }
    }

    /**
     * Posts the failure carrying only eventId and the exception, so subscribers get no response
     * map on this path.
     */
    private static void handleExceptionqueryManyPeopleFile(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Maps a paged file listing. files becomes a List<NetDicBean> and page a Page bean, each
     * skipped when missing or null. errCode and errMsg are tested with has alone, so a JSON null
     * there is stored as JSONObject.NULL.
     */
    private static void afterRequestqueryManyPeopleFile(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1109;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("files") && (!json.isNull("files")) && json.get("files") != null){
	        JSONArray field = json.getJSONArray("files");
            // The TypeToken keeps NetDicBean as the element type, so list items arrive as beans
            // rather than generic maps.
            List<NetDicBean> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<NetDicBean>>(){}.getType());
            eventParams.put("files", data);
        }
        if(json.has("page") && (!json.isNull("page")) && json.get("page") != null){
	        JSONObject field = json.getJSONObject("page");
            // page is an object, so it is read directly into the Page class. It sits beside files
            // under its own key.
            Page data = gson.fromJson(field.toString(), Page.class);
            eventParams.put("page", data);
        }
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the queryDeleteLogInfo service. Like its siblings, it sends null parameters when
     * params is null or empty.
     */
    public static void queryDeleteLogInfo(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.queryDeleteLogInfo.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            queryDeleteLogInfo(eventId , vUrl, json);
        } else
            queryDeleteLogInfo(eventId , vUrl, null);
    }


    /**
     * Same request-and-dispatch step as the other overloads, with failures posted by
     * handleExceptionqueryDeleteLogInfo.
     */
    public static void queryDeleteLogInfo(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryDeleteLogInfo(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionqueryDeleteLogInfo(eventId, e);
        }
    }

    /**
     * Builds an error event with eventId and the exception and posts it on the default bus.
     */
    private static void handleExceptionqueryDeleteLogInfo(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Checks the deletLogs, page, errCode and errMsg fields, requiring each key to exist and not
     * be JSON null, then posts the complete event. evt.response is a new HashMap created for this
     * call.
     */
    private static void afterRequestqueryDeleteLogInfo(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1111;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("deletLogs") && (!json.isNull("deletLogs")) && json.get("deletLogs") != null){
	        json.get("deletLogs");
        }
        if(json.has("page") && (!json.isNull("page")) && json.get("page") != null){
	        json.get("page");
        }
        if(json.has("errCode") && (!json.isNull("errCode")) && json.get("errCode") != null){
	        json.get("errCode");
        }
        if(json.has("errMsg") && (!json.isNull("errMsg")) && json.get("errMsg") != null){
	        json.get("errMsg");
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for queryFileUserPower, which also takes a requestFlag. This is a caller-supplied
     * object placed in the success map, letting a subscriber tie a response to the request that
     * caused it. The no-network error event built here does not carry the flag.
     */
    public static void queryFileUserPower(Object requestFlag, int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpPower.queryFileUserPower.biz.ext";

        // As elsewhere, a null or empty map sends null parameters, but requestFlag is passed along
        // in both branches.
        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            queryFileUserPower(requestFlag,eventId , vUrl, json);
        } else
            queryFileUserPower(requestFlag , eventId , vUrl, null);
    }


    /**
     * Passes requestFlag only down the success path. handleExceptionqueryFileUserPower receives
     * just eventId, so error events for this call hold no flag.
     */
    public static void queryFileUserPower(Object requestFlag, int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryFileUserPower(requestFlag,eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionqueryFileUserPower(eventId, e);
        }
    }

    /**
     * Posts the failure with eventId and the exception; requestFlag is not part of its inputs.
     */
    private static void handleExceptionqueryFileUserPower(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Builds the permission result. requestFlag is stored first under its own key, so it is
     * present even when the response has no other known fields. power and file are guarded only by
     * has, so a JSON null for either makes getJSONArray or getJSONObject throw, and the caller
     * turns that into an error event. deptPower and orgPower also test isNull and are simply
     * skipped when null.
     */
    private static void afterRequestqueryFileUserPower(Object requestFlag, int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1101;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        eventParams.put("requestFlag", requestFlag);
        if(json.has("power")){
	        JSONArray field = json.getJSONArray("power");
            // power becomes a List<WpFilePower>. An empty JSON array gives an empty list under the
            // key rather than no key.
            List<WpFilePower> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<WpFilePower>>(){}.getType());
            eventParams.put("power", data);
        }
        if(json.has("deptPower") && (!json.isNull("deptPower")) && json.get("deptPower") != null){
	        JSONArray field = json.getJSONArray("deptPower");
            // Department and organisation permissions share the MpRoleUserV element type with
            // queryPowerByUser, so subscribers can handle both results alike.
            List<MpRoleUserV> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<MpRoleUserV>>(){}.getType());
            eventParams.put("deptPower", data);
        }
        if(json.has("orgPower") && (!json.isNull("orgPower")) && json.get("orgPower") != null){
	        JSONArray field = json.getJSONArray("orgPower");
            List<MpRoleUserV> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<MpRoleUserV>>(){}.getType());
            eventParams.put("orgPower", data);
        }
        if(json.has("file")){
	        JSONObject field = json.getJSONObject("file");
            // file holds one WpFilesData object, read directly by class.
            WpFilesData data = gson.fromJson(field.toString(), WpFilesData.class);
            eventParams.put("file", data);
        }
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for queryPersonalUploadHistory. Apart from the service name, it behaves like the other
     * entry methods.
     */
    public static void queryPersonalUploadHistory(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.queryPersonalUploadHistory.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            queryPersonalUploadHistory(eventId , vUrl, json);
        } else
            queryPersonalUploadHistory(eventId , vUrl, null);
    }


    /**
     * Performs the call. A null response yields no event, and anything thrown yields an error
     * event under eventId.
     */
    public static void queryPersonalUploadHistory(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryPersonalUploadHistory(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionqueryPersonalUploadHistory(eventId, e);
        }
    }

    private static void handleExceptionqueryPersonalUploadHistory(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Maps the upload history: wpFilesDatas becomes a List<WpFilesData> and page a Page, each left
     * out when absent or null. errCode and errMsg are copied as raw values, and a JSON null among
     * them is kept as JSONObject.NULL.
     */
    private static void afterRequestqueryPersonalUploadHistory(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1108;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("wpFilesDatas") && (!json.isNull("wpFilesDatas")) && json.get("wpFilesDatas") != null){
	        JSONArray field = json.getJSONArray("wpFilesDatas");
            List<WpFilesData> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<WpFilesData>>(){}.getType());
            eventParams.put("wpFilesDatas", data);
        }
        if(json.has("page") && (!json.isNull("page")) && json.get("page") != null){
	        JSONObject field = json.getJSONObject("page");
            Page data = gson.fromJson(field.toString(), Page.class);
            eventParams.put("page", data);
        }
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the deleteWpFileFolder service, with the same offline and conversion rules as the
     * other entry methods.
     */
    public static void deleteWpFileFolder(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.deleteWpFileFolder.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            deleteWpFileFolder(eventId , vUrl, json);
        } else
            deleteWpFileFolder(eventId , vUrl, null);
    }


    /**
     * Request step: the response is passed on only when non-null, and failures are reported under
     * the same eventId.
     */
    public static void deleteWpFileFolder(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestdeleteWpFileFolder(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptiondeleteWpFileFolder(eventId, e);
        }
    }

    private static void handleExceptiondeleteWpFileFolder(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * The delete result carries only status fields. errCode is tested with has alone, while errMsg
     * also checks isNull. So for {"errCode":null,"errMsg":null} the map holds errCode as
     * JSONObject.NULL and has no errMsg key.
     */
    private static void afterRequestdeleteWpFileFolder(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1113;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && (!json.isNull("errMsg")) && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the querySpaceFileByUser service, using the shared offline check and parameter
     * conversion.
     */
    public static void querySpaceFileByUser(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.querySpaceFileByUser.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            querySpaceFileByUser(eventId , vUrl, json);
        } else
            querySpaceFileByUser(eventId , vUrl, null);
    }


    /**
     * Calls the service and routes the outcome to the after or exception method for this request.
     */
    public static void querySpaceFileByUser(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestquerySpaceFileByUser(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionquerySpaceFileByUser(eventId, e);
        }
    }

    private static void handleExceptionquerySpaceFileByUser(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Tests pageCond, files, errCode and errMsg against has and isNull, then posts the complete
     * event under eventId. No getJSONObject or getJSONArray call runs here, so a non-null response
     * ends in a complete event rather than an error.
     */
    private static void afterRequestquerySpaceFileByUser(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1106;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("pageCond") && (!json.isNull("pageCond")) && json.get("pageCond") != null){
	        json.get("pageCond");
        }
        if(json.has("files") && (!json.isNull("files")) && json.get("files") != null){
	        json.get("files");
        }
        if(json.has("errCode") && (!json.isNull("errCode")) && json.get("errCode") != null){
	        json.get("errCode");
        }
        if(json.has("errMsg") && (!json.isNull("errMsg")) && json.get("errMsg") != null){
	        json.get("errMsg");
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the saveFilePowerByUser service. Parameters follow the same null-or-empty rule as
     * the other entry methods.
     */
    public static void saveFilePowerByUser(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpPower.saveFilePowerByUser.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            saveFilePowerByUser(eventId , vUrl, json);
        } else
            saveFilePowerByUser(eventId , vUrl, null);
    }


    /**
     * Sends the request and dispatches its result; exceptions are posted through
     * handleExceptionsaveFilePowerByUser.
     */
    public static void saveFilePowerByUser(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestsaveFilePowerByUser(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionsaveFilePowerByUser(eventId, e);
        }
    }

    private static void handleExceptionsaveFilePowerByUser(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Only errCode and errMsg are read, each with has alone. A response of {} therefore produces
     * an empty map, and explicit nulls are stored as JSONObject.NULL.
     */
    private static void afterRequestsaveFilePowerByUser(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1103;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the uplaodFileToServer service, with the same offline event and map conversion as
     * its siblings.
     */
    public static void uplaodFileToServer(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.uplaodFileToServer.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            uplaodFileToServer(eventId , vUrl, json);
        } else
            uplaodFileToServer(eventId , vUrl, null);
    }


    /**
     * Request step for the upload; a JSONException while reading file is caught here and posted as
     * an error.
     */
    public static void uplaodFileToServer(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestuplaodFileToServer(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionuplaodFileToServer(eventId, e);
        }
    }

    private static void handleExceptionuplaodFileToServer(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Maps the stored file as WpFilesData when present and not null. errCode uses has only, while
     * errMsg also tests isNull, so only errCode can end up as JSONObject.NULL.
     */
    private static void afterRequestuplaodFileToServer(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1104;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("file") && (!json.isNull("file")) && json.get("file") != null){
	        JSONObject field = json.getJSONObject("file");
            WpFilesData data = gson.fromJson(field.toString(), WpFilesData.class);
            eventParams.put("file", data);
        }
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && (!json.isNull("errMsg")) && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the querySingleFile service, following the shared entry flow.
     */
    public static void querySingleFile(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.querySingleFile.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            querySingleFile(eventId , vUrl, json);
        } else
            querySingleFile(eventId , vUrl, null);
    }


    /**
     * Calls the service and forwards a non-null response to afterRequestquerySingleFile.
     */
    public static void querySingleFile(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestquerySingleFile(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionquerySingleFile(eventId, e);
        }
    }

    private static void handleExceptionquerySingleFile(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Builds the same shape as the queryManyPeopleFile result: files to List<NetDicBean>, page to
     * Page, plus raw errCode and errMsg values. A subscriber can therefore reuse one reader for
     * both.
     */
    private static void afterRequestquerySingleFile(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1107;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("files") && (!json.isNull("files")) && json.get("files") != null){
	        JSONArray field = json.getJSONArray("files");
            List<NetDicBean> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<NetDicBean>>(){}.getType());
            eventParams.put("files", data);
        }
        if(json.has("page") && (!json.isNull("page")) && json.get("page") != null){
	        JSONObject field = json.getJSONObject("page");
            Page data = gson.fromJson(field.toString(), Page.class);
            eventParams.put("page", data);
        }
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the queryDeptOrgFileInfo service, with the usual offline handling and conversion.
     */
    public static void queryDeptOrgFileInfo(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.queryDeptOrgFileInfo.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            queryDeptOrgFileInfo(eventId , vUrl, json);
        } else
            queryDeptOrgFileInfo(eventId , vUrl, null);
    }


    /**
     * Request step; failures become error events through handleExceptionqueryDeptOrgFileInfo.
     */
    public static void queryDeptOrgFileInfo(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryDeptOrgFileInfo(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionqueryDeptOrgFileInfo(eventId, e);
        }
    }

    private static void handleExceptionqueryDeptOrgFileInfo(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Checks files, page, errMsg and errCode, each requiring the key to exist and not be JSON
     * null, then posts the complete event under eventId.
     */
    private static void afterRequestqueryDeptOrgFileInfo(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1110;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("files") && (!json.isNull("files")) && json.get("files") != null){
	        json.get("files");
        }
        if(json.has("page") && (!json.isNull("page")) && json.get("page") != null){
	        json.get("page");
        }
        if(json.has("errMsg") && (!json.isNull("errMsg")) && json.get("errMsg") != null){
	        json.get("errMsg");
        }
        if(json.has("errCode") && (!json.isNull("errCode")) && json.get("errCode") != null){
	        json.get("errCode");
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the examineFileOnGroup service, sharing the offline check and parameter
     * conversion.
     */
    public static void examineFileOnGroup(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.examineFileOnGroup.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            examineFileOnGroup(eventId , vUrl, json);
        } else
            examineFileOnGroup(eventId , vUrl, null);
    }


    /**
     * Sends the request and dispatches the outcome by eventId.
     */
    public static void examineFileOnGroup(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestexamineFileOnGroup(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionexamineFileOnGroup(eventId, e);
        }
    }

    private static void handleExceptionexamineFileOnGroup(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Only status fields are copied, both with has alone. A JSON null for either is kept as
     * JSONObject.NULL, and a response without them yields an empty map.
     */
    private static void afterRequestexamineFileOnGroup(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1112;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the queryChatByFileType service. It takes requestFlag before eventId, the same
     * order as queryFileUserPower and unlike the last two request families. The no-network event
     * here carries no flag.
     */
    public static void queryChatByFileType(Object requestFlag, int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.chatMsg.queryChatByFileType.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            queryChatByFileType(requestFlag,eventId , vUrl, json);
        } else
            queryChatByFileType(requestFlag , eventId , vUrl, null);
    }


    /**
     * Passes requestFlag to both the success and failure handlers alongside eventId.
     */
    public static void queryChatByFileType(Object requestFlag, int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryChatByFileType(requestFlag,eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionqueryChatByFileType(requestFlag,eventId, e);
        }
    }

    private static void handleExceptionqueryChatByFileType(Object requestFlag, int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Builds the chat file listing: fileList becomes a List<DocNetdicBean> and page a Page.
     * requestFlag is stored before any field is read, so if a later read throws, the whole map is
     * dropped and the caller posts an error event instead.
     */
    private static void afterRequestqueryChatByFileType(Object requestFlag, int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1121;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        eventParams.put("requestFlag", requestFlag);
        if(json.has("fileList") && (!json.isNull("fileList")) && json.get("fileList") != null){
	        JSONArray field = json.getJSONArray("fileList");
            List<DocNetdicBean> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<DocNetdicBean>>(){}.getType());
            eventParams.put("fileList", data);
        }
        if(json.has("page") && (!json.isNull("page")) && json.get("page") != null){
	        JSONObject field = json.getJSONObject("page");
            Page data = gson.fromJson(field.toString(), Page.class);
            eventParams.put("page", data);
        }
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && (!json.isNull("errMsg")) && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the queryUserDeptList service, following the shared entry flow.
     */
    public static void queryUserDeptList(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.fileSpace.queryUserDeptList.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            queryUserDeptList(eventId , vUrl, json);
        } else
            queryUserDeptList(eventId , vUrl, null);
    }


    /**
     * Calls the service; a JSONException from reading depts is caught here and posted as an error.
     */
    public static void queryUserDeptList(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryUserDeptList(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionqueryUserDeptList(eventId, e);
        }
    }

    private static void handleExceptionqueryUserDeptList(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Department list with the loosest guards in the class: every key is tested with has only. A
     * JSON null for depts makes getJSONArray throw, so the call ends in an error event, while a
     * null errCode or errMsg is stored as JSONObject.NULL.
     */
    private static void afterRequestqueryUserDeptList(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1141;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("depts")){
	        JSONArray field = json.getJSONArray("depts");
            // Elements are read as MpDepartments beans through a TypeToken, so the list keeps its
            // element type.
            List<MpDepartments> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<MpDepartments>>(){}.getType());
            eventParams.put("depts", data);
        }
        if(json.has("errCode")){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg")){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the updateFileName service, with the usual offline event and null-or-empty
     * parameter rule.
     */
    public static void updateFileName(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.updateFileName.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            updateFileName(eventId , vUrl, json);
        } else
            updateFileName(eventId , vUrl, null);
    }


    /**
     * Request step for the rename; the outcome is posted under the caller's eventId.
     */
    public static void updateFileName(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestupdateFileName(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionupdateFileName(eventId, e);
        }
    }

    private static void handleExceptionupdateFileName(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Rename result: errMsg, errCode and file are each read only when present and not null. file
     * is parsed as a WpFileUpdateBean rather than the WpFilesData used by the other file
     * responses.
     */
    private static void afterRequestupdateFileName(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1221;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("errMsg") && (!json.isNull("errMsg")) && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        if(json.has("errCode") && (!json.isNull("errCode")) && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("file") && (!json.isNull("file")) && json.get("file") != null){
	        JSONObject field = json.getJSONObject("file");
            WpFileUpdateBean data = gson.fromJson(field.toString(), WpFileUpdateBean.class);
            eventParams.put("file", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the deleteFileAndForlder service, using the shared offline check and conversion.
     */
    public static void deleteFileAndForlder(int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpFileUplaod.deleteFileAndForlder.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            deleteFileAndForlder(eventId , vUrl, json);
        } else
            deleteFileAndForlder(eventId , vUrl, null);
    }


    /**
     * Sends the delete request and forwards a non-null response, or posts any exception as an
     * error event.
     */
    public static void deleteFileAndForlder(int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestdeleteFileAndForlder(eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptiondeleteFileAndForlder(eventId, e);
        }
    }

    private static void handleExceptiondeleteFileAndForlder(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * Copies errMsg and errCode only when each is present and not JSON null. A bare {} response
     * gives an empty map.
     */
    private static void afterRequestdeleteFileAndForlder(int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1143;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("errMsg") && (!json.isNull("errMsg")) && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        if(json.has("errCode") && (!json.isNull("errCode")) && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Entry for the queryPendingFileByUser service, taking requestFlag first. As with the other
     * requestFlag-first entries, the offline error event does not carry the flag.
     */
    public static void queryPendingFileByUser(Object requestFlag, int eventId , HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.chatMsg.queryPendingFileByUser.biz.ext";

        if (params != null && params.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject json = new JSONObject();
            json = new JSONObject(gson.toJson(params));
            queryPendingFileByUser(requestFlag,eventId , vUrl, json);
        } else
            queryPendingFileByUser(requestFlag , eventId , vUrl, null);
    }


    /**
     * The flag reaches only the success path; handleExceptionqueryPendingFileByUser gets eventId
     * and the exception.
     */
    public static void queryPendingFileByUser(Object requestFlag, int eventId , String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryPendingFileByUser(requestFlag,eventId , json);
        } catch (Exception e) {
            e.printStackTrace();
            handleExceptionqueryPendingFileByUser(eventId, e);
        }
    }

    private static void handleExceptionqueryPendingFileByUser(int eventId , Exception e){
        RequestErrorEvent error = new RequestErrorEvent();
        error.exception = e;
        error.what = eventId;
        EventBus.getDefault().post(error);
    }

    /**
     * fileList is guarded by has alone and arrives as a List<WpFilesData>, so a JSON null there
     * turns the call into an error event. page also checks isNull and is skipped when null.
     * requestFlag is put in the map before anything is parsed.
     */
    private static void afterRequestqueryPendingFileByUser(Object requestFlag, int eventId ,JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  1222;
        evt.what = eventId;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        eventParams.put("requestFlag", requestFlag);
        if(json.has("fileList")){
	        JSONArray field = json.getJSONArray("fileList");
            List<WpFilesData> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<WpFilesData>>(){}.getType());
            eventParams.put("fileList", data);
        }
        if(json.has("page") && (!json.isNull("page")) && json.get("page") != null){
	        JSONObject field = json.getJSONObject("page");
            Page data = gson.fromJson(field.toString(), Page.class);
            eventParams.put("page", data);
        }
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }
        EventBus.getDefault().post(evt);
    }

    /**
     * Differs from the earlier entries in three ways: eventId comes before requestFlag, the
     * no-network event also carries requestFlag, and params is always converted. An empty map
     * becomes an empty JSONObject rather than null. A null map makes Gson emit the text null,
     * which JSONObject rejects with a JSONException thrown to the caller before any request.
     */
    public static void queryFileListByFileName(int eventId, Object requestFlag, HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            // Setting requestFlag on the error event lets a subscriber match even the offline
            // failure to its request.
            evt.requestFlag = requestFlag;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.chatMsg.queryFileListByFileName.biz.ext";

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JSONObject json = new JSONObject();
        json = new JSONObject(gson.toJson(params));
        queryFileListByFileName(eventId, requestFlag, vUrl, json);
    }

    /**
     * Convenience overload that uses the DswRequestEntryPoint constant for this request as the
     * eventId, so callers only supply the flag and parameters.
     */
    public static void queryFileListByFileName(Object requestFlag, HashMap<String, Object> params) throws JSONException {
        queryFileListByFileName(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYFILELISTBYFILENAME,requestFlag, params);
    }
    /**
     * Failures go to RequestUtils.handleException4Request together with eventId and requestFlag,
     * instead of a per-request handler in this class.
     */
    public static void queryFileListByFileName(int eventId, Object requestFlag, String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryFileListByFileName(eventId, requestFlag, json);
        } catch (Exception e) {
            e.printStackTrace();
            RequestUtils.handleException4Request(eventId, requestFlag, null, e);
        }
    }


    /**
     * Sets what and requestFlag directly on the event rather than putting the flag in the map,
     * then reads the response fields. page is parsed only when present and not null. The errCode
     * and errMsg guards let a JSON null through as JSONObject.NULL.
     */
    private static void afterRequestqueryFileListByFileName(int eventId, Object requestFlag, JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  eventId;
        evt.requestFlag = requestFlag;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("files") && (!json.isNull("files")) && json.get("files") != null){
	        json.get("files");
        }
        if(json.has("page") && !json.isNull("page") && (json.get("page") != null)){
	        JSONObject field = json.getJSONObject("page");
            Page data = gson.fromJson(field.toString(), Page.class);
            eventParams.put("page", data);
        }

        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }

        EventBus.getDefault().post(evt);
    }

    /**
     * Entry with the same shape as queryFileListByFileName: the offline event carries requestFlag,
     * and params must be non-null. An empty map is sent as {}, and a null map throws JSONException
     * to the caller.
     */
    public static void queryUserPowerByFile(int eventId, Object requestFlag, HashMap<String, Object> params) throws JSONException {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            NoConnectionError err = new NoConnectionError();
            RequestErrorEvent evt = new RequestErrorEvent();
            evt.what = eventId;
            evt.errMsg = "no network!";
            evt.exception = err;
            evt.requestFlag = requestFlag;
            EventBus.getDefault().post(evt);
            return;
        }

        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.dswp.wpPower.queryUserPowerByFile.biz.ext";

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JSONObject json = new JSONObject();
        json = new JSONObject(gson.toJson(params));
        queryUserPowerByFile(eventId, requestFlag, vUrl, json);
    }

    /**
     * Supplies the DswRequestEntryPoint constant for this request as the eventId and defers to the
     * three-argument entry.
     */
    public static void queryUserPowerByFile(Object requestFlag, HashMap<String, Object> params) throws JSONException {
        queryUserPowerByFile(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYUSERPOWERBYFILE,requestFlag, params);
    }
    /**
     * Sends the request and reports any Exception through RequestUtils.handleException4Request
     * with the flag attached.
     */
    public static void queryUserPowerByFile(int eventId, Object requestFlag, String vUrl, JSONObject params) throws JSONException {
        try {
            JSONObject json = RequestUtils.syncRest(vUrl, params);
            if(json != null)
                afterRequestqueryUserPowerByFile(eventId, requestFlag, json);
        } catch (Exception e) {
            e.printStackTrace();
            RequestUtils.handleException4Request(eventId, requestFlag, null, e);
        }
    }


    /**
     * Maps two permission lists, each skipped when absent or null: powers to List<PowerPersonBean>
     * and powersExt to List<powersExtBean>. As in queryFileListByFileName, requestFlag sits on the
     * event itself, so subscribers read evt.requestFlag rather than a map key.
     */
    private static void afterRequestqueryUserPowerByFile(int eventId, Object requestFlag, JSONObject json) throws JSONException {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RequestCompleteEvent evt = new RequestCompleteEvent();
        evt.what =  eventId;
        evt.requestFlag = requestFlag;
        HashMap<String , Object> eventParams =  new HashMap<String , Object>();
        evt.response = eventParams;
        if(json.has("powers") && (!json.isNull("powers")) && json.get("powers") != null){
	        JSONArray field = json.getJSONArray("powers");
            List<PowerPersonBean> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<PowerPersonBean>>(){}.getType());
            eventParams.put("powers", data);
        }
        if(json.has("powersExt") && (!json.isNull("powersExt")) && json.get("powersExt") != null){
	        JSONArray field = json.getJSONArray("powersExt");
            List<powersExtBean> data = gson.fromJson(field.toString(), new com.google.gson.reflect.TypeToken<List<powersExtBean>>(){}.getType());
            eventParams.put("powersExt", data);
        }
        if(json.has("errCode") && json.get("errCode") != null){
	        Object data = json.get("errCode");
            eventParams.put("errCode", data);
        }
        if(json.has("errMsg") && json.get("errMsg") != null){
	        Object data = json.get("errMsg");
            eventParams.put("errMsg", data);
        }

        EventBus.getDefault().post(evt);
    }

}
