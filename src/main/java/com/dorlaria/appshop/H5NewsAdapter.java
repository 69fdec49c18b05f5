/*
 * Turns a news item's data into one scrolling list: a fixed header view, a row of article actions
 * and counts, a placeholder row when there are no comments, then every comment followed directly
 * by its own replies. The comments, users, svr, materialId and itemid setters must be called,
 * together with setContext, before the list asks for rows, because the getters used during binding
 * read them. getItemViewType and getItem walk the flattened positions the same way that getCount
 * counts them, so these three must agree. Praise state is kept in SharedPreferences as strings of
 * semicolon-terminated tokens. Praise and reply taps are passed back to the owning H5NewsActivity.
 */
package com.dorlaria.appshop;

import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpSvrBroadcastReply;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Serves as the list adapter and also as the shared click listener for the name, avatar, comment
 * and praise-text views on comment rows.
 */
public class H5NewsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Each view type value must stay in the range 0 to getViewTypeCount() - 1, which is 0 to 4,
     * because ListView uses these values to index its recycler.
     */
    public int VIEW_TYPE_WEBVIEW = 0;
    public int VIEW_TYPE_PRIASE = 1;
    public int VIEW_TYPE_SOFFA = 2;
    public int VIEW_TYPE_COMMENT = 3;
    public int VIEW_TYPE_REPLY = 4;
    /**
     * The owning activity; it supplies inflation, strings and colours, the counts shown on the
     * action row, and the praise and load-more callbacks.
     */
    private H5NewsActivity context;
    /**
     * A reply row is the author name in one colour followed by the reply text in another; getView
     * HTML-escapes both arguments before they are formatted into this pattern.
     */
    private String replyPattern = "<font color=\"#191970\">%s</font> <font color=\"#2f4f4f\">%s</font>";
    /**
     * Top-level comments, each of which can hold its own nested list of replies; a null list is
     * handled the same way as an empty one when rows are counted.
     */
    private List<MpSvrBroadcastReply> comments;
    /**
     * Users looked up by replyBy for names and avatars; the signed-in user is taken from VPClient
     * instead of this list.
     */
    private List<MpUsers> users;
    /**
     * Its appName is used as the author name for replies whose replyByType is not SUBSCRIBER.
     */
    private MpAppHisV svr;
    /**
     * Formats replyDate on comment rows. SimpleDateFormat is not thread-safe, so it should only be
     * used from the UI thread, as getView is.
     */
    private SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Given to the constructor and returned unchanged as row 0, so the same view instance always
     * sits at the top of the list.
     */
    private View hearderView;
    /**
     * materialId and itemid together make up the praise token for the whole article, for example
     * materialId 42 with itemid "a7" gives "42a7;".
     */
    private long materialId;
    private String itemid;
    /**
     * Set to the type of whichever row getView bound most recently.
     */
    private int lastViewType;

    public H5NewsAdapter(View hv) {
        this.hearderView = hv;
    }

    public H5NewsActivity getContext() {
        return context;
    }

    public void setContext(H5NewsActivity context) {
        this.context = context;
    }

    public List<MpSvrBroadcastReply> getComments() {
        return comments;
    }

    public void setComments(List<MpSvrBroadcastReply> comments) {
        this.comments = comments;
    }

    public List<MpUsers> getUsers() {
        return users;
    }

    public void setUsers(List<MpUsers> users) {
        this.users = users;
    }

    public MpAppHisV getSvr() {
        return svr;
    }

    public void setSvr(MpAppHisV svr) {
        this.svr = svr;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    /**
     * Counts each comment plus each of its replies. For example, two comments where the first has
     * 3 replies give 1 + 3 + 1 = 5.
     */
    private int getCommentAndReplyCount() {
        // 评论
        int idx = 0;
        if (comments == null || comments.size() == 0) {
            idx = 0;
        } else {
            // Counting one for the comment before adding its replies matches the order in which
            // getItemViewType lays out rows: the comment comes first, then its replies.
            for (int i = 0, len = comments.size(); i < len; i++) {
                idx++;
                MpSvrBroadcastReply cmt = comments.get(i);
                // 回复
                idx += (cmt.replies == null ? 0 : cmt.replies.size());
            }
        }
        return idx;
    }

    @Override
    public int getCount() {
        // With 5 comment and reply rows this returns 1 header + 1 action row + 5 = 7. With none it
        // returns 1 + 1 + 1 placeholder = 3.
        int t = getCommentAndReplyCount();
        // 无评论时显示沙发
        int x = t == 0 ? 1 : 0;
        // 赞
        x++;
        // 评论
        x += t;
        // 网页头部
        return x + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct VIEW_TYPE values, which is five (0 to 4).
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and position 1 is the action row. Position 2 is the placeholder
        // only when there are no comments; otherwise the comment walk starts at idx 2.
        int idx = 0;
        if (position == idx) {
            return VIEW_TYPE_WEBVIEW;
        }
        // 赞
        if (position == ++idx) {
            return VIEW_TYPE_PRIASE;
        }
        // 沙发广告
        if (position == ++idx && (comments == null || comments.size() == 0)) {
            // When comments exist this branch is skipped and idx stays at 2, so the first comment
            // takes position 2.
            return VIEW_TYPE_SOFFA;
        }
        // 评论
        for (int i = 0, len = comments.size(); i < len; i++) {
            // In this walk each comment takes one position and each of its replies the positions
            // after it. Example: with comments A (3 replies) and B, A is 2, its replies are 3 to
            // 5, and B is 6.
            if (idx == position) {
                return VIEW_TYPE_COMMENT;
            }
            // 回复
            MpSvrBroadcastReply cmt = comments.get(i);
            // A comment with no replies only moves idx past itself, so the next comment takes the
            // very next position.
            if (cmt.replies == null || cmt.replies.size() <= 0) {
                idx++;
                continue;
            }
            // 回复
            idx++;
            for (int j = 0, jl = cmt.replies.size(); j < jl; j++) {
                if (idx == position) {
                    return VIEW_TYPE_REPLY;
                }
                idx++;
            }
        }

        // Reached only when position is past the last comment or reply row, which means getCount
        // and this walk disagree about the number of rows.
        throw new RuntimeException("--------------->无效的视图类型:" + position + "; idx :" + idx + "getCount:" + this.getCount());
    }

    @Override
    public Object getItem(int position) {
        // 赞
        int idx = 1;
        // Uses the same layout as getItemViewType. Position 1 gives the marker string "PRAISE" and
        // the placeholder gives "SOFFA"; comment and reply positions give the MpSvrBroadcastReply
        // object itself.
        if (position == idx) {
            return "PRAISE";
        }
        // 沙发广告
        if (position == ++idx && (comments == null || comments.size() == 0)) {
            return "SOFFA";
        }

        // 评论
        for (int i = 0, len = comments.size(); i < len; i++) {
            if (idx == position) {
                return comments.get(i);
            }
            // 回复
            MpSvrBroadcastReply cmt = comments.get(i);
            if (cmt.replies == null || cmt.replies.size() <= 0) {
                idx++;
                continue;
            }
            // 回复
            idx++;
            for (int j = 0, jl = cmt.replies.size(); j < jl; j++) {
                if (idx == position) {
                    return cmt.replies.get(j);
                }
                idx++;
            }
        }
        // Positions that match nothing, which includes 0 for the header, end here and return
        // BaseAdapter's view type for that position, boxed as an Integer.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getLastViewType() {
        return lastViewType;
    }

    public void setLastViewType(int val) {
        this.lastViewType = val;
    }
    
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The view type decides which layout and holder are used. Because ListView recycles views
        // by type, any convertView that arrives here was built for this same type.
        final int viewType = getItemViewType(position);
        lastViewType = viewType;
        if (viewType == VIEW_TYPE_WEBVIEW) {
            //只需要显示hearderView 就行了
            if (convertView == null) {
                // Row 0 always shows the header view passed to the constructor; a recycled view is
                // kept as it is.
                convertView = hearderView;
            }
        } else if (viewType == VIEW_TYPE_PRIASE) {
            if (convertView == null) {
                // Click listeners and the initial praised state are set only when the row is first
                // inflated; a recycled action row keeps what was set then.
                convertView = View.inflate(context, R.layout.list_item_praise_area, null);
                ImageView imgView = (ImageView) convertView.findViewById(R.id.img_praise);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        praiseAll(v);
                    }
                });
                // The token list is stored under a key that includes both the material and the
                // current user, so each user's article praise is tracked separately on the device.
                // praiseAll builds the same key.
                String praiseKeySuffix = materialId + "_" + VPClient.getUserId();
                boolean pr = isPraised(praiseKeySuffix, materialId + itemid+";");
                imgView.setSelected(pr);
                convertView.findViewById(R.id.img_forward).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forward();
                    }
                });
                convertView.findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share();
                    }
                });
            }
            // The counts are refreshed on every bind, not just at inflation, so they reflect
            // whatever values the activity currently holds.
            convertView.findViewById(R.id.lytCount).setVisibility(View.VISIBLE);
            TextView txt = (TextView) convertView.findViewById(R.id.txtReadCount);
            txt.setText(context.getString(R.string.label_read_count) + ":" + context.readCount);
            txt = (TextView) convertView.findViewById(R.id.txtCommentCount);
            txt.setText(context.getString(R.string.label_comment_count) + ":" + context.commentCount);
            txt = (TextView) convertView.findViewById(R.id.txtPraiseCount);
            txt.setText(context.getString(R.string.label_praise_count) + ":" + context.praiseCount);
        } else if (viewType == VIEW_TYPE_SOFFA) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_sofa_area, null);
            }
            // This branch only runs when the adapter has no comments, so the first condition is
            // normally false and the sofa image is shown.
            if (comments != null && comments.size() > 0) {
                convertView.findViewById(R.id.img_sofa).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.img_sofa).setVisibility(View.VISIBLE);
            }
        } else if (viewType == VIEW_TYPE_COMMENT) {
            // The holder is stored as the view tag so that recycled comment rows skip the
            // findViewById lookups.
            CommentAreaHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_comment, null);
                holder = new CommentAreaHolder();
                holder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
                holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
                holder.txt_comment_date = (TextView) convertView.findViewById(R.id.txt_comment_date);
                holder.txt_praise = (TextView) convertView.findViewById(R.id.txt_praise);
                holder.txt_split_line = convertView.findViewById(R.id.txt_split_line);
                holder.txt_username = (TextView) convertView.findViewById(R.id.txt_username);
                holder.item_img_praise = (ImageView) convertView.findViewById(R.id.item_img_praise);
                holder.text_praise_no_tv = (TextView) convertView.findViewById(R.id.text_praise_no_tv);
                convertView.setTag(holder);
            } else {
                holder = (CommentAreaHolder) convertView.getTag();
            }

            // The cast holds because getItem returns an MpSvrBroadcastReply for every comment
            // position.
            MpSvrBroadcastReply rpy = (MpSvrBroadcastReply) getItem(position);
            // A null user leaves the default avatar and a blank name, but the row's tags and text
            // are still bound.
            MpUsers u = findUserById(rpy.replyBy);

            if (u == null) {
                holder.img_avatar.setImageResource(R.drawable.default_avatar);
                holder.txt_username.setText("");
            } else {
                if (u.avatar == null) {
                    holder.img_avatar.setImageResource(R.drawable.default_avatar);
                } else {
                    // 显示头像
                    ImageLoaderUtils.loadAvatar(context, holder.img_avatar, u.avatar);
                }

                holder.txt_username.setText(u.userName);
            }
            // Every clickable view on the row carries replyId as its tag; onClick and the praise
            // handlers read it back to find the comment.
            holder.img_avatar.setTag(rpy.replyId);
            holder.img_avatar.setOnClickListener(this);
            holder.txt_username.setTag(rpy.replyId);
            holder.txt_username.setOnClickListener(this);
            if (rpy.replyDate != null) {
                // Comments with no date show an empty string, so a recycled row does not keep an
                // older row's date.
                holder.txt_comment_date.setText(fmt.format(rpy.replyDate));
            } else {
                holder.txt_comment_date.setText("");
            }
            String priaseCount = context.getString(R.string.news_praise);
            // The text set here is set again just below. The count appears before the label only
            // when it is above zero.
            holder.txt_praise.setText(rpy.praiseCount == 0 ? priaseCount : (rpy.praiseCount + priaseCount));

            holder.txt_praise.setOnClickListener(this);
            holder.txt_praise.setTag(rpy.replyId);
            // text_praise_no_tv shows the bare number and is cleared when the count is 0, again so
            // recycled rows do not keep stale values.
            if (rpy.praiseCount > 0) {
                holder.txt_praise.setText(rpy.praiseCount + context.getString(R.string.news_praise));
                holder.text_praise_no_tv.setText(rpy.praiseCount + "");
            } else {
                holder.txt_praise.setText(context.getString(R.string.news_praise));
                holder.text_praise_no_tv.setText("");
            }
            // The row is highlighted only when the count is positive and this user's token list
            // holds replyId followed by ";". A stored token with a count of 0 therefore still
            // shows as not praised.
            if (rpy.praiseCount > 0 && isPraised(VPClient.getUserId() + "", rpy.replyId + ";")) {
                holder.txt_praise.setTextColor(context.getResources().getColor(R.color.red_btn_color_normal));
                holder.txt_praise.setSelected(true);
                holder.item_img_praise.setBackgroundResource(R.drawable.item_comment_yes);
            } else {
                holder.txt_praise.setTextColor(context.getResources().getColor(R.color.color_item_gray));
                holder.txt_praise.setSelected(false);
                holder.item_img_praise.setBackgroundResource(R.drawable.item_comment_no);
            }
            // setPraiseImageAni reads this tag as a long to find the comment; the listener is
            // replaced on every bind.
            holder.item_img_praise.setTag(rpy.replyId);
            holder.item_img_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPraiseImageAni(v);
                }
            });
            holder.txt_comment.setText(rpy.replyContent);
            holder.txt_comment.setOnClickListener(this);
            holder.txt_comment.setTag(rpy.replyId);

            // The divider under a comment is hidden when it has replies, which leaves the replies
            // visually attached to it.
            holder.txt_split_line.setVisibility(rpy.replies != null && rpy.replies.size() > 0 ? View.GONE
                    : View.VISIBLE);
        } else if (viewType == VIEW_TYPE_REPLY) {
            ReplyAreaHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_reply, null);
                holder = new ReplyAreaHolder();
                holder.txt_reply_info = (TextView) convertView.findViewById(R.id.txt_reply_info);
                holder.txt_reply_line = convertView.findViewById(R.id.txt_reply_line);
                convertView.setTag(holder);
            } else {
                holder = (ReplyAreaHolder) convertView.getTag();
            }

            // 回复
            MpSvrBroadcastReply rpy = (MpSvrBroadcastReply) getItem(position);
            // tk is the author name: the subscriber's userName, or the app name for any other
            // author type. An unknown subscriber gives an empty string.
            String tk = "";
            if ("SUBSCRIBER".equalsIgnoreCase(rpy.replyByType)) {
                MpUsers u = findUserById(rpy.replyBy);
                tk = u == null ? "" : u.userName;
            } else {
                tk = svr.appName;
            }
            String s = null;
            // When the reply points to another entry, s becomes that entry's author name, looked
            // up by the same rules used for tk.
            if (rpy.linkReplyId > 0) {
                // 查找被回复
                MpSvrBroadcastReply r = findReplyById(rpy.linkReplyId);
                if ("SUBSCRIBER".equalsIgnoreCase(r.replyByType)) {
                    MpUsers u = findUserById(r.replyBy);
                    s = u == null ? null : u.userName;
                } else {
                    s = svr.appName;
                }
            }
            // The name is shown only when there is no linked author, or when the linked author has
            // the same name as this author (compared ignoring case). Example: "Ann" replying to
            // "Bob" shows an empty name, while "Ann" replying to "Ann", or with no link, shows
            // "Ann".
            if (s != null && !s.equalsIgnoreCase(tk)) {
                s = "";
            } else {
                s = tk;
            }
            // Both values are HTML-escaped before being inserted into replyPattern, so markup
            // characters in names or reply text show as plain text and not as tags.
            holder.txt_reply_info.setText(Html.fromHtml(String.format(replyPattern, htmlText(s), htmlText(rpy.replyContent))));
            // The divider is shown only under the last reply of a comment, which closes off that
            // comment's group.
            holder.txt_reply_line.setVisibility(this.isLastReply(rpy) ? View.VISIBLE : View.GONE);
        }
        // 到达最后，加载更多
        if (comments != null && !context.isEof() && (position == (context.countComment() + 1))
                && getCount() > 19) {
            // More items are requested only when comments are loaded, the activity reports more to
            // fetch, more than 19 rows already exist, and the row being bound sits at
            // countComment() + 1.
            context.loadMore();
        }
        // Every branch leaves convertView non-null before this return; the header branch uses the
        // constructor's view.
        return convertView;
    }

    private static String htmlText(String value) {
        // Escapes text for HTML and lets null pass through unchanged.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    private void setYesPraised(String userId, String rplyId) {
        // Reads this user's semicolon-terminated list of praised ids, for example "12;5;".
        String tk = SharedPreferencesUtils.getString("replyPraiseId_" + userId, "");
        if (TextUtils.isEmpty(tk)) {
            tk = rplyId + ";";
        } else {
            // Wrapping both sides in ";" makes the check match whole tokens only: for the stored
            // list "12;" and id "2", the text ";12;" does not contain ";2;", so "2;" is appended.
            if ((";" + tk).indexOf(";" + rplyId + ";") < 0)
                tk += rplyId + ";";
        }
        setPraised(userId, tk);
    }

    private void setPraised(String userId, String replyIdStr, String replace) {
        // Does nothing when nothing is stored. Callers pass replyIdStr with its trailing ";" and
        // an empty replace string, which removes the token.
        String tk = SharedPreferencesUtils.getString("replyPraiseId_" + userId, "");
        if (TextUtils.isEmpty(tk)) {

        } else {
            // A ";" is added in front and stripped again afterwards so that only whole tokens
            // match. Example: removing "5;" from "12;5;" turns ";12;5;" into ";12;", which is
            // saved as "12;". String.replace removes every occurrence of the token.
            tk = (";" + tk).replace(";" + replyIdStr, ";" + replace).substring(1);
            setPraised(userId, tk);
        }
    }

    private void setPraised(String userId, String replace) {
        // Overwrites the whole stored list for that user key.
        SharedPreferencesUtils.setString("replyPraiseId_" + userId, replace);
    }

    private boolean isPraised(String userId, String tk) {
        String tokens = SharedPreferencesUtils.getString("replyPraiseId_" + userId, "");
        // tk already ends with ";", and the leading ";" added here forces a match at a token
        // start. So "2;" is not found in "12;".
        return tokens != null && (";" + tokens).indexOf(";" + tk) >= 0;
    }

    private boolean isPraised(String tk) {
        String tokens = SharedPreferencesUtils.getString("replyPraiseId", "");
        // Reads the list kept under the shared "replyPraiseId" key, which does not depend on the
        // user, and matches tk as a plain substring with no token boundary.
        return tokens != null && tokens.indexOf(tk) >= 0;
    }

    private boolean isLastReply(MpSvrBroadcastReply rpy) {
        boolean found = false;
        // A reply's linkReplyId is matched against top-level comment ids only.
        long linkId = rpy.linkReplyId;
        for (int i = 0, len = comments == null ? 0 : comments.size(); i < len; i++) {
            MpSvrBroadcastReply r = comments.get(i);
            // Skips comments that are not the reply's parent, as well as parents that have no
            // reply list.
            if (r.replyId != linkId || r.replies == null) {
                continue;
            }
            for (int j = 0, jl = r.replies.size(); j < jl; j++) {
                if (r.replies.get(j).replyId == rpy.replyId) {
                    // Returns true only when the reply is at index size - 1 of its parent's list.
                    // For example, with 3 replies only index 2 is last.
                    return j == (jl - 1);
                }
            }
        }
        // found is never set, so this returns false whenever no parent or matching reply is found.
        return found;
    }

    private MpUsers findUserById(long userId) {
        // The signed-in user is taken from VPClient instead of the users list, so they resolve
        // even when the list does not include them.
        if (userId != VPClient.getUserId()) {
            for (int i = 0, len = users == null ? 0 : users.size(); i < len; i++) {
                MpUsers u = users.get(i);
                if (u.userId == userId) {
                    return u;
                }
            }
        } else {
            MpUsers user = VPClient.getInstance().getCurrentUser();
            return user;
        }
        return null;
    }

    private void praise(View v) {
        // Toggles the article praise in the shared "replyPraiseId" list and not in the per-user
        // list that praiseAll and the action row read.
        String key = materialId + itemid + ";";
        WindowAnimatorBuilder ani = new WindowAnimatorBuilder(context, true);
        TextView txtView = (TextView) ani.getmAnimatorVirtualView();
        txtView.setGravity(Gravity.CENTER);
        TextPaint tp = txtView.getPaint();
        tp.setFakeBoldText(true);
        // When the key is already present this undoes the praise: it plays a "-1" animation,
        // removes the key and calls context.cancelPraise.
        if (isPraised(key)) {
            //取消
            ani.startAnimator(v, 0, R.drawable.comment_like_bg, "-1");
            v.setSelected(false);
            String tk = SharedPreferencesUtils.getString("replyPraiseId", "");
            if (tk != null) {
                // Removes every occurrence of the key as a plain substring.
                tk = tk.replace(key, "");
                SharedPreferencesUtils.setString("replyPraiseId", tk);
            }
            txtView.setTextColor(context.getResources().getColor(R.color.color_item_gray));
            context.cancelPraise();
        } else {
            //赞
            ani.startAnimator(v, 0, R.drawable.comment_liked_bg, "+1");
            v.setSelected(true);
            String tk = SharedPreferencesUtils.getString("replyPraiseId", "");
            if (tk == null) {
                tk = key + ";";
            } else {
                if (tk.indexOf(key) < 0) {
                    tk += key;
                    SharedPreferencesUtils.setString("replyPraiseId", tk);
                }
            }
            txtView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
            // The activity is told about the new praise after the local selection and stored list
            // have been updated.
            context.praise();
        }
    }

    private void share() {
    }

    private void forward() {
    }

    private void oldTxtPraise(View v) {
        // The view's tag holds the replyId as a boxed long, set in getView.
        long rplyId = (long) v.getTag();
        MpSvrBroadcastReply rpy = findReplyById(rplyId);
        WindowAnimatorBuilder ani = new WindowAnimatorBuilder(context, true);
        TextView txtView = (TextView) ani.getmAnimatorVirtualView();
        TextView srcTxt = (TextView) v;
        txtView.setGravity(Gravity.CENTER);
        txtView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
        TextPaint tp = txtView.getPaint();
        tp.setFakeBoldText(true);
        // Praised state here comes from the shared "replyPraiseId" list, matched as a plain
        // substring.
        if (isPraised(rplyId + ";")) {
            //取消
            ani.startAnimator(v, 0, R.drawable.comment_like_bg, "-1");
            v.setSelected(false);
            String tk = SharedPreferencesUtils.getString("replyPraiseId", "");
            if (tk != null) {
                tk = tk.replace(rplyId + ";", "");
                SharedPreferencesUtils.setString("replyPraiseId", tk);
            }
            // The local count is clamped at zero, so going from 0 to -1 stays at 0.
            rpy.praiseCount = Math.max(0, rpy.praiseCount - 1);
            if (rpy.praiseCount > 0) {
                srcTxt.setText(rpy.praiseCount + context.getString(R.string.news_praise));
            } else {
                srcTxt.setText(context.getString(R.string.news_praise));
            }
            srcTxt.setTextColor(context.getResources().getColor(R.color.color_item_gray));
            context.praiseItem(rplyId);
        } else {
            //赞
            ani.startAnimator(v, 0, R.drawable.comment_liked_bg, "+1");
            v.setSelected(true);
            String tk = SharedPreferencesUtils.getString("replyPraiseId", "");
            if (tk == null) {
                tk = rplyId + ";";
            } else {
                if (tk.indexOf(rplyId + ";") < 0) {
                    tk += rplyId + ";";
                    SharedPreferencesUtils.setString("replyPraiseId", tk);
                }
            }
            rpy.praiseCount = Math.max(0, rpy.praiseCount + 1);
            if (rpy.praiseCount > 0) {
                srcTxt.setText(rpy.praiseCount + context.getString(R.string.news_praise));
            } else {
                srcTxt.setText(context.getString(R.string.news_praise));
            }
            srcTxt.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
            context.cancelPraiseItem(rplyId);
        }
    }

    private void praiseAll(View v) {
        // key is the token and praiseKeySuffix is the user suffix of the preference key. getView
        // uses the same pair to set the button's initial selected state.
        String key = materialId + itemid + ";";
        String praiseKeySuffix = materialId + "_" + VPClient.getUserId();
        WindowAnimatorBuilder ani = new WindowAnimatorBuilder(context, true);
        TextView txtView = (TextView) ani.getmAnimatorVirtualView();
        txtView.setGravity(Gravity.CENTER);
        TextPaint tp = txtView.getPaint();
        tp.setFakeBoldText(true);
        // Each tap flips the state: if the token is stored it is removed and the article praise is
        // cancelled, otherwise it is added and the article is praised.
        if (isPraised(praiseKeySuffix, key)) {
            //取消
            ani.startAnimator(v, 0, R.drawable.comment_like_bg, "-1");
            v.setSelected(false);
            // The token passed already ends with ";" and the replacement is empty, so the whole
            // token is removed from this user's list.
            setPraised(praiseKeySuffix, key, "");
            txtView.setTextColor(context.getResources().getColor(R.color.color_item_gray));
            context.cancelPraise();
        } else {
            //赞
            ani.startAnimator(v, 0, R.drawable.comment_liked_bg, "+1");
            v.setSelected(true);
            // The ";" is left off here because setYesPraised appends the separator itself.
            setYesPraised(praiseKeySuffix, materialId + itemid);
            txtView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
            context.praise();
        }
    }

    private void setPraiseImageAni(View v) {
        // The tag was set in getView to the comment's replyId.
        long rplyId = (long) v.getTag();
        MpSvrBroadcastReply rpy = findReplyById(rplyId);
        WindowAnimatorBuilder ani = new WindowAnimatorBuilder(context, true);
        TextView txtView = (TextView) ani.getmAnimatorVirtualView();
        ImageView srcImg = (ImageView) v;
        txtView.setGravity(Gravity.CENTER);
        txtView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
        TextPaint tp = txtView.getPaint();
        tp.setFakeBoldText(true);
        // The stored per-user list decides the toggle, so a second tap undoes the first even if
        // the displayed count has changed.
        if (isPraised(VPClient.getUserId() + "", rplyId + ";")) {
            //取消
            ani.startAnimator(v, 0, R.drawable.item_comment_no, "-1");
            v.setSelected(false);
            // Removes the "id;" token from this user's list, and the local count drops by one but
            // not below 0.
            setPraised(VPClient.getUserId() + "", rplyId + ";", "");
            rpy.praiseCount = Math.max(0, rpy.praiseCount - 1);
            srcImg.setBackgroundResource(R.drawable.item_comment_no);
            context.cancelPraiseItem(rplyId);
        } else {
            //赞
            ani.startAnimator(v, 0, R.drawable.item_comment_yes, "+1");
            v.setSelected(true);
            // Adds the id to this user's list and raises the local count; the change is saved
            // before the activity is notified.
            setYesPraised(VPClient.getUserId() + "", rplyId + "");
            rpy.praiseCount = Math.max(0, rpy.praiseCount + 1);
            srcImg.setBackgroundResource(R.drawable.item_comment_yes);
            context.praiseItem(rplyId);
        }
        // Rebinds every visible row, so the count text and highlight in getView are redrawn from
        // the updated praiseCount and stored list.
        notifyDataSetChanged();
    }

    /**
     * 评论文字上的赞/取消赞
     */
    private void theNewHandlePraise(View v) {
        // Unlike setPraiseImageAni, this updates the tapped text view directly and does not rebind
        // the list.
        long rplyId = (long) v.getTag();
        MpSvrBroadcastReply rpy = findReplyById(rplyId);
        WindowAnimatorBuilder ani = new WindowAnimatorBuilder(context, true);
        TextView txtView = (TextView) ani.getmAnimatorVirtualView();
        TextView srcTxt = (TextView) v;
        txtView.setGravity(Gravity.CENTER);
        txtView.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
        TextPaint tp = txtView.getPaint();
        tp.setFakeBoldText(true);
        // Uses the same per-user list and token form as the check in getView, so the tap acts on
        // the state the row shows.
        if (isPraised(VPClient.getUserId() + "", rplyId + ";")) {
            //取消
            ani.startAnimator(v, 0, R.drawable.comment_like_bg, "-1");
            v.setSelected(false);
            setPraised(VPClient.getUserId() + "", rplyId + ";", "");
            // The displayed label follows the clamped count: the number appears in front only
            // while it is above 0.
            rpy.praiseCount = Math.max(0, rpy.praiseCount - 1);
            if (rpy.praiseCount > 0) {
                srcTxt.setText(rpy.praiseCount + context.getString(R.string.news_praise));
            } else {
                srcTxt.setText(context.getString(R.string.news_praise));
            }
            srcTxt.setTextColor(context.getResources().getColor(R.color.color_item_gray));
            context.cancelPraiseItem(rplyId);
        } else {
            //赞
            ani.startAnimator(v, 0, R.drawable.comment_liked_bg, "+1");
            v.setSelected(true);
            // setYesPraised appends the trailing ";" itself and does not add an id that is already
            // stored.
            setYesPraised(VPClient.getUserId() + "", rplyId + "");
            rpy.praiseCount = Math.max(0, rpy.praiseCount + 1);
            if (rpy.praiseCount > 0) {
                srcTxt.setText(rpy.praiseCount + context.getString(R.string.news_praise));
            } else {
                srcTxt.setText(context.getString(R.string.news_praise));
            }
            srcTxt.setTextColor(context.getResources().getColor(R.color.red_btn_color_pressed));
            context.praiseItem(rplyId);
        }
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        // txt_praise toggles the praise; the other tagged views start a reply to the tapped comment.
        if (vid == R.id.txt_praise) {
            theNewHandlePraise(v);
        } else if (vid == R.id.img_avatar || vid == R.id.txt_username || vid == R.id.txt_comment) {
            // The tag is the replyId that getView stored as a long, so the cast to Long unboxes
            // the same value.
            context.addReplyFlag((Long) v.getTag());
        }
    }

    private MpSvrBroadcastReply findReplyById(long replyId) {
        // Searches top-level comments and one level of their replies. Returns null when comments
        // is null or nothing matches, and callers then use the result without checking it.
        if (comments != null) {
            for (int i = 0, len = comments.size(); i < len; i++) {
                MpSvrBroadcastReply r = comments.get(i);
                if (r.replyId == replyId) {
                    return r;
                } else if (r.replies != null) {
                    for (int j = 0, jl = r.replies.size(); j < jl; j++) {
                        MpSvrBroadcastReply srcRpy = r.replies.get(j);
                        if (srcRpy.replyId == replyId) {
                            return srcRpy;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void refreshReplyCount(long praiseCount, long commentCount, long readCount) {
    }

    /**
     * Caches the views of a comment row so that rebinding skips repeated findViewById calls.
     */
    private class CommentAreaHolder {
        ImageView img_avatar;
        TextView txt_username;
        TextView txt_comment;
        TextView txt_comment_date;
        TextView txt_praise;
        ImageView item_img_praise;
        TextView text_praise_no_tv;
        View txt_split_line;
    }

    /**
     * Caches the text and divider views of a reply row.
     */
    private class ReplyAreaHolder {
        TextView txt_reply_info;
        View txt_reply_line;
    }

}
