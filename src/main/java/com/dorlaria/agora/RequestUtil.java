/*
 * Wraps three JSON requests to MP_HOST made through RequestUtils.rest: fetching a channel key,
 * fetching the server date and sending a chat invitation. Each builds a JSONObject of arguments,
 * then maps the reply onto a RequestCallBack. An errCode of "S" means success, and any other
 * errCode fails with the server's errMsg. A missing errCode, a parse problem, a network error or
 * an exception while building the request also report failure. Every callback call is
 * null-checked, so callers may pass a null callback.
 */
package com.dorlaria.agora;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.LogUtils;

import org.json.JSONObject;

public class RequestUtil {


    /**
     * Result sink for these requests. onSuccess receives the extracted string (the token, the
     * server date or an empty string); onFail receives the server message or an empty string, plus
     * the exception when there is one.
     */
    public interface RequestCallBack{
        void onSuccess(String response);
        void onFail(String errorMsg,Exception e);
    }

    /**
     * Requests a channel key for the given user, channel, certificate and app id, and passes the
     * reply's token field on success. PhoneCallRespondActivity calls it when a certificate is
     * configured.
     */
    public static void getChannelKey(long uid,String channelName,String certificate,
                                     String appId,final RequestCallBack callBack){
        try{
            String url = UrlConstants.MP_HOST + "com.dorlaria.agora.svr.getChannelKey.biz.ext";
            JSONObject args = new JSONObject();
            args.put("uid",uid);
            args.put("channelName",channelName);
            args.put("certificate",certificate);
            args.put("appId",appId);
            RequestUtils.rest(url, args,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                LogUtils.e(getClass().getSimpleName(),"--------getChannelKey--onResponse----"+response.optString("errCode"));
                                // isNull is true both for a missing key and for a JSON null, so
                                // any such reply fails with a fixed message.
                                if (response.isNull("errCode")
                                        || (!response.has("errCode"))
                                        || response.get("errCode") == null) {
                                    if(callBack != null){
                                        callBack.onFail("response no error code",null);
                                    }
                                } else {
                                    // Only the exact value "S" counts as success.
                                    if ("S".equals(response.get("errCode")
                                            .toString())) {
                                        // getString throws if token is absent, and the catch below
                                        // turns that into onFail with an empty message and the
                                        // exception.
                                        String token = response.getString("token");
                                        if(callBack != null){
                                            callBack.onSuccess(token);
                                        }
                                    } else {
                                        String errorMsg = response
                                                .getString("errMsg");

                                        if(callBack != null){
                                            callBack.onFail(errorMsg,null);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                // Also reached if the callback's onSuccess throws, in which case
                                // onFail follows the success call.
                                e.printStackTrace();
                                if(callBack != null){
                                    callBack.onFail("",e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.e(getClass().getSimpleName(),"--------getChannelKey--onErrorResponse----"+error.getMessage());
                            // Network and HTTP failures pass the VolleyError as the exception,
                            // with an empty message.
                            if(callBack != null){
                                callBack.onFail("",error);
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            if(callBack != null){
                callBack.onFail("",null);
            }
        }
    }


    /**
     * Fetches the server's current date, sending an empty argument object. On success the sysdate
     * field goes to onSuccess as a string, with the same error mapping as getChannelKey.
     */
    public static void getJVMDate(final RequestCallBack callBack){
        try{
            String url = UrlConstants.MP_HOST + "com.dorlaria.agora.svr.getJVMDate.biz.ext";
            JSONObject args = new JSONObject();

            RequestUtils.rest(url, args,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                LogUtils.e(getClass().getSimpleName(),"--------getJVMDate--onResponse----"+response.toString());
                                if (response.isNull("errCode")
                                        || (!response.has("errCode"))
                                        || response.get("errCode") == null) {
                                    if(callBack != null){
                                        callBack.onFail("response no error code",null);
                                    }
                                } else {
                                    if ("S".equals(response.get("errCode")
                                            .toString())) {
                                        String token = response.getString("sysdate");
                                        if(callBack != null){
                                            callBack.onSuccess(token);
                                        }
                                    } else {
                                        String errorMsg = response
                                                .getString("errMsg");

                                        if(callBack != null){
                                            callBack.onFail(errorMsg,null);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(callBack != null){
                                    callBack.onFail("",e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.e(getClass().getSimpleName(),"--------getChannelKey--onErrorResponse----"+error.getMessage());
                            if(callBack != null){
                                callBack.onFail("",error);
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            if(callBack != null){
                callBack.onFail("",null);
            }
        }
    }


    /**
     * Sends a call invitation to the broadcastPublicNo1Msg endpoint, using the current user as
     * both userId and ownner and putting groupID under attribute5. Success reports an empty
     * string, and nothing from the reply body is read.
     */
    public static void sendChatInvit(String channel,String avatar,String members,String displayText,
                                     String sourceCode,String messageContent,String name,long groupID,final RequestCallBack callBack){
        try{
            String url = UrlConstants.MP_HOST + "com.dorlaria.appmgr.publicnosvr.broadcastPublicNo1Msg.biz.ext";
            JSONObject args = new JSONObject();
            args.put("userId",VPClient.getUserId());
            args.put("ownner",VPClient.getUserId());
            args.put("channel",channel);
            args.put("avatar",avatar);
            args.put("menbers",members);
            args.put("displayText",displayText);
            args.put("sourceCode",sourceCode);
            args.put("messageContent",messageContent);
            args.put("name",name);
            // org.json drops a key whose value is null, so null string arguments are simply left
            // out of the request.
            args.put("attribute5",groupID);
            RequestUtils.rest(url, args,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.isNull("errCode")
                                        || (!response.has("errCode"))
                                        || response.get("errCode") == null) {
                                    if(callBack != null){
                                        callBack.onFail("response no error code",null);
                                    }
                                } else {
                                    // Same errCode rule as the other requests.
                                    if ("S".equals(response.get("errCode")
                                            .toString())) {
                                        if(callBack != null){
                                            callBack.onSuccess("");
                                        }
                                    } else {
                                        String errorMsg = response
                                                .getString("errMsg");
                                        if(callBack != null){
                                            callBack.onFail(errorMsg,null);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(callBack != null){
                                    callBack.onFail("",e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(callBack != null){
                                callBack.onFail("",error);
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            if(callBack != null){
                callBack.onFail("",null);
            }
        }
    }
}
