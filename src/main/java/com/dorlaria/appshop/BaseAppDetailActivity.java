/*
 * Shows the detail page for one shop app or public account and lets the user install, subscribe
 * to, run, upgrade, rate, share or report on it. onCreate reads the ids from the intent and sends
 * a detail request. registerRequestHandler routes each request code to a handler named by string,
 * and afterGetAppDetail fills the shared fields (app, images, comments, counts) that bindData then
 * renders. The action button's label and listener are chosen by bindButton from the local
 * MpAppHisV table and any running AppLauncher install task, and are rebound whenever a SetupAppMgr
 * observer callback concerns this app. appStatus, filled from the sync response that bindButton
 * requests, gates every run, upgrade, subscribe and setup click.
 */
package com.dorlaria.appshop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.ShareActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.ShareBean;
import com.dorlaria.beans.gen.MpAppCommentsV;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpAppImages;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.chat.bean.GusetEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.contact.utils.DialogUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.TagGroup;
import com.dorlaria.widget.WaveProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用详情
 */
public class BaseAppDetailActivity extends BaseActivity implements ISetupAppObserver {

    /**
     * Computed once when the class loads, as the application package name followed by
     * ".action.appdetail", so VPClient's application context must already be available at that
     * point.
     */
    public static String APP_DETAIL_ACTION = VPClient.getInstance().getApplicationContext().getPackageName() + ".action.appdetail";

    private TextView img_tip_redPoint;
    private ImageView img_app_icon;
    private TextView txt_app_name;
    private TextView tv_to_all_adjustment;
    private TextView tv_to_feed_back;
    private TextView tv_to_adjustment;
    private TextView txt_app_update_time;
    private TextView txt_app_tab;
    private TextView btn_download;
    private View lyt_feedback;
    private TextView txt_feedback;

    private RelativeLayout lyt_tags;
    private TagGroup tag_group;

    private HorizontalScrollView lyt_img_desc;
    private LinearLayout lyt_img_galley;
    private TextView txt_app_detail_desc;
    private ImageView img_expand;
    private TextView img_expand_tv;

    private View lyt_comment_summary;
    private LinearLayout lyt_comment_list;
    private TextView txt_view_all_comments;
    private WaveProgressView prg_download;

    /**
     * Null until afterGetAppDetail succeeds. bindButton, refreshProgress, the share item and the
     * observer callbacks check it, but showComments, toFeedback, showAdjument and the grant dialog
     * read it directly, so they depend on the detail having loaded.
     */
    private MpAppHisV app;

    /**
     * Both ids default to 0 when the intent extra is missing, and getAppHisDetail treats 0 as not
     * supplied. afterGetAppDetail overwrites appHisId with the loaded record's id, and bindButton
     * overwrites appId from the matching local entity.
     */
    private long appHisId;
    private long appId;
    private List<MpAppImages> images;
    private List<MpAppCommentsV> comments;
    private List<String> tags;
    private String cfg;
    /**
     * Parsed from the detail response. buildComments uses commentCount as the maximum of both
     * rating bars and as the divisor of the praise percentage.
     */
    private long praiseCount;
    private long gagCount;
    private long commentCount;

    private SetupAppMgr setupMgr;
    private PublicDialog grantTip;
    /**
     * Starts empty and is set only by afterSyncAppSuccess. While it is empty the click listeners
     * treat the app as usable, exactly as for RELEASED.
     */
    private String appStatus = "";

    private String moduleType;

    /**
     * Formats comment dates in buildComments. The instance belongs to this activity and is used
     * only from its view-binding code.
     */
    protected SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

