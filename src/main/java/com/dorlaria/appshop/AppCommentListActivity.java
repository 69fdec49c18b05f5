/*
 * Lists the comments on one app version and lets the user add one. onCreate reads the extras,
 * attaches CommentAdapter over the shared comments list and sends request 23; afterLoadComments
 * then replaces the list from the response. editComment opens the rating dialog and, on confirm,
 * sends request 22 with a new MpAppCommentsV. afterComment then reloads the list through request
 * 23. Failures of either request go to onRequestError as a toast.
 */
package com.dorlaria.appshop;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppCommentsV;
import com.dorlaria.contact.utils.DialogUtil;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All comments of an app (extras appHisId, appId, allowComment, beginEdit): loaded with the
 * app detail (request 23); a new rating/comment is saved with request 22.
 */
public class AppCommentListActivity extends BaseActivity {
    private long appHisId;
    private long appId;
    private boolean allowComment;
    /**
     * Owned by the activity and read directly by CommentAdapter; it is refilled only in
     * afterLoadComments.
     */
    private final List<MpAppCommentsV> comments = new ArrayList<MpAppCommentsV>();
    private BaseAdapter adapter;
    /**
     * Formats comment dates as a four-digit year, month and day joined by hyphens.
     */
    private final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_comment_list);
        createCenterTitle(getString(R.string.app_comment_list_title));
        appHisId = getIntent().getLongExtra("appHisId", 0);
        appId = getIntent().getLongExtra("appId", 0);
        // Comments are allowed unless the caller passes false.
        allowComment = getIntent().getBooleanExtra("allowComment", true);
        ListView lv = (ListView) findViewById(R.id.lv_comments);
        adapter = new CommentAdapter();
        lv.setAdapter(adapter);
        View write = findViewById(R.id.txt_write_comment);
        write.setVisibility(allowComment ? View.VISIBLE : View.GONE);
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editComment();
            }
        });
        loadComments();
        // beginEdit opens the dialog immediately, but only when commenting is allowed.
        if (allowComment && getIntent().getBooleanExtra("beginEdit", false)) {
            editComment();
        }
    }

    private void loadComments() {
        // Identifies the version by appHisId and the viewer by user id, along with the platform
        // name.
        VPClient.sendRequest(23, new Object[]{"appHisId", appHisId, "userId", VPClient.getUserId(), "osName", "ANDROID"});
    }

    private void editComment() {
        DialogUtil.showAdjumentDialog(this, allowComment ? "Y" : "N", new DialogUtil.AdjumentOnSureClick() {
            @Override
            public void onSure(float rating, String content, Dialog dialog) {
                MpAppCommentsV cmt = new MpAppCommentsV();
                cmt.appHisId = appHisId;
                cmt.appId = appId;
                // Empty text leaves commentContent unset, so a rating alone can be saved.
                if (!StringUtils.isNullOrEmpty(content)) {
                    cmt.commentContent = content;
                }
                cmt.commentScore = rating;
                // The current user is both the author and the owner of the new comment.
                cmt.createdBy = VPClient.getUserId();
                cmt.userId = VPClient.getUserId();
                // The dialog closes before the request is sent; the list refreshes only after
                // request 22 succeeds.
                dialog.dismiss();
                VPClient.sendRequest(22, new Object[]{"comment", cmt});
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
        // Maps each request id to the name of a public handler method below; these strings must be
        // changed together with those method names.
        requestCompleteListener.put(23, "afterLoadComments");
        requestErrorListener.put(23, "onRequestError");
        requestCompleteListener.put(22, "afterComment");
        requestErrorListener.put(22, "onRequestError");
    }

    @SuppressWarnings("unchecked")
    public void afterLoadComments(HashMap<String, Object> response) {
        // A null response or a missing comments entry empties the list instead of keeping the old
        // rows.
        List<MpAppCommentsV> list = response == null ? null : (List<MpAppCommentsV>) response.get("comments");
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void afterComment(HashMap<String, Object> response) {
        toast(getString(R.string.app_comment_success));
        loadComments();
    }

    public void onRequestError(RequestErrorEvent event) {
        // Shows the server message when present, otherwise a generic request-error text.
        toast(event.errMsg == null ? getString(R.string.request_error) : event.errMsg);
    }

    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position serves as the id, since the rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates only when no recycled row is passed in; every field is then overwritten
            // below, so no stale data shows.
            if (view == null) {
                view = View.inflate(AppCommentListActivity.this, R.layout.item_app_comment_info, null);
            }
            MpAppCommentsV cmt = comments.get(position);
            ImageView avatar = (ImageView) view.findViewById(R.id.img_avatar);
            ImageLoaderUtils.loadAvatar(AppCommentListActivity.this, avatar, cmt.avatar);
            ((TextView) view.findViewById(R.id.txt_user_name)).setText(cmt.userName);
            ((TextView) view.findViewById(R.id.txt_comment_date)).setText(cmt.commentDate == null ? "" : dateformat.format(cmt.commentDate));
            ((RatingBar) view.findViewById(R.id.rating_score)).setRating(cmt.commentScore);
            ((TextView) view.findViewById(R.id.txt_comment)).setText(cmt.commentContent);
            return view;
        }
    }
}
