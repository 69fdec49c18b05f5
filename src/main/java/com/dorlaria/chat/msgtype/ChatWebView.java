/*
 * Renders "WEB" chat messages as article cards built from a JSON array in messageContent. The
 * first entry fills the fixed header (title, summary and a 16:9 cover), and each later entry is
 * inflated as a secondary row, with a divider between rows. For each entry the click action is
 * chosen in this order: an arguments object launches an installed app through launcherApp;
 * otherwise a non-empty link opens an H5 page through AppLauncher with contactId; otherwise
 * ClickListener opens H5NewsActivity with the sender id, itemId and materialId. Every bound view
 * also gets the shared long-press menu through initLongClickListener. onCreate sets contactId from
 * "appId", and mContext is reset on each bind and read by all click handlers when they fire.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.H5NewsActivity;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.mail.widget.PxConvertUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatWebView extends AbstractMsgChatItem {

    /**
     * Stays 0 unless onCreate receives an "appId"; it is passed to openUrlWithH5Activity for link
     * clicks.
     */
    public long contactId = 0; //入口ID: 取自配置中的appId

    public ChatWebView() {

    }

    /**
     * @param condition 可为null 用以创建实例
     */
    @Override
    public void onCreate(Context con, Map<String, Object> condition) {
        super.onCreate(con, condition);
        // condition may be null or empty, which leaves contactId at 0.
        if (condition != null && !condition.isEmpty()) {
            if (condition.containsKey("appId")) {
                // Long.valueOf parses the value's text, so "123" becomes 123L and a non-numeric
                // appId throws NumberFormatException.
                this.contactId = Long.valueOf(condition.get("appId").toString());
            }
        }

    }

    @Override
    public boolean isSupport(AbstractMsgHis msgChatBean) {
        if (msgChatBean == null || StringUtils.isNullOrEmpty(msgChatBean.msgType)) {
            return false;
        }
        // Case-sensitive exact match, so "web" is not supported here.
        return msgChatBean.msgType.equals("WEB");
    }

    @Override
    public int getViewType(AbstractMsgHis msgChatBean) {
        // The layout id doubles as the view type, and isSupport(int) must accept the same id so
        // that holders of this type are bound by this class.
        return R.layout.item_chat_web;
    }

    @Override
    public boolean isSupport(int viewType) {
        return viewType == R.layout.item_chat_web;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position, final AbstractMsgHis msgChatBean, IMsgTypeCallBack iMsgTypeCallBack) {
        // mContext is replaced on every bind, and the click listeners read it at click time, so
        // they use the most recently bound context.
        mContext = con;
        showDate(msgChatBean, (TextView)holder.itemView.findViewById(R.id.text_chat_item_time));
        setContent(holder, msgChatBean, position, iMsgTypeCallBack);
        // Long-press on the whole item; setContent registers the same handler on the inner title,
        // summary, image and secondary rows too.
        initLongClickListener(mContext, "WEB", VPClient.getUserId(),holder ,holder.itemView , position, msgChatBean, iMsgTypeCallBack);
    }

    protected void setContent( RecyclerView.ViewHolder holder, final AbstractMsgHis msgChatBean, final int position, final IMsgTypeCallBack iMsgTypeCallBack){
        TextView title = (TextView)holder.itemView.findViewById(R.id.text_msg_item_chat_web_title);
        TextView summary = (TextView)holder.itemView.findViewById(R.id.text_msg_item_chat_web_summary);
        TextView time = (TextView)holder.itemView.findViewById(R.id.text_msg_item_chat_web_time);
        ImageView img = (ImageView)holder.itemView.findViewById(R.id.img_msg_item_chat_web);
        LinearLayout linearLayoutSecond = (LinearLayout) holder.itemView.findViewById(R.id.linlayout_chat_item_web_second);
        RelativeLayout layout1 = (RelativeLayout) holder.itemView.findViewById(R.id.realayout_chat_item_web_first);

        // Empty content clears the card and returns, so a recycled holder keeps nothing from its
        // previous bind.
        if(msgChatBean == null || StringUtils.isNullOrEmpty(msgChatBean.messageContent)){
            title.setText("");
            summary.setText("");
            img.setVisibility(View.GONE);
            linearLayoutSecond.removeAllViews();
            holder.itemView.setOnClickListener(null);
            title.setOnClickListener(null);
            img.setOnClickListener(null);
            return;
        }
        // Card width is the screen width minus 60dp. For example, a 1080px screen at density 3
        // gives 1080 − 180 = 900px.
        int width  = getSceenWidth(mContext) - PxConvertUtil.dp2px(mContext,60);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img.getLayoutParams();
        // Cover height follows a 16:9 ratio of that width: 900 * 9 / 16 = 506 with integer
        // division. The params object is changed in place.
        layoutParams.height = width*9/16;

        try {
            // messageContent: {"responseContent": [{"link", "summary", "title", "cover", "materialId", "itemId", "arguments"}, ...]}
            JSONObject js = new JSONObject(msgChatBean.messageContent);

            // A missing or non-array responseContent throws JSONException, which is caught at the
            // end, so nothing after this point runs for that bind.
            JSONArray joArray = js.getJSONArray("responseContent");
            // The holder is recycled, so old secondary rows are removed before rebuilding; without
            // this, rows from earlier binds would pile up.
            linearLayoutSecond.removeAllViews();
            for(int i =0 ; i < joArray.length() ; i++){

                JSONObject joSummary = joArray.getJSONObject(i);

                String titleStr = "";
                // Each field falls back to a default ("" or 0) when its key is absent or holds
                // JSON null. getLong still throws for a materialId that is not numeric.
                if(joSummary.has("title") && !joSummary.isNull("title")){
                    titleStr = joSummary.getString("title");
                }

                String summaryStr = "";
                if(joSummary.has("summary") && !joSummary.isNull("summary")) {
                    summaryStr = joSummary.getString("summary");
                }

                String link = "";
                if(joSummary.has("link") && !joSummary.isNull("link")) {
                    link = joSummary.getString("link");
                }
                String cover = "";
                if(joSummary.has("cover") && !joSummary.isNull("cover")) {
                    cover = joSummary.getString("cover");
                }
                long materialId = 0;
                if(joSummary.has("materialId") && !joSummary.isNull("materialId")) {
                    materialId = joSummary.getLong("materialId");
                }
                String itemId = "";
                if(joSummary.has("itemId") && !joSummary.isNull("itemId")) {
                    itemId = joSummary.getString("itemId");
                }
                View v = null;

                // Entry 0 fills the fixed header views; entries 1 to n-1 each become an inflated
                // secondary row.
                if(i == 0){
                    initLongClickListener(mContext, "WEB", VPClient.getUserId(),holder ,title , position, msgChatBean, iMsgTypeCallBack);
                    initLongClickListener(mContext, "WEB", VPClient.getUserId(),holder ,summary , position, msgChatBean, iMsgTypeCallBack);
                    initLongClickListener(mContext, "WEB", VPClient.getUserId(),holder ,img , position, msgChatBean, iMsgTypeCallBack);
                    // The title is only overwritten when non-empty, while the summary is always
                    // set, even to "".
                    if(!StringUtils.isNullOrEmpty(titleStr)) {
                        title.setText(titleStr);
                    }
                    summary.setText(summaryStr);
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    /**
                     *  "arguments":{
                     "packageName": "**",
                     "appUrl": "**",
                     "attribute1": "**",
                     "attribute2": "**",
                     "attribute3": "**",
                     "attribute4": "**",
                     "attribute5": "**",
                     "attribute6": "**",
                     "attribute7": "**",
                     "attribute8": "**",
                     "attribute9": "**",
                     "attribute10": "**"
                     }
                     */
                    ChatAppForwardView.ResponseArguments arguments = null;
                    HashMap<String, String> map = new HashMap<>();
                    // A JSON null value passes this check, but Gson parses the text "null" to
                    // null, so arguments stays null and the link or ClickListener path is taken.
                    if(joSummary.has("arguments") && joSummary.get("arguments") != null){
                        arguments = gson.fromJson(joSummary.get("arguments").toString(), ChatAppForwardView.ResponseArguments.class);
                    }
                    if(arguments != null){

                        // packageName is passed to launcherApp on its own and is not put in the
                        // map. The map holds appUrl and attribute1 to attribute10, and any of
                        // these may be null.
                        final String pn = arguments.packageName;
                        map.put("appUrl", arguments.appUrl);
                        map.put("attribute1", arguments.attribute1);
                        map.put("attribute2", arguments.attribute2);
                        map.put("attribute3", arguments.attribute3);
                        map.put("attribute4", arguments.attribute4);
                        map.put("attribute5", arguments.attribute5);
                        map.put("attribute6", arguments.attribute6);
                        map.put("attribute7", arguments.attribute7);
                        map.put("attribute8", arguments.attribute8);
                        map.put("attribute9", arguments.attribute9);
                        map.put("attribute10", arguments.attribute10);
                        // Each listener captures this copy of the map built for entry 0.
                        final HashMap<String, String> params = (HashMap<String, String>)map.clone();

                        // The item, the cover and the title share the same launch action; the
                        // summary only gets the long-press handler.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                launcherApp(mContext, pn, params);
                            }
                        });
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                launcherApp(mContext, pn, params);
                            }
                        });
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                launcherApp(mContext, pn, params);
                            }
                        });

                    }else {
                        // The link is copied to a final local so the anonymous listeners can
                        // capture it; contactId is read when the click happens.
                        if(!StringUtils.isNullOrEmpty(link)){
                            final String s = link;
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
//                            啟動H5頁面
                                    AppLauncher.getInstance().openUrlWithH5Activity(ChatWebView.this.mContext, s, contactId);
                                }
                            });
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppLauncher.getInstance().openUrlWithH5Activity(ChatWebView.this.mContext, s, contactId);
                                }
                            });
                            title.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppLauncher.getInstance().openUrlWithH5Activity(ChatWebView.this.mContext, s, contactId);
                                }
                            });
                        }else {
                            // Fallback when there are neither arguments nor a link: the sender's
                            // fromId is passed as publicNoId, and each of the three views gets its
                            // own listener with the same values.
                            holder.itemView.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId));
                            img.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId));
                            title.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId));
                        }
                    }
                    // A cover whose text is "null" in any case counts as no cover, and the image
                    // view is hidden.
                    if(!StringUtils.isNullOrEmpty(cover) && !"null".equalsIgnoreCase(cover)){
                        img.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadImage(mContext, img , cover, R.drawable.public_no_pic_horizontal);
                    }else{
                        img.setVisibility(View.GONE);
                    }
                }else{
//                inflate 第二部份數據
                    v = LayoutInflater.from(mContext).inflate(R.layout.item_chat_web_secondary, null);
                    TextView tv = (TextView)v.findViewById(R.id.text_chat_web_secondary_title);
                    ImageView imgcover = (ImageView)v.findViewById(R.id.img_chat_web_secondary_cover);
                    // The row and both of its children get the long-press menu, so holding any
                    // part of the row opens it.
                    initLongClickListener(mContext, "WEB", VPClient.getUserId(),holder ,v , position, msgChatBean, iMsgTypeCallBack);
                    initLongClickListener(mContext, "WEB", VPClient.getUserId(),holder ,tv , position, msgChatBean, iMsgTypeCallBack);
                    initLongClickListener(mContext, "WEB", VPClient.getUserId(),holder ,imgcover , position, msgChatBean, iMsgTypeCallBack);
                    if(!StringUtils.isNullOrEmpty(titleStr)) {
                        tv.setText(titleStr);
                    }
                    // The same cover rule as the header applies, but with a different placeholder
                    // drawable.
                    if(!StringUtils.isNullOrEmpty(cover) && !"null".equalsIgnoreCase(cover)){
                        imgcover.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadImage(mContext, imgcover , cover, R.drawable.pictures_no);
                    }else{
                        imgcover.setVisibility(View.GONE);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    /**
                     *  "arguments":{
                     "packageName": "**",
                     "appUrl": "**",
                     "attribute1": "**",
                     "attribute2": "**",
                     "attribute3": "**",
                     "attribute4": "**",
                     "attribute5": "**",
                     "attribute6": "**",
                     "attribute7": "**",
                     "attribute8": "**",
                     "attribute9": "**",
                     "attribute10": "**"
                     }
                     */
                    ChatAppForwardView.ResponseArguments arguments = null;
                    HashMap<String, String> map = new HashMap<>();
                    // The same arguments parsing as entry 0, applied to this row's own JSON
                    // object.
                    if(joSummary.has("arguments") && joSummary.get("arguments") != null){
                        arguments = gson.fromJson(joSummary.get("arguments").toString(), ChatAppForwardView.ResponseArguments.class);
                    }
                    if(arguments != null){
                        final String pn = arguments.packageName;
                        map.put("appUrl", arguments.appUrl);
                        map.put("attribute1", arguments.attribute1);
                        map.put("attribute2", arguments.attribute2);
                        map.put("attribute3", arguments.attribute3);
                        map.put("attribute4", arguments.attribute4);
                        map.put("attribute5", arguments.attribute5);
                        map.put("attribute6", arguments.attribute6);
                        map.put("attribute7", arguments.attribute7);
                        map.put("attribute8", arguments.attribute8);
                        map.put("attribute9", arguments.attribute9);
                        map.put("attribute10", arguments.attribute10);
                        final HashMap<String, String> params = (HashMap<String, String>)map.clone();
                        // The whole row, its cover and its title launch the app with this row's
                        // own package name and parameters.
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                launcherApp(mContext, pn, params);
                            }
                        });
                        imgcover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                launcherApp(mContext, pn, params);
                            }
                        });
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                launcherApp(mContext, pn, params);
                            }
                        });

                    }else{

                        // Without arguments, the row opens its link if it has one, otherwise
                        // H5NewsActivity through ClickListener.
                        if(!StringUtils.isNullOrEmpty(link)){
                            final String s = link;
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
//                            啟動H5頁面
                                    AppLauncher.getInstance().openUrlWithH5Activity(ChatWebView.this.mContext, s, contactId);
                                }
                            });
                            imgcover.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppLauncher.getInstance().openUrlWithH5Activity(ChatWebView.this.mContext, s, contactId);
                                }
                            });
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppLauncher.getInstance().openUrlWithH5Activity(ChatWebView.this.mContext, s, contactId);
                                }
                            });
                        }else {
                            // Row listeners also receive the entry title; the onClick method shown
                            // does not add it to the intent.
                            v.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId, titleStr));
                            imgcover.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId, titleStr));
                            tv.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId, titleStr));
                        }
                    }

                    linearLayoutSecond.addView(v);

                    //   插入分割線
                    if(i != joArray.length() -1){
                        View divider = new View(mContext);
                        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        divider.setLayoutParams(ll);
                        divider.setBackgroundColor(Color.parseColor("#c9c9c9"));
                        linearLayoutSecond.addView(divider);
                    }
                }

            }
        } catch (JSONException e) {
            // Parse errors are only printed; views already set during this bind keep their values.
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 for a null context; otherwise returns the default display's width in pixels.
     */
    public int getSceenWidth(Context con){
        int width = 0 ;
        if(con == null){
            return width;
        }else{
            WindowManager wm = (WindowManager)con.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics de = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(de);
            width = de.widthPixels;
        }
        return width;
    }

    protected void launcherApp(Context con, String packageName, HashMap<String, String> params){
        // Shows a toast when the package name is empty. Otherwise the app only launches when a
        // local MpAppHisV record with that PACKAGE_NAME exists.
        if(StringUtils.isNullOrEmpty(packageName)){
            Toast.makeText(con, con.getString(R.string.app_launch_error_packagename),Toast.LENGTH_SHORT).show();
        }else {
            MpAppHisV app = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "PACKAGE_NAME", packageName);
            if (app == null) {
                Toast.makeText(con, con.getString(R.string.app_launch_error_app), Toast.LENGTH_SHORT).show();
            } else {
                AppLauncher.getInstance().callApp(mContext, packageName, params);
            }
        }
    }

    /**
     * An inner, non-static class, so onClick reads the outer mContext at the moment of the click.
     */
    public class ClickListener implements View.OnClickListener {

        long publicNoId;
        String itemId;
        long materialId;
        String title;

        public ClickListener(long publicNoId, String itemId, long materialId){
            this.publicNoId = publicNoId;
            this.itemId = itemId;
            this.materialId = materialId;
        }

        public ClickListener(long publicNoId, String itemId, long materialId, String title){
            this.publicNoId = publicNoId;
            this.itemId = itemId;
            this.materialId = materialId;
            this.title = title;
        }

        @Override
        public void onClick(View view) {
            // The intent carries publicNoId (the sender id), itemId, materialId and a fixed black
            // titleColor.
            Intent intent = new Intent(mContext , H5NewsActivity.class);
            intent.putExtra("publicNoId", publicNoId);
            intent.putExtra("itemId", itemId);
            intent.putExtra("materialId", materialId);
            intent.putExtra("titleColor", "#000000");
            mContext.startActivity(intent);
        }
    }




}
