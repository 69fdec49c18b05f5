/*
 * Extends the group chat screen for customer-service groups. An options menu item, shown only when
 * the intent sets showEndBtn, asks the server to close the group. After an "S" reply the activity
 * returns result code 57 with "result" = "exit" and finishes. After the superclass handles each
 * message callback event, a successful one is sent again through a separate reply endpoint with a
 * fresh client id, and a message sync is triggered. The group id and user id come from superclass
 * fields.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chinasie.vchatplus.project028.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.chat.bean.MsgCallBackEvent;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.msg.PushMessageDispatcher;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服群聊
 */
public class FuHaiCustomerChatActivity extends FuHaiGroupChatActivity{

    /**
     * False unless the starting intent sets the "showEndBtn" extra to true.
     */
    protected boolean showBtn;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBtn = false;
        if(getIntent() != null){
            showBtn = getIntent().getBooleanExtra("showEndBtn",false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_chat_customer_info, menu);
        // The item is always inflated and only hidden, so onOptionsItemSelected can still match
        // its id.
        if (showBtn) {
            menu.findItem(R.id.menu_chat_customer_info).setVisible(true);
        } else {
            menu.findItem(R.id.menu_chat_customer_info).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.menu_chat_customer_info) {
            // The close request is asynchronous. Selection returns true at once, and the screen
            // finishes only when the server replies "S".
            endCustomGroup(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        Log.i("CustomerChat", "onResponse: "+jsonObject.toString());
                        String errorCode = jsonObject.getString("errCode");
                        if("S".equals(errorCode)){
                            Intent intent = new Intent();
                            intent.putExtra("result","exit");
                            // The caller that started this activity for a result gets code 57 with
                            // "result" = "exit".
                            setResult(57,intent);
                            finish();
                        }else {
                            String errorMsg = jsonObject.getString("errMsg");
                            Toast.makeText(FuHaiCustomerChatActivity.this,errorMsg,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    private void endCustomGroup(Response.Listener<JSONObject> response) {
        String vUrl = null;
        JSONObject json = null;
        try {
            vUrl = UrlConstants.MP_HOST + "com.dorlaria.sie.fh.custProblem.closeCustProblemGroup.biz.ext";
            json = new JSONObject();
            // The body names the current user and the group via chatActivityId. A network error
            // only shows a toast and leaves the chat open.
            json.put("userId", VPClient.getUserId());
            json.put("groupId", chatActivityId);
            RequestUtils.rest(vUrl, json, response, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(FuHaiCustomerChatActivity.this,"连接服务器失败",Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CustomerChat", e.toString(), e);
        }
    }

    @Override
    public void onEventMainThread(MsgCallBackEvent event) {
        // The superclass handles the event first. Only an "S" result that carries a message is
        // sent again here, and that message is cast to MpGroupMsgHis.
        super.onEventMainThread(event);
        if(event != null&&  !TextUtils.isEmpty(event.getCallBackResult())) {
            if(event.getCallBackResult().equals("S") && event.getMsgHis() != null){
                MpGroupMsgHis mpGroupMsgHis = (MpGroupMsgHis) event.getMsgHis();
                // A new client id, generated from the current user's id, replaces the message's
                // old one, and the same id is passed as the flag.
                mpGroupMsgHis.clientId  = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
                resendGroupMsg(mpGroupMsgHis, userId,  mpGroupMsgHis.clientId);
            }
        }
    }

    //本地信息发送
    public void resendGroupMsg(MpGroupMsgHis his, long userId, String flag) {
        String vUrl = UrlConstants.MP_HOST+"com.dorlaria.sie.fh.custProblem.ReplysendGroupChat.biz.ext";
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JSONObject json = new JSONObject();
        try {
            json.put("msg", new JSONObject(gson.toJson(his)));
            json.put("userId",userId);
            json.put("clientType", "MOBILE");
            RequestUtils.rest(vUrl, json,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply body is not inspected, so any successful response triggers a
                    // message sync.
                    PushMessageDispatcher.getInstance().syncMessage();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed send is logged and a toast is shown, and it is not retried.
                    Log.e("CustomerChat", "resendGroupMsg failed: " + error, error);
                    Toast.makeText(FuHaiCustomerChatActivity.this,"连接服务器失败",Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
