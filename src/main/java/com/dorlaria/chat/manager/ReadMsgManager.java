/*
 * Tracks which one-to-one conversations have moved on and asks the server how far the other side
 * has read them. updateConversionIds adds a conversation id when a newer message stamp arrives.
 * onReceiveMessage starts a query for all collected ids, and while one is in flight, further calls
 * only set hasNextRequest, so they collapse into one follow-up query run from queryFinish. The
 * server's maxMsgIds answer is parsed into MaxMsgIdsBean objects. toUpdateMsgRead posts a
 * broadcast of these to the registered listeners on the main looper and writes each maxMsgId into
 * the matching conversation history's readMsgStamp before saving the histories.
 */
package com.dorlaria.chat.manager;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadMsgManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ReadMsgManager readMsgManager = null;
    /**
     * True from the start of a query until queryFinish; while set, new triggers are queued through
     * hasNextRequest.
     */
    protected boolean isRequestingUnMessage = false;
    protected boolean hasNextRequest = false;
    /**
     * Ids sent to the server on every query; updateConversionIds adds each id at most once.
     */
    protected List<Long> conversationIds = new ArrayList<>();

    public static ReadMsgManager getInstance() {
        if (readMsgManager == null) {
            synchronized (ReadMsgManager.class) {
                if (readMsgManager == null) {
                    readMsgManager = new ReadMsgManager();
                }
            }
        }
        return readMsgManager;
    }

    public void registerReadMsgListener(final ReadMsgListener object) {
        // Compares by identity, so registering the same object twice keeps one entry.
        if (!readMsgListenerRegisted(object)) {
            readMsgListeners.add(object);
        }
    }

    private boolean readMsgListenerRegisted(Object object){
        boolean registed = false;
        for (ReadMsgListener m : readMsgListeners) {
            if(m == object){
                registed = true;
                break;
            }
        }
        return registed;
    }

    public void unregisterReadMsgListener(final ReadMsgListener object) {
        ReadMsgListener r;
        // Removes only the first entry that is the same object, by identity.
        for (int i=0; i<readMsgListeners.size(); i++) {
            r = readMsgListeners.get(i);
            if(r == object){
                readMsgListeners.remove(i);
                break;
            }
        }
    }

    public void onReceiveMessage() {
        if (VPClient.getInstance().getCurrentUser() != null) {
            if (!isRequestingUnMessage) {
                isRequestingUnMessage = true;
                queryReadSingleMsgFlag();
                // Cleared after the call. When the id list is empty, queryFinish has already run
                // synchronously inside the call with this flag still false.
                hasNextRequest = false;
            } else {
                hasNextRequest = true;
            }
        }

    }

    private void queryFinish() {
        isRequestingUnMessage = false;
        checkNextRequset();
    }

    private void checkNextRequset() {
        // Queued triggers, however many, collapse into a single follow-up query.
        if (hasNextRequest) {
            isRequestingUnMessage = true;
            queryReadSingleMsgFlag();
            hasNextRequest = false;
        }
    }

    private void queryReadSingleMsgFlag() {
        // With nothing to ask about, the query ends at once so the in-flight flag is released.
        if (conversationIds == null || conversationIds.size() == 0) {
            queryFinish();
            return;
        }
        final String vUrl = UrlConstants.MP_HOST + "com.dorlaria.msg.svr.queryReadSingleMsgFlag.biz.ext";
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            JSONObject json = new JSONObject();
            // Gson turns the List<Long> into a JSON array string, for example "[12,57]", which
            // JSONArray parses back so it nests inside the request object.
            json.put("conversationIds", (new JSONArray(gson.toJson(conversationIds))));
            json.put("userId", VPClient.getUserId());
            json.put("clientType", "MOBILE");
            json.put("moduleType", "SINGLE");
            RequestUtils.rest(vUrl, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.has("maxMsgIds") && !response.isNull("maxMsgIds")) {
                        try {
                            if (response.get("maxMsgIds") != null) {
                                String str = response.getString("maxMsgIds");
                                if (str != null && str.length() > 0) {
                                    // Gson fills each bean's maxMsgId and conversation fields by
                                    // name, and the list goes to the maxMsgIdsBeanList field read
                                    // by the runnable.
                                    maxMsgIdsBeanList = gson.fromJson(str.toString(), new TypeToken<List<MaxMsgIdsBean>>() {
                                    }.getType());
                                    toUpdateMsgRead(maxMsgIdsBeanList);
                                }
                                // The response branches end in queryFinish, which clears the
                                // in-flight flag and starts a queued query if one is waiting.
                                queryFinish();
                            } else {
                                queryFinish();
                            }
                        } catch (JSONException e) {
                            queryFinish();
                        }
                    } else {
                        queryFinish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queryFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            queryFinish();
        }
    }

    public void updateConversionIds(long conversationId, long lastMsgStamp) {
        List<MpConversationHis> conversationHisList = VPIMClient.getInstance().getConversationManager().getAllConversationHisList();
        if (conversationHisList != null && conversationHisList.size() != 0) {
            for (MpConversationHis his : conversationHisList) {
                // Only a SINGLE conversation whose stored stamp is older is updated, so a repeated
                // or older stamp leaves the history and the id list unchanged. Only the first
                // match is handled.
                if (his.moduleType.equalsIgnoreCase("SINGLE") && his.contactId == conversationId && his.lastMsgStamp < lastMsgStamp) {
                    his.lastMsgStamp = lastMsgStamp;
                    if (!conversationIds.contains(conversationId)) {
                        conversationIds.add(conversationId);
                    }
                    DBSyncHandler.push(8, his);
                    break;
                }
            }
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    protected List<MaxMsgIdsBean> maxMsgIdsBeanList;
    /**
     * Broadcasts the shared field rather than a copy, then clears it. A newer response may replace
     * the field before the main looper runs this.
     */
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            brocastReadMsg(maxMsgIdsBeanList);
            maxMsgIdsBeanList = null;
        }
    };

    public void toUpdateMsgRead(final List<MaxMsgIdsBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // The copy is consumed by the loop below, leaving the caller's list intact for the
        // broadcast.
        final List<MaxMsgIdsBean> beanList = new ArrayList<>();
        beanList.addAll(list);
        // Posting the same Runnable instance each time means each run broadcasts whatever the
        // field holds at that moment.
        handler.post(runnable);
        List<MpConversationHis> conversationHisList = VPIMClient.getInstance().getConversationManager().getAllConversationHisList();
        if (conversationHisList != null && conversationHisList.size() != 0) {
            for (int j = 0; j < conversationHisList.size(); j++) {
                for (int i = 0; i < beanList.size(); i++) {
                    // A matched bean is removed, so each bean updates only the first history with
                    // that contactId. For example, a bean {conversation 57, maxMsgId 900} sets
                    // readMsgStamp 900 on the first history with contactId 57. The moduleType is
                    // not checked here.
                    if (beanList.get(i).getConversation() == conversationHisList.get(j).contactId) {
                        conversationHisList.get(j).readMsgStamp = beanList.get(i).maxMsgId ;
                        beanList.remove(i);
                        i--;
                    }
                }
            }
            // The whole history list is saved, including histories this call did not change.
            DbOperationUtils.saveListData2DataBase(conversationHisList);
        }
    }

    private List<ReadMsgListener> readMsgListeners = new ArrayList<>();

    public void brocastReadMsg(List<MaxMsgIdsBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (readMsgListeners != null && readMsgListeners.size() > 0) {
            // Listeners are tried in order for each bean. The first true return ends the whole
            // broadcast, so later beans and listeners get nothing.
            for (int i = 0; i < readMsgListeners.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    boolean isRead = readMsgListeners.get(i).onReadMsgListener(list.get(j));
                    if (isRead) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Gson target for one maxMsgIds entry: the server's highest read message id for a
     * conversation.
     */
    public class MaxMsgIdsBean {
        private long maxMsgId;
        private long conversation;

        public long getMaxMsgId() {
            return maxMsgId;
        }

        public void setMaxMsgId(long maxMsgId) {
            this.maxMsgId = maxMsgId;
        }

        public long getConversation() {
            return conversation;
        }

        public void setConversation(long conversation) {
            this.conversation = conversation;
        }
    }


    public interface ReadMsgListener {
        /**
         * Returns true to stop delivery of the rest of the broadcast.
         */
        boolean onReadMsgListener(MaxMsgIdsBean bean);
    }
}
