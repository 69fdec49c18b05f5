/*
 * Renders "SINGLEWEB" messages as a card with a cover image, title, summary and a "read" row in
 * one layout, whichever side sent the message. The messageContent is parsed as JSON, and each
 * element of its "responseContent" array fills the same views, so with several elements the last
 * one is what stays bound. The tap action depends on what that element carries. An "arguments"
 * object launches a locally registered app by package name through launcherApp. Otherwise a
 * non-empty "link" opens in the H5 activity, tagged with contactId. Otherwise ClickListener opens
 * H5NewsActivity with the item and material ids. onCreate has to run with an "appId" entry before
 * binding for link cards to carry a non-zero contactId.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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

public class ChatSingleWebView extends AbstractMsgChatItem {

    /**
     * Stays 0 unless onCreate finds "appId" in its config; only the link branch of setContent
     * reads it.
     */
    public long contactId = 0;

    @Override
    public void onCreate(Context con, Map<String, Object> config) {
        super.onCreate(con, config);
        if(config != null && !config.isEmpty() && config.containsKey("appId")){
            // The value is turned into text and parsed, so a number or a numeric string both work;
            // anything non-numeric makes Long.valueOf throw NumberFormatException here.
            contactId = Long.valueOf(config.get("appId").toString());
        }
    }

    @Override
    public boolean isSupport(AbstractMsgHis bean) {
        boolean isSupport = false;
        if (bean != null && !StringUtils.isNullOrEmpty(bean.msgType)) {
            isSupport = bean.msgType.equals("SINGLEWEB");
        }
        return isSupport;
    }

    @Override
    public int getViewType(AbstractMsgHis msgChatBean) {
        // One layout serves every SINGLEWEB message, so, unlike text bubbles, the card never
        // switches side by sender.
        return R.layout.item_chat_single_web;
    }

    @Override
    public boolean isSupport(int layoutId) {
        return layoutId == R.layout.item_chat_single_web;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position,
                                 AbstractMsgHis msgChatBean, IMsgTypeCallBack msgTypeCallBack) {
        mContext = con;
        showDate(msgChatBean, (TextView) holder.itemView.findViewById(R.id.text_chat_item_time));
        setContent(holder, msgChatBean, position, msgTypeCallBack);
        // This long-click covers the whole item; setContent also attaches it to the image, title
        // and summary, because those views get their own click listeners, which would otherwise
        // take the touch.
        initLongClickListener(mContext, "WEB", VPClient.getUserId(), holder, holder.itemView, position, msgChatBean, msgTypeCallBack);
    }

    protected void setContent(RecyclerView.ViewHolder holder, AbstractMsgHis msgChatBean, int position, IMsgTypeCallBack msgTypeCallBack) {
        TextView tvTitle = (TextView) holder.itemView.findViewById(R.id.text_msg_item_chat_single_web_title);
        TextView tvSummary = (TextView) holder.itemView.findViewById(R.id.text_msg_item_chat_single_web_summary);
        RelativeLayout realayout = (RelativeLayout) holder.itemView.findViewById(R.id.real_msg_item_chat_single_web_read);
        TextView view = (TextView) holder.itemView.findViewById(R.id.text_msg_item_chat_single_web_time);
        TextView tvRead = (TextView) holder.itemView.findViewById(R.id.text_msg_item_chat_single_web_read);
        final ImageView img = (ImageView) holder.itemView.findViewById(R.id.img_msg_item_chat_single_web);
        if (msgChatBean != null && !StringUtils.isNullOrEmpty(msgChatBean.messageContent)) {
            // The image height is set to 16:9 of the screen width minus 60dp. For example, on a
            // 1080px-wide screen at density 3, 60dp is 180px, so sw = 900 and lp.height = 900 * 9
            // / 16 = 506 (integer division).
            int sw = getSceenWidth(mContext) - PxConvertUtil.dp2px(mContext, 60.0F);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
            lp.height = sw * 9 / 16;
            try {
                // getJSONArray throws JSONException when "responseContent" is missing or is not an
                // array; the catch below only logs it, and the views keep whatever they showed
                // before.
                JSONObject js = new JSONObject(msgChatBean.messageContent);
                JSONArray joArray = js.getJSONArray("responseContent");
                for (int i = 0; i < joArray.length(); i++) {
                    JSONObject joSummary = joArray.getJSONObject(i);
                    String title = "";
                    // Each optional field falls back to an empty string (0 for materialId) when
                    // the key is absent or holds JSON null; getString converts a non-string value,
                    // such as a number, into its text form.
                    if (joSummary.has("title") && !joSummary.isNull("title")) {
                        title = joSummary.getString("title");
                    }
                    String summary = "";
                    if (joSummary.has("summary") && !joSummary.isNull("summary")) {
                        summary = joSummary.getString("summary");
                    }
                    String link = "";
                    if (joSummary.has("link") && !joSummary.isNull("link")) {
                        link = joSummary.getString("link");
                    }
                    String cover = "";
                    if (joSummary.has("cover") && !joSummary.isNull("cover")) {
                        cover = joSummary.getString("cover");
                    }
                    long materialId = 0;
                    if (joSummary.has("materialId") && !joSummary.isNull("materialId")) {
                        materialId = joSummary.getLong("materialId");
                    }
                    String itemId = "";
                    if (joSummary.has("itemId") && !joSummary.isNull("itemId")) {
                        itemId = joSummary.getString("itemId");
                    }

                    // These run once per array element on the same views, and each call sets up
                    // the same handler again.
                    initLongClickListener(mContext, "WEB", VPClient.getUserId(), holder, img, position, msgChatBean, msgTypeCallBack);
                    initLongClickListener(mContext, "WEB", VPClient.getUserId(), holder, tvTitle, position, msgChatBean, msgTypeCallBack);
                    initLongClickListener(mContext, "WEB", VPClient.getUserId(), holder, tvSummary, position, msgChatBean, msgTypeCallBack);

                    if (!StringUtils.isNullOrEmpty(title)) {
                        tvTitle.setText(title);
                    } else {
                        // The title is cleared explicitly because the view may be recycled and
                        // still hold a previous card's title.
                        tvTitle.setText("");
                    }
                    if (!StringUtils.isNullOrEmpty(summary)) {
                        tvSummary.setText(summary);
                        tvSummary.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the summary's space, so the card keeps
                        // the same height with or without a summary; the old text stays in the
                        // view, but it is hidden.
                        tvSummary.setVisibility(View.INVISIBLE);
                    }
                    realayout.setVisibility(View.VISIBLE);
                    // The date format only matters if ResponseArguments has Date fields; it tells
                    // Gson which pattern to parse them with.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    final String pn;
                    final HashMap<String, String> params = new HashMap<String, String>();
                    ChatAppForwardView.ResponseArguments arguments = null;
                    // If "arguments" holds JSON null, its toString is "null", which Gson parses to
                    // a null object, so arguments stays null and the link or news branch is used
                    // instead.
                    if (joSummary.has("arguments") && joSummary.get("arguments") != null) {
                        arguments = gson.fromJson(joSummary.get("arguments").toString(), ChatAppForwardView.ResponseArguments.class);
                    }
                    // The tap target has a fixed priority: app arguments first, then a non-empty
                    // link, then the news page built from itemId and materialId.
                    if (arguments != null) {

                        // pn and params are final so the anonymous listeners can capture them; any
                        // attribute missing from the JSON is stored as a null value in params.
                        pn = arguments.packageName;
                        params.put("appUrl", arguments.appUrl);
                        params.put("attribute1", arguments.attribute1);
                        params.put("attribute2", arguments.attribute2);
                        params.put("attribute3", arguments.attribute3);
                        params.put("attribute4", arguments.attribute4);
                        params.put("attribute5", arguments.attribute5);
                        params.put("attribute6", arguments.attribute6);
                        params.put("attribute7", arguments.attribute7);
                        params.put("attribute8", arguments.attribute8);
                        params.put("attribute9", arguments.attribute9);
                        params.put("attribute10", arguments.attribute10);
                        // The same action goes on the item and on all four inner views, so a tap
                        // anywhere on the card does the same thing; each setOnClickListener
                        // replaces the listener of a previous bind.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                launcherApp(mContext, pn, params);
                            }
                        });
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                launcherApp(mContext, pn, params);
                            }
                        });
                        tvTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                launcherApp(mContext, pn, params);
                            }
                        });
                        tvSummary.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                launcherApp(mContext, pn, params);
                            }
                        });
                        tvRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                launcherApp(mContext, pn, params);
                            }
                        });
                    } else if(!StringUtils.isNullOrEmpty(link)){
                        // The link is copied into a final local so the anonymous listeners below
                        // can capture it.
                        final String s = link;
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AppLauncher.getInstance().openUrlWithH5Activity(mContext, s, contactId);
                            }
                        });
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AppLauncher.getInstance().openUrlWithH5Activity(mContext, s, contactId);
                            }
                        });
                        tvTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AppLauncher.getInstance().openUrlWithH5Activity(mContext, s, contactId);
                            }
                        });
                        tvSummary.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AppLauncher.getInstance().openUrlWithH5Activity(mContext, s, contactId);
                            }
                        });
                        tvRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AppLauncher.getInstance().openUrlWithH5Activity(mContext, s, contactId);
                            }
                        });
                    } else {
                        // fromId is passed as the publicNoId that H5NewsActivity receives; each
                        // view gets its own ClickListener instance, all built from the same
                        // values.
                        holder.itemView.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId, title));
                        img.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId, title));
                        tvTitle.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId, title));
                        tvSummary.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId, title));
                        tvRead.setOnClickListener(new ClickListener(msgChatBean.fromId, itemId, materialId, title));
                    }
                    // The literal text "null", in any case, counts as no cover as well, so a
                    // server value like "NULL" hides the image instead of being loaded as a URL.
                    if (StringUtils.isNullOrEmpty(cover) || ("null").equalsIgnoreCase(cover)) {
                        img.setVisibility(View.GONE);
                    } else {
                        img.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadImage(mContext, img, cover, R.drawable.public_no_pic_horizontal);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取当前屏幕的宽度
     *
     * @param con
     * @return
     */
    public int getSceenWidth(Context con) {
        // With no context, the reported width is 0.
        if (con == null) {
            return 0;
        }
        // widthPixels is the display's width in pixels in its current orientation, so the card
        // image height in setContent changes with rotation.
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    /**
     * 启动应用
     *
     * @param con        Context
     * @param params     attribute值
     * @param packageName 应用的包名
     */
    protected void launcherApp(Context con, String packageName, HashMap<String, String> params) {
        // A missing package name stops the launch with a toast, before any database lookup.
        if (StringUtils.isNullOrEmpty(packageName)) {
            Toast.makeText(con, con.getString(R.string.app_launch_error_packagename), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only apps recorded in the local MpAppHisV table can be launched; the first row whose
        // PACKAGE_NAME equals the requested name is used.
        MpAppHisV app = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "PACKAGE_NAME", packageName);
        if (app == null) {
            Toast.makeText(con, con.getString(R.string.app_launch_error_app), Toast.LENGTH_SHORT).show();
            return;
        }

        // The launch uses the mContext field, not the con argument; from setContent's listeners
        // both refer to the same context.
        AppLauncher.getInstance().callApp(mContext, packageName, params);
    }

    /**
     * Non-static inner class, so onClick reads the outer mContext when tapped. The three-argument
     * constructor leaves title null, and null is then what goes into the "title" extra.
     */
    public class ClickListener implements View.OnClickListener {
        long publicNoId;
        String itemId;
        long materialId;
        String title;

        public ClickListener(long publicNoId, String itemId, long materialId) {
            this.publicNoId = publicNoId;
            this.itemId = itemId;
            this.materialId = materialId;
        }

        public ClickListener(long publicNoId, String itemId, long materialId, String title) {
            this.publicNoId = publicNoId;
            this.itemId = itemId;
            this.materialId = materialId;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, H5NewsActivity.class);
            intent.putExtra("publicNoId", publicNoId);
            intent.putExtra("itemId", itemId);
            intent.putExtra("materialId", materialId);
            intent.putExtra("title", title);
            // The title colour is passed as a hex string extra for the news page; here it is
            // always black.
            intent.putExtra("titleColor", "#000000");
            mContext.startActivity(intent);
        }
    }
}
