/*
 * Opens a customer-service chat from a Cordova page. execute handles the enterCustomServiceChat
 * action: enterCustomServiceChat reads userId and custId from the first argument, and
 * getCustomServiceInfo posts them to the server. A response whose errCode is "S" has its cust and
 * group objects parsed, and the chat activity is then started for a result under request code 55.
 * Any other errCode shows the server's errMsg in a toast. When the chat activity returns the
 * result "exit", onActivityResult shows a dialog. The callbackContext field is shared state: each
 * execute call sets it, and the request methods capture it.
 */
package com.dorlaria.sie.plugin;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.activity.FuHaiCustomerChatActivity;
import com.dorlaria.sie.bean.CustBean;
import com.dorlaria.sie.bean.GroupBean;
import com.dorlaria.widget.VplusDialialog;

import java.text.ParseException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomServicePlugin extends CordovaPlugin {
    public static final String CUSTOM_SERVICE = "enterCustomServiceChat";
    protected CallbackContext callbackContext = null;
    /**
     * onActivityResult reacts only to results carrying this request code, so it must stay equal to
     * the code passed to startActivityForResult.
     */
    private static final int MODAL_RESULT_CUSTOM_SERVICE = 55;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) {
        // enterCustomServiceChat copies this field before sending the request, so each response
        // answers the call that sent it, even if a later execute call replaces the field.
        this.callbackContext = callbackContext;
        if (action.equals(CUSTOM_SERVICE)) {
            try {
                enterCustomServiceChat(args);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
        }
        // Every action returns true, including unknown ones, and an unknown action gets no
        // callback. Exceptions thrown while the request is being set up go to
        // callbackContext.error instead.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MODAL_RESULT_CUSTOM_SERVICE) {
            if (data != null) {
                String result = data.getStringExtra("result");
                // Only the result "exit" brings up the dialog. A null Intent or any other result
                // does nothing.
                if (!TextUtils.isEmpty(result) && "exit".equals(result)) {
                    //会话关闭 提示用户
                    VplusDialialog.Builder builder = new VplusDialialog.Builder(cordova.getActivity()).setTitle(
                            "提示").setMessage("       会话关闭，咨询已结束").setPositiveButton("确定", null);
                    builder.show();
                }
            }
        }
    }

    private void enterCustomServiceChat(CordovaArgs crdovaArgs) throws JSONException, ParseException {
        final CallbackContext callbackContext = this.callbackContext;
        // getJSONObject, getLong and getString throw JSONException when the first argument or a
        // key is missing. That exception reaches execute, which reports it as an error.
        JSONObject args = crdovaArgs.getJSONObject(0);
        long userId = args.getLong("userId");
        String custId = args.getString("custId");
        getCustomServiceInfo(userId, custId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Log.i("CustomServicePlugin", "onResponse: " + jsonObject.toString());
                    String errorCode = jsonObject.getString("errCode");
                    // Any errCode other than "S" counts as failure. In that case the page callback
                    // gets neither success nor error, only the toast.
                    if (!"S".equals(errorCode)) {
                        //error
                        String errorMsg = jsonObject.getString("errMsg");
                        Toast.makeText(cordova.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Gson gson = new Gson();
                        CustBean bean = gson.fromJson(jsonObject.getString("cust"), CustBean.class);
                        GroupBean group = gson.fromJson(jsonObject.getString("group"), GroupBean.class);
                        Intent intent = new Intent(cordova.getActivity(), FuHaiCustomerChatActivity.class);
                        intent.putExtra("id", group.getGroupId());
                        intent.putExtra("name", group.getGroupName());
                        // The end button is hidden for the group master. For example, a current
                        // user 42 in a group whose master is 42 gets showEndBtn false, and every
                        // other user gets true.
                        if (VPClient.getUserId() == group.getGroupMaster()) {
                            intent.putExtra("showEndBtn", false);
                        } else {
                            intent.putExtra("showEndBtn", true);
                        }
                        // Passing this plugin as the receiver routes the finished activity's
                        // result back to onActivityResult.
                        cordova.startActivityForResult(CustomServicePlugin.this, intent, MODAL_RESULT_CUSTOM_SERVICE);
                        callbackContext.success();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });

    }

    /**
     * 调用用户对客服发起提问接口
     */
    private void getCustomServiceInfo(long userId, String custId, Response.Listener<JSONObject> response) throws JSONException {
        //创建群
        final CallbackContext callbackContext = this.callbackContext;
        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.sie.fh.custProblem.createCustProblemGroup.biz.ext";
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("custId", custId);

        // The response listener from enterCustomServiceChat handles replies, and the error
        // listener handles network failures.
        RequestUtils.rest(vUrl, json, response, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are logged and reported to the page callback.
                Log.e("CustomServicePlugin", "调用用户对客服发起提问接口失败", volleyError);
                callbackContext.error("调用用户对客服发起提问接口失败");
            }
        });
    }

}
