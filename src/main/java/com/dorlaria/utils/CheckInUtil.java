/*
 * Turns a finished request that carries an activity-sign server message into a check-in dialog.
 * handleCheckInMessage keeps only request events with what 406 and errCode "S", then passes the
 * response's svrMsg list to showCheckInDialog. That method reads only the first message, parses
 * the responseContent array in its JSON content, and builds a CheckInDialog from a title and a
 * CheckInArguments parsed with Gson. JSON and parsing failures inside the try are logged, not
 * thrown.
 */
package com.dorlaria.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.chat.bean.CheckInArguments;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.widget.CheckInDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInUtil {


    /**
     * 处理签到消息
     * @param param
     * @param con
     */
    public static void handleCheckInMessage(Object param, Context con) {
        // Any param that is not a RequestCompleteEvent is ignored without effect.
        if (param instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent)param;
            if (evt.what == 406) {
                // Unchecked cast: the response is taken to be a String-keyed HashMap.
                HashMap<String, Object> map = (HashMap<String, Object>) evt.response;
                if (map != null && map.size() > 0) {

                    // String.valueOf turns a missing errCode into "null", which is not empty but
                    // is not "S", so the dialog is skipped.
                    String code = String.valueOf(map.get("errCode"));
                    if (!TextUtils.isEmpty(code) && "S".equalsIgnoreCase(code)) {
                        List<MpSvrMsgHis> svrMsg =(List<MpSvrMsgHis>) map.get("svrMsg");
                        showCheckInDialog(svrMsg, con);
                    }
                }
            }
        }
    }

    /**
     * 显示弹窗
     * @param svrMsgChatBeanList
     * @param con
     */
    public static void showCheckInDialog(List<MpSvrMsgHis> svrMsgChatBeanList, Context con) {
        // Only index 0 is used; any later messages in the list are ignored.
        if (svrMsgChatBeanList != null && svrMsgChatBeanList.size() > 0) {
            MpSvrMsgHis msgChatBean = svrMsgChatBeanList.get(0);
            if (msgChatBean != null && msgChatBean.msgType.equalsIgnoreCase(ChatConstance.ChatMsgType_ACTIVITYSIGN)){

                String title = "";
                CheckInArguments checkInArgument = null;
                try {
                    // messageContent must be a JSON object holding a "responseContent" array;
                    // otherwise a JSONException is caught below.
                    JSONArray joArray = new JSONObject(msgChatBean.messageContent).getJSONArray("responseContent");
                    // Each element overwrites title, but checkInArgument only when arguments is
                    // present. With two elements, where the first has arguments and the second
                    // only a title, the dialog gets the second title with the first arguments.
                    for (int i = 0; i < joArray.length(); i++) {
                        JSONObject joSummary = joArray.getJSONObject(i);

                        if(joSummary.has("distributeDate") && !joSummary.isNull("distributeDate")){
                            joSummary.getString("distributeDate");
                        }

                        if(joSummary.has("title") && !joSummary.isNull("title")){
                            title = joSummary.getString("title");
                        } else {
                            title = "";
                        }

                        // Date strings inside the arguments JSON are read with this pattern, for
                        // example "2020-01-31 08:30:00".
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // has() guards get() from throwing. A JSON null gives JSONObject.NULL,
                        // whose text is "null", and Gson maps that to a null object, so the check
                        // below still fails.
                        if (joSummary.has("arguments") && joSummary.get("arguments") != null){
                            checkInArgument = gson.fromJson(joSummary.get("arguments").toString(), CheckInArguments.class);
                        }
                    }

                    // Both parts are required: an empty title or missing arguments means no
                    // dialog.
                    if (!TextUtils.isEmpty(title) && checkInArgument != null) {
                        CheckInDialog dialog = new CheckInDialog(con, checkInArgument, title);
                        // Window features must be requested before show(), which adds the dialog's
                        // content.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                        // Sets a transparent window background after the dialog is shown.
                        setDialogWindowAttr(dialog);
                    }
                } catch (Exception e) {
                    Log.e("CheckInUtil", "Failed to show check-in dialog", e);
                }
            }
        }
    }


    public static void setDialogWindowAttr(Dialog dlg) {
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
