/*
 * Shows a web article inside the first row of a ListView, with its comments and replies listed
 * below it and a comment bar that slides in once the user scrolls past the article. User actions
 * such as commenting, praising, forwarding and marking as read send numbered requests through
 * VPClient. The answers arrive as RequestCompleteEvent on the main thread and are merged into the
 * shared comments, users, svr and counter fields before the adapter redraws. Page-level actions
 * are followed by a delayed summary request so the counters catch up. The page reaches resize
 * through the "App" bridge, and image taps go through the "imagelistner" bridge.
 */
package com.dorlaria.appshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpSvrBroadcastReply;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class H5NewsActivity extends H5Activity implements AbsListView.OnScrollListener{
    private boolean     isFirst         = true;
    /**
     * Top-level comments, each of which may carry a nested replies list. Stays null until the
     * first 441 response or the first posted comment.
     */
    private List<MpSvrBroadcastReply>       comments;
    /**
     * Authors of the loaded comments. Only the first page (begin 0) replaces this list.
     */
    private List<MpUsers>                   users;
    /**
     * Set from a 441 response only when it carries a non-null "svr". Requests send its appId as
     * svrId, or 0 while it is still null.
     */
    private MpAppHisV                       svr;

    private                 ListView                lstNews;
    private H5NewsAdapter           adapter;
    /**
     * Offset and length paging for the comment list. loadMore advances it.
     */
    private Page                    page;
    private long                    materialId;
    private String                  itemId;
    private long                    publicNoId;

    /** 阅读数量 **/
    public long       readCount;
    /** 评论数量 **/
    public long       commentCount;
    /** 点赞数量 **/
    public long       praiseCount;
    /**
     * The tag on this editor holds the id of the reply being answered. A null tag means the next
     * send is a top-level comment.
     */
    private EditText    edt_comment;
    private TextView    txt_send;
    /**
     * Comment bar. onScrollStateChanged toggles it by scroll position.
     */
    private View        lyt_comment;
    private TextView    txt_comment;

    private View        reply_area;

    /**
     * Built lazily the first time the bar is shown, then reused.
     */
    private TranslateAnimation  showAnimation;
    private TranslateAnimation  hideAnimation;

    @Override
    protected View createWebLayout(View view) {
        // The passed web view is not returned directly. It is wrapped into the adapter's content
        // row, so the article scrolls as part of the list.
        View v = View.inflate(this, R.layout.activity_h5_news_layout, null);
        isFirst = true;

        edt_comment = (EditText) v.findViewById(R.id.edt_comment);
        lyt_comment = v.findViewById(R.id.lyt_comment);
        txt_send = (TextView) v.findViewById(R.id.txt_send);
        // Stays hidden until the user scrolls down to the comments.
        lyt_comment.setVisibility(View.GONE);


        txt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doComment();
            }
        });
        lstNews = (ListView) v.findViewById(R.id.lstNews);
        lstNews.setOnScrollListener(this);
        // The web view is placed at index 0 of the webLayout frame in this row. The row goes to
        // the adapter, which uses it for the article part of the list.
        LinearLayout content = (LinearLayout) View.inflate(this, R.layout.list_item_news_content, null);

        FrameLayout webContent = (FrameLayout) content.findViewById(R.id.webLayout);
        webContent.addView(view, 0);

        adapter = new H5NewsAdapter(content);
        adapter.setContext(this);
        adapter.setMaterialId(materialId);
        adapter.setItemid(itemId);
        lstNews.setAdapter(adapter);

        SystemWebView wv = (SystemWebView)appView.getView();
        // Replaces the engine's web view client. On every page start it asks the page to report
        // its body height through App.resize.
        wv.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) appView.getEngine()) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }
        });
        // Registers the activity itself under the name "App". On the JavaScript side only methods
        // annotated with JavascriptInterface, such as resize, are reachable.
        wv.addJavascriptInterface(this, "App");
        return v;
    }

    @Override
    protected void initializeOptions() {
        Intent it = getIntent();
        // A missing extra leaves materialId and publicNoId at 0 and itemId at null.
        materialId = it.getLongExtra("materialId", 0L);
        itemId = it.getStringExtra("itemId");
        publicNoId = it.getLongExtra("publicNoId", 0);

        // The first request starts at offset 0, asks for 20 items and does not ask for a total
        // count.
        page = new Page();
        page.setBegin(0);
        page.setLength(20);
        page.setCount(false);

        url = it.getStringExtra("url");
        // Builds the page URL when none is passed. For example, materialId 7 and itemId "a" give
        // ...flow?materialId=7&itemId=a&time=<current millis>, so each opening gets a distinct
        // URL.
        if (url == null)
            url = UrlConstants.MP_HOST + "com.dorlaria.appmgr.webmaterailview.flow?materialId=" + materialId + "&itemId=" + itemId + "&time=" + System.currentTimeMillis();

        super.initializeOptions();
        // cfg is adjusted only after the super call.
        cfg.statusBarColor = null;
        cfg.toolbarColor = "#1976D2";

        // The first comment page is requested straight away. svr is still null here, so svrId goes
        // out as 0.
        loadCommentAndReply();
    }

    //请求评论和回复数据
    protected void loadCommentAndReply() {
        VPClient.sendRequest(441, new Object[] {"page", page, "materailId", materialId, "itemId", itemId, "userId", VPClient.getUserId(), "svrId", svr == null ? 0L : svr.appId});
    }
    //更新praiseCount, readCount, commentCount
    protected void queryReplySummary() {
        VPClient.sendRequest(462, new Object[] {"materailId", materialId, "itemId", itemId, "svrId", svr==null? 0L: svr.appId});
    }

    /**
     * Moves the offset forward by one page, for example 0 to 20 to 40. The response handler then
     * appends the new items to comments instead of replacing them.
     */
    public void loadMore() {
        page.setBegin(page.getBegin() + page.getLength());
        loadCommentAndReply();
    }

    @SuppressWarnings("unchecked")
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        if (event instanceof RequestCompleteEvent) {
            final RequestCompleteEvent evt = (RequestCompleteEvent) event;
            // Answer to loadCommentAndReply. Nothing changes unless the map contains "reply".
            if (evt.what == 441) {
                HashMap<String, Object> resp = (HashMap<String, Object>) evt.response;
                if (resp.containsKey("reply")) {
                    List<MpSvrBroadcastReply> rps = (List<MpSvrBroadcastReply>) resp.get("reply");

                    // The first page adopts the returned list object itself. Later pages are
                    // appended to it.
                    if (comments == null) {
                        comments = rps;
                    }
                    else {
                        comments.addAll(rps);
                    }
                    if (page.getBegin() == 0) {
                        users = (List<MpUsers>) resp.get("users");
                    }
                    if (resp.containsKey("svr") && resp.get("svr") != null) {
                        svr = (MpAppHisV) resp.get("svr");
                    }
                    // The counters are taken only from the first page. Parsing through toString
                    // accepts both numeric and string values.
                    if (page.getBegin() == 0 && resp.containsKey("praiseCount")) {
                        praiseCount = Long.parseLong(resp.get("praiseCount").toString());
                        readCount = Long.parseLong((resp.get("readCount").toString()));
                        commentCount = Long.parseLong(resp.get("commentCount").toString());
                    }
                    // The adapter receives the same list references that this activity mutates
                    // later, so notifyDataSetChanged alone is enough after in-place changes.
                    adapter.setUsers(users);
                    adapter.setComments(comments);
                    adapter.notifyDataSetChanged();
                }
            }
            else if (evt.what == 462) {
                HashMap<String, Object> resp = (HashMap<String, Object>) evt.response;
                if (resp != null && resp.containsKey("praiseCount")) {
                    praiseCount = Long.parseLong("" + resp.get("praiseCount"));
                    readCount = Long.parseLong("" + resp.get("readCount"));
                    commentCount = Long.parseLong("" + resp.get("commentCount"));

                    adapter.notifyDataSetChanged();
                }
            }
            else if (evt.what == 446) {
                HashMap<String, Object> resp = (HashMap<String, Object>) evt.response;
                String errCode = (String) resp.get("errCode");
                if ("S".equalsIgnoreCase(errCode)) {
                    resetReplyFlag();
                    MpSvrBroadcastReply   r = (MpSvrBroadcastReply) resp.get("reply");
                    // A child reply is attached to its parent only if that parent is among the
                    // loaded comments or their direct replies. Otherwise it is not shown until a
                    // reload.
                    if (r.parentReplyId > 0) {
                        MpSvrBroadcastReply src = findReplyById(r.parentReplyId);
                        if (src != null) {
                            if (src.replies == null) src.replies = new ArrayList<>();

                            src.replies.add(r);
                        }
                    }
                    else {
                        // A new top-level comment goes to index 0, so it appears first.
                        if (comments != null) {
                            comments.add(0, r);
                        }
                        else {
                            comments = new ArrayList<>();
                            comments.add(r);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Jumps the list to position 2, the same position onScrollStateChanged treats
                    // as the start of the comment area.
                    lstNews.setSelection(2);
                }
                else {
                    Toast.makeText(H5NewsActivity.this, getString(R.string.reply_comment_error_t), Toast.LENGTH_LONG).show();
                }
            }
            else if (evt.what == 457) {
                HashMap<String, Object> resp = (HashMap<String, Object>) evt.response;
                String errCode = (String) resp.get("errCode");
                if ("S".equalsIgnoreCase(errCode)) {
                    Toast.makeText(H5NewsActivity.this, getString(R.string.h5news_forwork_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(H5NewsActivity.this, getString(R.string.h5news_forwork_fail), Toast.LENGTH_LONG).show();
                }
            }
            else if(evt.what == 448){
                HashMap<String, Object> resp = (HashMap<String, Object>) evt.response;
                String errCode = (String) resp.get("errCode");
                if ("S".equalsIgnoreCase(errCode)) {
                }
            }
        }

    }

    //点赞
    public void praise() {
        // Sends the praise, then refreshes the counters after 500 ms. new Handler() binds to the
        // looper of the calling thread.
        VPClient.sendRequest(444, new Object[]{"userId", VPClient.getUserId(), "materialId", materialId, "itemId", itemId});
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryReplySummary();
            }
        }, 500);
    }
    //取消点赞
    public void cancelPraise() {
        VPClient.sendRequest(445, new Object[]{"userId", VPClient.getUserId(), "materialId", materialId, "itemId", itemId});
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryReplySummary();
            }
        }, 500);
    }

    //点赞回复
    public void praiseItem(long replyId) {
        // Unlike the page-level praise, no summary refresh is scheduled after this.
        VPClient.sendRequest(448, new Object[]{"userId", VPClient.getUserId(), "replyId", replyId});
    }
    //取消点赞回复
    public void cancelPraiseItem(long replyId) {
        VPClient.sendRequest(449, new Object[]{"userId", VPClient.getUserId(), "replyId", replyId});
    }

    //评论和回复
    public void reply(String comment, long replyId, long linkReplyId) {
        // A replyId of 0 sends a top-level comment. Any other value adds parentReplyId and
        // linkReplyId.
        if (replyId == 0) {
            VPClient.sendRequest(446, new Object[]{"userId", VPClient.getUserId(), "content", comment, "materialId", materialId, "itemId", itemId});
        }
        else {
            VPClient.sendRequest(446, new Object[]{"userId", VPClient.getUserId(), "content", comment, "materialId", materialId, "itemId", itemId, "parentReplyId", replyId, "linkReplyId", linkReplyId});
        }
        //更新评论数量一次
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryReplySummary();
            }
        }, 200);
    }

    /**
     * Clearing the tag returns the editor to top-level mode for the next send.
     */
    private void resetReplyFlag() {
        edt_comment.setText(null);
        edt_comment.setHint(getString(R.string.comment_tip));
        edt_comment.setTag(null);
    }

    private void doComment() {
        // Rejects empty text with a toast. Otherwise the text is trimmed before sending.
        if (StringUtils.isNullOrEmpty(edt_comment.getText())) {
            Toast.makeText(H5NewsActivity.this, getString(R.string.comment_is_required), Toast.LENGTH_LONG).show();
        }
        else {
            String   txt = edt_comment.getText().toString().trim();
            if (edt_comment.getTag() == null) {
                reply(txt, 0, 0);
            }
            else {
                // r is the reply whose id equals the tag, so r.replyId equals replyTag. For
                // example, tag 12 sends reply(txt, 12, 12).
                long replyTag = ((Long) edt_comment.getTag()).longValue();
                MpSvrBroadcastReply r = findReplyById(replyTag);
                reply(txt, r.replyId, replyTag);
            }
            // Only the text is cleared here. The tag and hint remain until a successful 446 answer
            // calls resetReplyFlag.
            edt_comment.setText(null);
        }
    }

    /**
     * Searches two levels: each top-level comment, then its direct replies. The first match wins,
     * and null is returned when the id is not loaded or comments is null.
     */
    private MpSvrBroadcastReply findReplyById(long replyId) {
        if (comments != null) {
            int len = comments.size();
            for (int i = 0; i < len; i++) {
                MpSvrBroadcastReply reply = comments.get(i);
                if (reply.replyId == replyId) {
                    return reply;
                }
                if (reply.replies != null) {
                    int subCount = reply.replies.size();
                    for (int j = 0; j < subCount ; j++) {
                        MpSvrBroadcastReply r = reply.replies.get(j);
                        if (r.replyId == replyId)
                            return r;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Linear search of the loaded users. If the id is not there but equals the signed-in user's
     * id, the current user is returned, which covers one's own new comments. Otherwise the result
     * is null.
     */
    private MpUsers findUserById(long userId) {
        int len =  users == null ? 0 : users.size();
        MpUsers   u;
        for(int i = 0; i< len;i++){
            u = users.get(i);
            if(u.userId == userId){
                return u;
            }
        }
        if (userId == VPClient.getUserId()) {
            u = VPClient.getInstance().getCurrentUser();
            return u;
        }
        return null;
    }

    /**
     * Puts the editor into reply mode: it gets focus, a hint naming the author and the reply id as
     * its tag. The author name comes from users for SUBSCRIBER and from svr.appName for PUBLICNO.
     * For any other type, or an author that cannot be resolved, only the focus changes.
     */
    public void addReplyFlag(Long replyId) {
        edt_comment.requestFocus();
        MpSvrBroadcastReply comment = findReplyById(replyId);
        MpUsers u;
        if (comment != null) {
            if ("SUBSCRIBER".equalsIgnoreCase(comment.replyByType)) {
                u = findUserById(comment.replyBy);
                if(u == null)
                    return;

                edt_comment.setHint(String.format(getString(R.string.comment_reply_tip), u.userName));
                edt_comment.setTag(replyId);
            }
            else if ("PUBLICNO".equalsIgnoreCase(comment.replyByType)) {
                if (svr == null)
                    return;

                edt_comment.setHint(String.format(getString(R.string.comment_reply_tip), svr.appName));
                edt_comment.setTag(replyId);
            }
        }
    }

    /**
     * Shorthand for a top-level comment.
     */
    public void comment( String comment) {
        reply(comment, 0, 0);
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageFinished".equalsIgnoreCase(id)) {
            WebView webView = (WebView)appView.getView();
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            webView.setLayoutParams(layoutParams);
            webView.scrollTo(0, 0);
            lstNews.scrollTo(0, 0);
            appView.getView().invalidate();
            Log.e("H5NewsActivity", appView.getView().getHeight() + "_-----------高度--");
            lstNews.setSelection(0);
            adapter.notifyDataSetChanged();
            String onclick = "javascript:(function(){"+
                    "var objs = document.getElementsByTagName(\"img\"); "+
                    "for(var i=0;i<objs.length;i++)  "+
                    "{"+
                    "    objs[i].onclick=function()  "+
                    "    {  "+
                    "          window.imagelistner.openImage(this.src);  "+
                    "    }  "+
                    "}"+
                    "})()";
            appView.loadUrl(onclick);
            setReadFlag();
        }
        return super.onMessage(id, data);
    }

    //设置阅读标识
    public void setReadFlag() {
        VPClient.sendRequest(463, new Object[]{"userId", VPClient.getUserId(), "materialId", materialId, "itemId", itemId});

        //更新阅读数量一次
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryReplySummary();
            }
        }, 200);
    }


    protected void injectImageBrowseScript() {
    }

    //js图片打开
    public static class WebImageListener {

        private Context context;

        public WebImageListener(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(String img) {
            System.out.println("image click");
        }
    }

    @Override
    protected void init() {
        super.init();
        WebView webview = (WebView) appView.getView();
        // Registered after super.init(). The name must match window.imagelistner in the script
        // injected by onMessage.
        webview.addJavascriptInterface(new WebImageListener(this), "imagelistner");
    }


    /**
     * Counts top-level comments plus one level of replies. For example, 3 comments with 2, 0 and 1
     * replies give 3 + 2 + 1 = 6.
     */
    public int countComment() {
        int len;
        int result = 0;
        if(comments != null){
            len = comments.size();
            result += len;
            MpSvrBroadcastReply   r;
            for (int i = 0; i < len;i++) {
                r = comments.get(i);
                if (r.replies != null) {
                    result += r.replies.size();
                }
            }
        }
        return result;
    }


    /**
     * Opens TranslucentInputActivity without waiting for a result.
     */
    public void showEditor() {
        Intent  it = new Intent();
        it.setClass(this, TranslucentInputActivity.class);
        startActivity(it);
    }

    @Override
    public void bindToolbarMenu(List<H5Action> menus) {
        headerToolbar.inflateMenu(R.menu.svr_news_menu);
        headerToolbar.setOnMenuItemClickListener(this);

        MenuItem item = headerToolbar.getMenu().findItem(R.id.action_comments);
        MenuItem  itemShare = headerToolbar.getMenu().findItem(R.id.action_forward);
        itemShare.setVisible(false);
        item.setVisible(false);
        final View v = View.inflate(this, R.layout.menu_item_text, null);
        txt_comment = (TextView) v.findViewById(R.id.txt_comment);

        item.setActionView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showComment();
            }
        });

        itemShare.setVisible(false);
        item.setVisible(false);
    }

    /**
     * Does nothing while there are no comments. It is posted to the list so it runs after pending
     * layout. It toggles between the top of the list and the comment area at header count plus 2,
     * using the adapter's last view type to remember which one is showing.
     */
    private void showComment() {
        if(comments == null || comments.size() <= 0){
            return;
        }
        lstNews.post(new Runnable() {
            @Override
            public void run() {
                int lastPos = lstNews.getLastVisiblePosition();
                if (adapter.getLastViewType() == adapter.VIEW_TYPE_COMMENT
                        || adapter.getLastViewType() == adapter.VIEW_TYPE_REPLY
                        ) {
                    lstNews.setSelection(0);
                    adapter.setLastViewType(adapter.VIEW_TYPE_WEBVIEW);
                }
                else {
                    lstNews.setSelection(lstNews.getHeaderViewsCount() + 2);
                    adapter.setLastViewType(adapter.VIEW_TYPE_COMMENT);
                }

            }
        });
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        headerToolbar.setNavigationIcon(R.drawable.ic_back_vplus);
    }

    public boolean isEof() {
        // Delegates to the paging object.
        return page.isEof();
    }

    public void setFooterVisible(boolean visible) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisible = lstNews.getLastVisiblePosition();
        //滚动到评论区时显示评论框，否则隐藏
        if (lastVisible >= 2 //webview头view和无评论头view
                || (lastVisible >= 1 && (comments==null || comments.size() == 0)))//无评论时
        {
            // Changes only when the visibility differs, so the slide animation does not replay on
            // every scroll stop.
            if (lyt_comment.getVisibility() == View.GONE) {
                if (showAnimation == null) showAnimation = moveToViewLocation();

                lyt_comment.setVisibility(View.VISIBLE);
                lyt_comment.setAnimation(showAnimation);
            }
        }
        else {
            if (lyt_comment.getVisibility() == View.VISIBLE) {
                if (hideAnimation == null) hideAnimation = moveToViewBottom();

                lyt_comment.setVisibility(View.GONE);
                lyt_comment.setAnimation(moveToViewBottom());
            }
        }
    }

    /**
     * Slides the view from its own position down by its full height (Y from 0 to 1.0 of itself)
     * over 300 ms.
     */
    public TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * The reverse slide: the view enters from one full height below its place and ends at its
     * place, over 300 ms.
     */
    public TranslateAnimation moveToViewLocation() {
        TranslateAnimation showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAction.setDuration(300);
        return showAction;
    }

    @Override
    public void onDestroy() {
        // The adapter's context is cleared before the parent tears the activity down.
        adapter.setContext(null);
        showAnimation = null;
        hideAnimation = null;
        super.onDestroy();
    }


    /**
     * 触摸屏幕其它空白处隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN. The event is always passed on, so the tap still reaches its
        // target after the keyboard hides.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds. The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            boolean shouldHide = false;
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 保留点击EditText的事件
                shouldHide = false;
            } else {
                shouldHide = true;
            }
            return shouldHide;
        }
        return false;

    }

    private void hideSoftInput(IBinder token) {
        // A null token is ignored. HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly by
        // the user.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Opens the organisation contact picker. Request code 1000 is the one onActivityResult checks
     * for.
     */
    private void forward() {
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("selectParent", false);
        intent.putExtra("groupType", "ORG");
        intent.putExtra("pageTitle", new String[]{getString(R.string.organizational_structure)});
        intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME});
        startActivityForResult(intent, 1000);
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_forward) {
            forward();
        }
        return super.onMenuItemClick(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result from request 1000 that carries "contact" is handled. The super
        // call below runs in every case.
        if (requestCode == 1000 && resultCode == RESULT_OK && intent != null && intent.hasExtra("contact")) {
            List<SelectedModel> list = (List<SelectedModel>) intent.getSerializableExtra("contact");
            List<MpUsers> listUsers = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                SelectedModel model = list.get(i);
                // Keeps only entries of type USER or EMP, case-insensitively, and copies their id
                // and name into MpUsers.
                if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") ||model.getType().equalsIgnoreCase("EMP") )) {
                    MpUsers mpUsers = new MpUsers();
                    mpUsers.userId = model.getContactId();
                    mpUsers.userName = model.getName();
                    listUsers.add(mpUsers);
                }
            }
            // The forward request is sent only when at least one person was picked.
            if(listUsers != null && listUsers.size() > 0) {
                VPClient.sendRequest(457, new Object[]{"userId", VPClient.getUserId(), "materialId", materialId, "itemId", itemId, "users", listUsers});
            }

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }



    @JavascriptInterface
    public void resize(final float height) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                WebView webView = (WebView)appView.getView();
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                webView.setLayoutParams(layoutParams);
                webView.scrollTo(0, 0);
                lstNews.scrollTo(0, 0);
            }
        });
    }
}