    private View.OnClickListener onRunClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Any non-empty status other than RELEASED, compared case-insensitively, blocks the
            // launch and shows the grant dialog. DISABLE and every other status take the same
            // path.
            if (!TextUtils.isEmpty(appStatus) &&
                    !"RELEASED".equalsIgnoreCase(appStatus)) {
                if ("DISABLE".equalsIgnoreCase(appStatus)) {
                    tipNoAccessGrant();
                } else {
                    tipNoAccessGrant();
                }
            } else {
                // Launches by appHisId, which afterGetAppDetail has already replaced with the
                // loaded record's id.
                AppLauncher.getInstance().callApp(BaseAppDetailActivity.this, appHisId);
            }
        }
    };

    private View.OnClickListener onUpgradClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Uses the same status gate as onRunClick, but answers with a toast instead of the
            // grant dialog.
            if (!TextUtils.isEmpty(appStatus) &&
                    !"RELEASED".equalsIgnoreCase(appStatus)) {
                if ("DISABLE".equalsIgnoreCase(appStatus)) {
                    Toast.makeText(BaseAppDetailActivity.this, "该应用/公众号已没有权限使用", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseAppDetailActivity.this, "该应用/公众号已没有权限使用", Toast.LENGTH_LONG).show();
                }
            } else {
                // Hands the whole loaded record to the upgrade, not only its id.
                AppLauncher.getInstance().upgradeApp(app);
            }
        }
    };

    private View.OnClickListener onSubscribeClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (!TextUtils.isEmpty(appStatus) && !"RELEASED".equalsIgnoreCase(appStatus)) {
                if ("DISABLE".equalsIgnoreCase(appStatus)) {
                    Toast.makeText(BaseAppDetailActivity.this, R.string.you_have_not_use_app, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseAppDetailActivity.this, R.string.you_have_not_use_app, Toast.LENGTH_LONG).show();
                }
            } else {
                // After installApp is called, the button switches to Run immediately instead of
                // waiting for a response. A later bindButton call from an observer callback may
                // relabel it again, for example hiding it while an install task exists.
                AppLauncher.getInstance().installApp(app);
                btn_download.setText(getString(R.string.shop_list_operation_run));
                btn_download.setOnClickListener(onRunClick);
            }
        }
    };

    private View.OnClickListener onSetupClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Same logic as onSubscribeClick. bindButton picks between the two by appType, using
            // subscribe for PUBLICNO and setup otherwise.
            if (!TextUtils.isEmpty(appStatus) &&
                    !"RELEASED".equalsIgnoreCase(appStatus)) {
                if ("DISABLE".equalsIgnoreCase(appStatus)) {
                    Toast.makeText(BaseAppDetailActivity.this, R.string.you_have_not_use_app, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseAppDetailActivity.this, R.string.you_have_not_use_app, Toast.LENGTH_LONG).show();
                }
            } else {
                AppLauncher.getInstance().installApp(app);
                btn_download.setText(getString(R.string.shop_list_operation_run));
                btn_download.setOnClickListener(onRunClick);
            }
        }
    };

    private View.OnClickListener onExpandClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // The arrow's tag is the expand flag: null means collapsed and "Y" means expanded.
            // Each click toggles it and animates the description's maxLines between 4 and 20 while
            // the arrow rotates between 0 and 180 degrees, both together over 200 ms.
            if (img_expand.getTag() == null) {
                img_expand.setTag("Y");
                img_expand_tv.setVisibility(View.GONE);

                // ObjectAnimator drives the "maxLines" property through TextView.setMaxLines,
                // stepping the int from its current value to 20.
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(txt_app_detail_desc, "maxLines", 20);
                ObjectAnimator rotation = ObjectAnimator.ofFloat(img_expand, "rotation", 180);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimator, rotation);
                animatorSet.setDuration(200);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.start();
            } else {
                img_expand_tv.setVisibility(View.VISIBLE);
                img_expand.setTag(null);
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(txt_app_detail_desc, "maxLines", 4);
                ObjectAnimator rotation = ObjectAnimator.ofFloat(img_expand, "rotation", 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimator, rotation);
                animatorSet.setDuration(200);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.start();
            }
        }
    };

    private View.OnClickListener onGalleryClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            showGallery();
        }
    };

    /**
     * 无权限使用时的提示对话框
     */
    private void tipNoAccessGrant() {
        // The dialog is built on first use and then reused. Its button listeners read the app and
        // btn_download fields each time they fire, so they always act on the current record.
        if (grantTip == null) {
            grantTip = new PublicDialog(this);
            grantTip.setTitle(R.string.app_name);
            grantTip.setContent(R.string.shop_no_grant_tip);
            grantTip.setLeftButtonVisible(true);
            grantTip.setRightButtonVisible(true);
            grantTip.setLeftButton(R.string.shop_delete_tip);
            grantTip.setRightButton(R.string.shop_cancel_tip);
            grantTip.setLeftButtonClick(new PublicDialog.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The delete button removes the app's local history record through VPIMClient
                    // and relabels the button as setup. It changes only the text; the listener
                    // stays whatever bindButton last set.
                    VPIMClient.getInstance().deleteAppHis(app.appHisId);
                    btn_download.setText(getString(R.string.shop_list_operation_setup));
                }
            });

            grantTip.setRightButtonClick(new PublicDialog.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cancel button only dismisses the dialog.
                    grantTip.dismissDialog();
                }
            });
        }

        grantTip.showDialog();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_app_detail_new_ui);

        // The ids are read before getAppHisDetail so that it can choose between the appHisId
        // request and the appId request.
        appHisId = getIntent().getLongExtra("appHisId", 0);
        appId = getIntent().getLongExtra("appId", 0);
        moduleType = getIntent().getStringExtra("moduleType");
        // Sent before the views below are looked up. afterGetAppDetail uses those views, so it
        // relies on the response arriving after onCreate has returned.
        getAppHisDetail();
        this.img_tip_redPoint = (TextView) findViewById(R.id.img_tip_redPoint);
        this.img_app_icon = (ImageView) this.findViewById(R.id.img_app_icon);
        this.txt_app_name = (TextView) this.findViewById(R.id.txt_app_name);
        this.tv_to_all_adjustment = (TextView) this.findViewById(R.id.tv_to_all_adjustment);
        this.tv_to_feed_back = (TextView) findViewById(R.id.tv_to_feed_back);
        this.tv_to_adjustment = (TextView) this.findViewById(R.id.tv_to_adjustment);
        this.txt_app_update_time = (TextView) this.findViewById(R.id.txt_app_update_time);
        this.tv_to_all_adjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments(false);
            }
        });
        this.tv_to_feed_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests (no current user, or authStatus GUEST) get the registration prompt
                // instead of the feedback screen. The same check guards txt_feedback and
                // lyt_feedback.
                if (isOrNotGuest()) {
                    checkIsOrNotGuest();
                } else {
                    toFeedback();
                }
            }
        });
        this.tv_to_adjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdjument();
            }
        });
        this.txt_app_tab = (TextView) this.findViewById(R.id.txt_app_tab);
        this.btn_download = (TextView) this.findViewById(R.id.btn_download);
        this.lyt_tags = (RelativeLayout) this.findViewById(R.id.lyt_tags);
        this.tag_group = (TagGroup) this.findViewById(R.id.tag_group);

        this.lyt_img_desc = (HorizontalScrollView) this.findViewById(R.id.lyt_img_desc);
        this.lyt_img_galley = (LinearLayout) this.findViewById(R.id.lyt_img_galley);
        this.txt_app_detail_desc = (TextView) this.findViewById(R.id.txt_app_detail_desc);
        this.img_expand = (ImageView) this.findViewById(R.id.img_expand);
        this.img_expand_tv = (TextView) this.findViewById(R.id.img_expand_tv);

        this.lyt_feedback = this.findViewById(R.id.lyt_feedback);
        lyt_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOrNotGuest()) {
                    checkIsOrNotGuest();
                } else {
                    // Opens the comment list with beginEdit true so the user can write at once.
                    // The two view-all links open it read-only.
                    showComments(true);
                }
            }
        });
        this.lyt_comment_summary = this.findViewById(R.id.lyt_comment_summary);
        this.lyt_comment_list = (LinearLayout) this.findViewById(R.id.lyt_comment_list);
        this.txt_view_all_comments = (TextView) this.findViewById(R.id.txt_view_all_comments);
        this.txt_view_all_comments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showComments(false);
            }
        });
        this.txt_feedback = (TextView) this.findViewById(R.id.txt_feedback);
        this.txt_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOrNotGuest()) {
                    checkIsOrNotGuest();
                } else {
                    toFeedback();
                }
            }
        });

        this.prg_download = (com.dorlaria.widget.WaveProgressView) findViewById(R.id.prg_download);
        // SetupAppMgr receives this activity, which implements ISetupAppObserver; the onApp*
        // callbacks near the end rebind the button and progress. onDestroy destroys the manager,
        // so it must be created here before any teardown.
        setupMgr = new SetupAppMgr(this);
        setupMgr.setModuleType(moduleType);
        setupMgr.setUseAppMessage(false);
        setupMgr.loadApps();
    }


    private void setAppTitle() {
        // Only an exact, case-sensitive "SHOP" gets the app-detail title; null or any other module
        // type gets the public-account title. Called after bindData, once afterGetAppDetail has
        // replaced moduleType with the record's value.
        if ("SHOP".equals(this.moduleType)) {
            createCenterTitle("应用详情");
        } else {
            createCenterTitle("公众号详情");
        }
    }


    private void getAppHisDetail() {
        // Uses request 23 by appHisId unless the caller supplied an appId without a history id.
        // For example appId 7 with appHisId 0 uses request 181, appId 0 with appHisId 5 uses 23,
        // and both 0 still goes to 23 with appHisId 0.
        if (appId == 0 || appHisId != 0) {
            VPClient.sendRequest(23, new Object[]{"appHisId", appHisId, "userId", VPClient.getUserId(), "osName", "ANDROID"});
        } else {
            // In the appId branch, moduleType is added to the request only when it is non-empty.
            if (!TextUtils.isEmpty(this.moduleType)) {
                VPClient.sendRequest(181, new Object[]{"appId", appId, "userId", VPClient.getUserId(), "osName", "ANDROID", "moduleType", this.moduleType == null ? "SHOP" : this.moduleType});
            } else {
                VPClient.sendRequest(181, new Object[]{"appId", appId, "userId", VPClient.getUserId(), "osName", "ANDROID"});
            }
        }
    }

    private void getRedPoint() {
        // Request 721 is sent only when the app config enables user red points.
        // afterQueryAppToDoList handles the reply.
        if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
            VPClient.sendRequest(721, new Object[]{"userId", VPClient.getUserId()});
        }
    }

    private void setLayout(View view, int left, int top) {
        // Copies the view's current size into margin params and sets the left and top margins.
        // Right and bottom are computed as width plus left and height plus top, and the result is
        // wrapped in LinearLayout params, so the view must sit in a LinearLayout.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(left, top, margin.width + left, margin.height + top);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    private int getDeviceWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    private void showAdjument() {
        // The dialog receives allowComment. On confirm it builds a comment for the current ids
        // with the chosen rating, adds the text only when it is non-empty, records the current
        // user as both creator and commenter, dismisses the dialog and sends request 22, whose
        // success handler is afterAppAdjument.
        DialogUtil.showAdjumentDialog(this, app.allowComment, new DialogUtil.AdjumentOnSureClick() {
            @Override
            public void onSure(float rating, String content, Dialog dialog) {
                MpAppCommentsV cmt = new MpAppCommentsV();
                cmt.appHisId = appHisId;
                cmt.appId = appId;
                if (!StringUtils.isNullOrEmpty(content)) {
                    cmt.commentContent = content;
                }
                cmt.commentScore = rating;
                cmt.createdBy = VPClient.getUserId();
                cmt.userId = VPClient.getUserId();
                dialog.dismiss();
                VPClient.sendRequest(22, new Object[]{"comment", cmt});

            }
        });
    }

    @Override
    protected void registerRequestHandler() {
        // Handlers are looked up by these name strings, so renaming any handler method below means
        // changing its string here. The two detail requests (23 and 181) share one pair of
        // handlers, and request 22 reuses the sync error toast.
        this.requestCompleteListener.put(23, "afterGetAppDetail");
        this.requestErrorListener.put(23, "onGetAppDetailError");

        this.requestCompleteListener.put(181, "afterGetAppDetail");
        this.requestErrorListener.put(181, "onGetAppDetailError");


        this.requestCompleteListener.put(27, "afterSubscribeApp");
        this.requestErrorListener.put(27, "onSubscribeError");

        this.requestCompleteListener.put(101, "afterSyncAppSuccess");
        this.requestErrorListener.put(101, "afterSyncAppError");

        this.requestCompleteListener.put(721, "afterQueryAppToDoList");
        this.requestErrorListener.put(721, "onQueryAppToDoListError");

        this.requestCompleteListener.put(22, "afterAppAdjument");
        this.requestErrorListener.put(22, "afterSyncAppError");
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        // Returns false for every push message.
        return false;
    }

    public void afterAppAdjument(HashMap<String, Object> response) {
        if (response != null && response.containsKey("comment")) {
            MpAppCommentsV cmt = (MpAppCommentsV) response.get("comment");
            if (cmt != null) {
                Toast.makeText(this, R.string.app_comment_success, Toast.LENGTH_SHORT).show();
                // After a successful comment the full detail is reloaded so the counts, bars and
                // top three comments show it, and then the keyboard left open by the rating dialog
                // is closed.
                getAppHisDetail();
                hideSofeKey();
            }
        }
    }

    private void hideSofeKey() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view in the window holds focus, because
        // hideSoftInputFromWindow needs that view's window token.
        View focus = getWindow().getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("unchecked")
    public void afterQueryAppToDoList(HashMap<String, Object> response) {
        if (response != null && response.containsKey("list")) {
            List<MpAppHisV> his = (List<MpAppHisV>) response.get("list");
            toShowRedPoint(his);
        }
    }

    private void toShowRedPoint(List<MpAppHisV> his) {
        if (app != null) {
            for (int i = 0, len = his.size(); i < len; i++) {
                MpAppHisV mpAppHisV = his.get(i);
                if (mpAppHisV.appId == (app.appId)) {
                    img_tip_redPoint.setText(mpAppHisV.todoNum + "");
                    img_tip_redPoint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onQueryAppToDoListError(RequestErrorEvent event) {

        // A failed to-do query closes the whole page after the error toast.
        toast(this.getResources().getString(R.string.app_detail_error));

        finish();
    }


    @SuppressWarnings("unchecked")
    public void afterSyncAppSuccess(HashMap<String, Object> response) {
        if (response != null && response.containsKey("apps")) {
            List<MpAppHisV> his = (List<MpAppHisV>) response.get("apps");
            // Only the first returned app's status is used. An empty list leaves appStatus
            // unchanged, so the buttons stay usable.
            if (his.size() > 0) {
                MpAppHisV mMpAppHisV = his.get(0);
                appStatus = mMpAppHisV.appStatus;
            }
        }
    }

    public void afterSyncAppError(RequestErrorEvent event) {

        Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_LONG).show();
    }

    public void afterSubscribeApp(HashMap<String, Object> resp) {

        // A successful subscribe response switches the button to Run, the same state
        // onSubscribeClick sets locally.
        btn_download.setText(getString(R.string.shop_list_operation_run));
        btn_download.setOnClickListener(onRunClick);
    }

    public void onSubscribeError(RequestErrorEvent event) {

        Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("unchecked")
    public void afterGetAppDetail(HashMap<String, Object> response) {

        // A response without "app" closes the page with an error toast, exactly as a request error
        // does.
        if (response != null && response.containsKey("app")) {
            this.app = (MpAppHisV) response.get("app");
            // The loaded record's module type replaces the intent value; setAppTitle, searchTag
            // and the share menu read the new value.
            this.moduleType = app.moduleType;
            this.appHisId = this.app.appHisId;
            this.images = (List<MpAppImages>) response.get("imgs");
            this.comments = (List<MpAppCommentsV>) response.get("comments");

            // Parsed through toString, so Integer, Long or numeric String values all work; for
            // example a count of 3 becomes "3" and then 3L. These three keys must be present
            // whenever "app" is.
            this.praiseCount = Long.parseLong(response.get("praiseCount").toString());
            this.gagCount = Long.parseLong(response.get("gagCount").toString());
            this.commentCount = Long.parseLong(response.get("commentCount").toString());
            this.cfg = (String) response.get("cfg");

            // bindData renders everything, including the button through bindButton, and
            // setAppTitle runs afterwards with the updated moduleType.
            this.bindData();
            this.setAppTitle();
        } else {
            toast(this.getResources().getString(R.string.app_detail_error));
            finish();
        }
    }

    public void onGetAppDetailError(RequestErrorEvent event) {
        toast(this.getResources().getString(R.string.app_detail_error));
        finish();
    }

    private void bindData() {
        // A null or whitespace-only logo falls back to the launcher icon instead of attempting a
        // load.
        if (this.app.appLogo == null || this.app.appLogo.trim().length() == 0) {

            this.img_app_icon.setImageResource(R.drawable.ic_launcher);
        } else {

            ImageLoaderUtils.loadImage(this, this.img_app_icon, this.app.appLogo);
        }

        this.txt_app_name.setText(this.app.appName);

        if (app.distributeDate != null) {

            this.txt_app_update_time.setText(this.getString(R.string.shop_app_detail_update_str) + TimeUtil.parseTimeNormal(app.distributeDate.getTime()));
        }

        String tk = null;
        if (this.app.fileSize > 0) {

            tk = StringUtils.formatFileSize(this.app.fileSize);
        }

        if (this.app.downloadCount > 0) {

            tk = (tk != null ? tk + " " : "") + this.app.downloadCount + this.getResources().getString(R.string.app_down_counts);
        }

        // itemTags is split on ";" and blank pieces are dropped after trimming. For example "a; ;b
        // " gives [a, b]. The tag row is hidden if nothing remains.
        tk = this.app.itemTags;
        if (tk == null || tk.length() == 0) {
            this.lyt_tags.setVisibility(View.GONE);
        } else {

            String[] tks = tk.split(";");

            if (tks == null || tks.length == 0) {
                this.lyt_tags.setVisibility(View.GONE);
            } else {

                this.tags = new ArrayList<String>();
                for (int i = 0; i < tks.length; i++) {

                    if (tks[i] != null && tks[i].trim().length() > 0) {

                        tags.add(tks[i].trim());
                    }
                }

                if (tags.size() == 0) {

                    this.lyt_tags.setVisibility(View.GONE);
                } else {

                    this.buildTags();
                }
            }
        }

        this.buildGallery();

        this.txt_app_detail_desc.setText(this.app.appDesc);
        // The expand hint is hidden only for a non-empty description shorter than 50 characters.
        // An empty description or one of 50 characters or more keeps the hint visible.
        if (!TextUtils.isEmpty(txt_app_detail_desc.getText().toString()) && txt_app_detail_desc.getText().toString().length() < 50) {
            img_expand_tv.setVisibility(View.INVISIBLE);
        } else {
            img_expand_tv.setVisibility(View.VISIBLE);
        }

        // Clicks on the arrow, the hint and the description text all share one listener, so they
        // toggle a single expand state.
        this.img_expand.setOnClickListener(this.onExpandClick);
        this.img_expand_tv.setOnClickListener(this.onExpandClick);
        this.txt_app_detail_desc.setOnClickListener(this.onExpandClick);

        // With a null list, buildComments is skipped and the comment views keep whatever state
        // they already have.
        if (this.comments != null) {

            this.buildComments();
        }

        // The button and progress are bound last so they reflect the freshly loaded app.
        // SetupAppMgr callbacks repeat the same pair of calls later.
        bindButton();
        refreshProgress();
    }

    private void refreshProgress() {
        if (app != null) {
            // The install task is found by appId. Its progress is shown both as the wave level and
            // as a label; for example progress 42 shows "42%". Without a task the wave view is
            // hidden.
            AppLauncher.AppInstallTask t = AppLauncher.getInstance().findInstallTask(app.appId);
            if (t != null) {
                prg_download.setVisibility(View.VISIBLE);
                prg_download.setCurrent(t.progress, t.progress + "%");
            } else {
                prg_download.setVisibility(View.GONE);
            }
        } else {
            prg_download.setVisibility(View.GONE);
        }
    }

    private void bindButton() {
        if (this.app != null) {
            // While an install task exists the button is hidden and its listener cleared, so it
            // cannot start a second install.
            AppLauncher.AppInstallTask t = AppLauncher.getInstance().findInstallTask(app.appId);
            if (t != null) {
                btn_download.setVisibility(View.GONE);
                btn_download.setOnClickListener(null);
            } else {
                this.btn_download.setVisibility(View.VISIBLE);
                // Whether a local history row exists for appHisId decides the flow. With no row,
                // PUBLICNO apps get Subscribe and others get Setup, possibly upgraded by
                // setUpgradState. With a row, the button shows Run, which setUpgradState may
                // switch to Upgrade.
                MpAppHisV h = (MpAppHisV) DAOUtils.getEntity(MpAppHisV.class, appHisId);
                if (h == null) {
                    if ("PUBLICNO".equalsIgnoreCase(app.appType)) {
                        this.btn_download.setText(this.getString(R.string.shop_list_operation_subscribe));
                        this.btn_download.setTag(app.appId);
                        this.btn_download.setOnClickListener(this.onSubscribeClick);
                    } else {
                        this.btn_download.setText(this.getString(R.string.shop_list_operation_setup));
                        this.btn_download.setOnClickListener(this.onSetupClick);
                        setUpgradState();
                    }
                } else {
                    // The local row's appId replaces the field, so later comments and searches use
                    // the installed app's id.
                    appId = h.appId;
                    this.btn_download.setText(this.getString(R.string.shop_list_operation_run));
                    this.btn_download.setOnClickListener(this.onRunClick);
                    setUpgradState();
                }
            }
            // Every bind, including each observer callback, sends sync request 101 for this
            // history id with the current time. afterSyncAppSuccess then updates appStatus from
            // the reply.
            VPClient.sendRequest(101, new Object[]{"userId", VPClient.getUserId(), "appHisIds", app.appHisId, "module", app.moduleType, "osName", "ANDROID", "sync", System.currentTimeMillis()});
        } else {
            this.btn_download.setVisibility(View.GONE);
        }
    }

    private void setUpgradState() {
        try {
            if (!"PUBLICNO".equalsIgnoreCase(app.appType)) {
                // Queries local MpAppHisV rows by the APP_ID column and checks only the first. It
                // offers Upgrade when that row's lastHisId is non-zero and differs from its
                // appHisId; for example lastHisId 12 with appHisId 10 gives Upgrade.
                Dao dao = VPClient.getDao(MpAppHisV.class);
                QueryBuilder builder = dao.queryBuilder();
                builder.where().eq("APP_ID", app.appId);
                List<MpAppHisV> list = dao.query(builder.prepare());
                if (list.size() > 0) {
                    MpAppHisV h = list.get(0);
                    if (h.lastHisId != h.appHisId && h.lastHisId != 0) {
                        this.btn_download.setText(this.getString(R.string.shop_list_operation_upgrade));
                        this.btn_download.setOnClickListener(this.onUpgradClick);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private void buildTags() {

        if (tags == null || tags.size() == 0) {

        } else {

            this.tag_group.setTags(tags);
            this.tag_group.setOnTagClickListener(new TagGroup.OnTagClickListener() {

                @Override
                public void onTagClick(String tag) {

                    searchTag(tag);
                }
            });

            // Builds the caption as the prefix followed by each tag and a comma, then drops the
            // last character. For example tags [a, b] give prefix + "a,b". tags is non-empty here,
            // so the trailing comma always exists.
            String str = this.getString(R.string.app_detail_tag_str);
            for (String text : tags) {

                str += text + ",";
            }

            this.txt_app_tab.setText(str.substring(0, str.length() - 1));
        }
    }

    private void buildGallery() {
        if (images == null || images.size() == 0) {

            lyt_img_desc.setVisibility(View.GONE);
        } else {

            // Each thumbnail is 250dp tall with width 9/16 of the height. At a density where 250dp
            // is 500px, the width is (int)(500 × 0.5625) = 281px, and each thumbnail gets a 15dp
            // left margin.
            int height = DimensionUtils.dip2Pixel(this, 250);
            int width = (int) (height * 9.0 / 16.0);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
            param.setMargins(DimensionUtils.dip2Pixel(this, 15), 0, 0, 0);

            // Old thumbnails are removed first, so reloading the detail after a comment does not
            // duplicate the gallery.
            lyt_img_galley.removeAllViews();

            int len = images.size();
            MpAppImages img;
            ImageView view;
            for (int i = 0; i < len; i++) {

                img = images.get(i);

                view = new ImageView(this);
                // A single image keeps the default ImageView layout params instead of the fixed
                // 9:16 size.
                if (len != 1) {
                    view.setLayoutParams(param);
                }

                view.setScaleType(ImageView.ScaleType.FIT_XY);
                lyt_img_galley.addView(view);

                ImageLoaderUtils.loadImage(this, view, img.filePath);

                // Every thumbnail opens the same full gallery; the clicked index is not passed on.
                view.setOnClickListener(this.onGalleryClick);
            }
        }
    }

    private void showGallery() {
        if (images == null && images.size() != 0) {
            return;
        }
        // The image list is serialized to JSON with dates as "yyyy-MM-dd HH:mm:ss" and passed to
        // AppImageShowActivity under the "images" extra.
        this.toActivity(AppImageShowActivity.class, 0, "images", new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(images));
    }

    private void buildComments() {
        if (comments == null || comments.size() == 0) {

            this.lyt_comment_summary.setVisibility(View.GONE);
            this.lyt_comment_list.setVisibility(View.GONE);
            this.txt_view_all_comments.setVisibility(View.GONE);
        } else {

            // Both bars use commentCount as their maximum. For example 10 comments with 7 praises
            // and 3 gags give bars at 7/10 and 3/10, and a percentage of 7 × 100 / 10 = 70, where
            // the long division truncates any fraction.
            ProgressBar p = (ProgressBar) this.lyt_comment_summary.findViewById(R.id.prg_praise_count);
            p.setMax((int) commentCount);
            p.setProgress((int) praiseCount);
            TextView t = (TextView) this.lyt_comment_summary.findViewById(R.id.txt_praise_count);
            t.setText(praiseCount + this.getString(R.string.shop_praise_count_tip));

            p = (ProgressBar) this.lyt_comment_summary.findViewById(R.id.prg_gag_count);
            p.setMax((int) commentCount);
            p.setProgress((int) gagCount);
            t = (TextView) lyt_comment_summary.findViewById(R.id.txt_gag_count);
            t.setText(gagCount + this.getString(R.string.shop_gag_count_tip));

            t = (TextView) lyt_comment_summary.findViewById(R.id.txt_praise_percent);
            t.setText((praiseCount * 100 / commentCount) + "");

            this.lyt_comment_summary.setVisibility(View.VISIBLE);
            this.lyt_comment_list.setVisibility(View.VISIBLE);
            this.txt_view_all_comments.setVisibility(View.GONE);

            this.lyt_comment_list.removeAllViews();
            // Shows at most the first three comments; the full list is reached through
            // showComments.
            int len = Math.min(comments.size(), 3);
            MpAppCommentsV cmt;
            for (int i = 0; i < len; i++) {

                cmt = comments.get(i);

                View view = View.inflate(this, R.layout.item_app_comment_info, null);
                ImageView imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
                // The avatar loads only for a non-blank URL; otherwise the item keeps its layout
                // default image.
                if (cmt.avatar != null && cmt.avatar.trim().length() > 0) {
                    ImageLoaderUtils.loadAvatar(this, imgAvatar, cmt.avatar.trim());
                }

                t = (TextView) view.findViewById(R.id.txt_user_name);
                t.setText(cmt.userName);
                TextView txt_comment_date = (TextView) view.findViewById(R.id.txt_comment_date);
                if (cmt.commentDate != null) {
                    txt_comment_date.setText(dateformat.format(cmt.commentDate));
                } else {
                    txt_comment_date.setVisibility(View.GONE);
                }

                RatingBar rt = (RatingBar) view.findViewById(R.id.rating_score);
                rt.setRating(cmt.commentScore);
                // 判断当前是否可以评论
                if ("Y".equalsIgnoreCase(app.allowComment)) {
                    TextView txt_comment = (TextView) view.findViewById(R.id.txt_comment);
                    txt_comment.setText(cmt.commentContent);
                }

                this.lyt_comment_list.addView(view);
            }
        }
    }

    /**
     * 判断是否是游客模式， true 表示未登录或游客模式登录
     */
    private boolean isOrNotGuest() {
        // A missing current user counts as a guest, and the status comparison with "GUEST" is
        // case-sensitive.
        if (VPClient.getInstance().getCurrentUser() == null || "GUEST".equals(VPClient.getInstance().getCurrentUser().authStatus)) {
            return true;
        } else {
            return false;
        }
    }

    private void checkIsOrNotGuest() {
        // Confirming posts a GusetEvent on the default EventBus; the cancel listener is empty.
        new PublicDialog(this, getString(R.string.dialog_title), "当前权限不足，请注册后再使用！", getString(R.string.sure), getString(R.string.cancel), new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                GusetEvent event = new GusetEvent();
                EventBus.getDefault().post(event);
            }
        }, new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).showDialog();
    }

    private void showComments(boolean edit) {
        // allowComment is passed as true unless the app's flag is "N" in any case, so a null flag
        // counts as allowed. The comment screen also gets the history id, the app id and the edit
        // flag.
        this.toActivity(AppCommentListActivity.class, 0, "appHisId", appHisId, "beginEdit", edit, "allowComment", "N".equalsIgnoreCase(app.allowComment) ? false : true, "appId", app.appId);
    }

    /**
     * 打开反馈
     */
    private void toFeedback() {
        // The "appId" extra carries app.appHisId and the "appHisId" extra carries the field,
        // together with the fixed issue type APP_SETUP.
        this.toActivity(AppFeedbackActivity.class, 0, "appId", app.appHisId, "appHisId", appHisId, "issueType", "APP_SETUP");
    }

    private void searchTag(String tg) {
        Intent it = new Intent();
        it.putExtra("searchTag", tg);
        // The search carries the current moduleType, which after loading is the record's own
        // module type.
        it.putExtra("moduleType", moduleType);
        it.setClass(this, AppSearchActvitiy.class);
        startActivity(it);
    }

    @Override
    public void injectAppMgr(SetupAppMgr appMgr) {
        // Replaces the manager created in onCreate. onDestroy destroys whichever instance is
        // current.
        this.setupMgr = appMgr;
    }

    @Override
    public void onAppAdd(long appId, long appHisId, int index) {
        // The add, remove and change callbacks rebind only when they concern the loaded app's
        // appId, and each rebind also sends the sync request from bindButton.
        if (this.app != null && this.app.appId == appId) {
            bindButton();
            refreshProgress();
        }
    }

    @Override
    public void onAppRemove(long appId, long appHisId, int index) {
        if (this.app != null && this.app.appId == appId) {
            bindButton();
            refreshProgress();
        }
    }

    @Override
    public void onAppChanged(long appId, long appHisId, int index) {
        if (this.app != null && this.app.appId == appId) {
            bindButton();
            refreshProgress();
        }
    }

    @Override
    public void onAppLoaded() {
        // Rebinds for any load; bindButton and refreshProgress handle a null app themselves.
        bindButton();
        refreshProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is destroyed after the base teardown, and setupMgr must be non-null here, as
        // onCreate ensures.
        this.setupMgr.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        boolean isShowShare = VPClient.getInstance().getShareManager().isShowShare();
        // The share menu appears only when the share manager allows it, the user is not a guest
        // and moduleType is not PUBLICNO (any case). Returning false shows no menu.
        if (isShowShare && !isOrNotGuest() && !"PUBLICNO".equalsIgnoreCase(moduleType)) {
            getMenuInflater().inflate(R.menu.menu_share, menu1);
            return super.onCreateOptionsMenu(menu1);
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // Share is ignored until the detail has loaded. The text fills the share_app_content
            // format with the app label and the app's name, and the link and image come from
            // ShareActivity's static fields.
            if (app != null) {
                String title = this.getResources().getString(R.string.app_name);
                ShareBean bean = new ShareBean();
                bean.setTitle(title);
                String content = String.format(this.getResources().getString(R.string.share_app_content), title, this.app.appName);
                bean.setContent(content);
                bean.setLink(ShareActivity.appDownloadUrl);
                bean.setImgUrl(ShareActivity.logoUrl);
                bean.setBitmap(null);
                bean.setContentType(10);
                VPClient.getInstance().getShareManager().toShareActivity(this, bean);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
