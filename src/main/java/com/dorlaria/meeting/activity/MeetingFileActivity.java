/*
 * Lists one meeting's attachments in a grid. It lets the meeting's creator delete attachments and
 * lets the user upload new ones. onCreate reads the meeting id and creator id from the intent and
 * fires query 771, whose reply fills the adapter and picks the ViewSwitcher child. Adding a file
 * is a chain: the add button sets isAddFile and asks for the meeting status (621). A non-cancelled
 * reply opens the picker (request 102), and the chosen path is size-checked and queued for upload.
 * The upload-complete EventBus event triggers save request 770, and its reply reloads the list.
 * Deleting goes through a confirm dialog, request DELETEMEETINGFILEINFO, then another reload.
 */
package com.dorlaria.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.file.UploadNotifyEvent;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.meeting.adapter.MeetingFilesAdapter;
import com.dorlaria.plugin.beans.gen.MpMeetingFiles;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.FileSelectUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.DownloadDialog;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.h5.WrapContentGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @function:会议附件界面
 */
public class MeetingFileActivity extends BaseActivity implements View.OnClickListener, MeetingFilesAdapter.IStateChangeListener {
    // 附件大小限制
    private long limitFileSize = 5 * 1024 * 1024;
    private ImageView addFileImg;
    // 会议id
    private String meetingId;
    // 创建会议的人
    private long createMeetingUserId;
    private RecyclerView recycler_view;
    private MeetingFilesAdapter adapter;
    /**
     * Starts as the list handed to the adapter. queryMeetingFileSuccess later replaces this
     * reference with the list from the reply, which may be null, and passes the new list to the
     * adapter.
     */
    private List<MpMeetingFiles> files = new ArrayList<>();
    private GridLayoutManager manager;
    private ViewSwitcher switcher;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in setSwipeRefreshLayout and set to null in onStop, so the refresh listener
     * recreates it lazily when needed.
     */
    protected Handler refreshHandler = null;
    /**
     * Milliseconds after a pull-to-refresh before refreshRunnable hides the spinner, whether or
     * not the query has answered.
     */
    protected long autoRefreshFinish = 5000;
    private Animation fadeIn;
    private Animation fadeOut;
    private PublicDialog deleteTip;
    /**
     * The file picked in the latest deleteItem call. The delete dialog's listener is built only
     * once, so it reads this field instead of capturing the method argument.
     */
    private MpMeetingFiles deleteTarget;

    /**
     * initView must run before getMeetingFile, because the query reply writes into the adapter and
     * switcher that initView sets up. A missing "createdMeetingId" extra gives 0.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.meeting_file_layout);
        // 获取会议id
        meetingId = getIntent().getStringExtra("meetingId");
        // 获取创建会议id
        createMeetingUserId = getIntent().getLongExtra("createdMeetingId", 0);
        initView();
        getMeetingFile();
        createCenterTitle(getString(R.string.meeting_file_title_str));
    }

    /**
     * 初始化view
     */
    private void initView() {
        addFileImg = (ImageView) findViewById(R.id.add_file_img);
        addFileImg.setOnClickListener(this);
        recycler_view = (RecyclerView) this.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        adapter = new MeetingFilesAdapter(files, this);
        // The column count is fixed at creation from the screen width. Rotating without recreating
        // the activity keeps the old count.
        manager = new WrapContentGridLayoutManager(this, getGridColumnCount());
        recycler_view.setLayoutManager(manager);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        recycler_view.setAdapter(adapter);
        // Only the meeting's creator gets the edit and delete callbacks. createMeetingUserId is 0
        // when the extra is missing.
        if (createMeetingUserId == VPClient.getUserId()) {
            adapter.setStateHandler(this);
        }
        // Shows child 1 before any data arrives. queryMeetingFileSuccess switches to child 0 once
        // there are files.
        setAdminAnimation();
        setSwipeRefreshLayout();
    }

    /**
     * 设置下拉刷新
     */
    private void setSwipeRefreshLayout() {
        // Each pull reissues query 771 and schedules refreshRunnable. The spinner is cleared by
        // that timer, not by the query reply.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            getMeetingFile();
                            if (refreshHandler == null) {
                                refreshHandler = new Handler();
                            }
                            refreshHandler.postDelayed(refreshRunnable,
                                    autoRefreshFinish);
                        }
                    });
        }
        // Replaces any handler made earlier, so refreshHandler is non-null after initView even if
        // no refresh has happened yet.
        refreshHandler = new Handler();
    }

    /**
     * 停止下拉刷新
     */
    protected Runnable refreshRunnable = new Runnable() {
        // Checks isRefreshing first, so a late run after the spinner has already stopped does
        // nothing.
        @Override
        public void run() {
            if (swipeRefreshLayout != null
                    && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending spinner stop and clears the spinner, since the handler is dropped here
        // and the queued runnable would no longer be removable.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 设置布局
     */
    private int getGridColumnCount() {
        // Uses integer division of the screen width by 500 dp in pixels. With a 1080 px screen at
        // density 3, perWidth is 1500 and 1080/1500 is 0, so 2 columns. Three columns need a
        // screen at least 1500 dp wide.
        int mColumnCount;
        int width = DimensionUtils.getScreenWidth(this);
        int perWidth = DimensionUtils.dip2Pixel(this, 500);
        if (width / perWidth >= 3) {
            mColumnCount = 3;
        } else {
            mColumnCount = 2;
        }
        return mColumnCount;
    }

    /**
     * 为Admin设置动画
     */
    private void setAdminAnimation() {
        // Load the animations for the ViewSwitcher.
        fadeIn = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        switcher.setInAnimation(fadeIn);
        switcher.setOutAnimation(fadeOut);
        // Starts on child 1; later switches fade using the animations loaded above.
        switcher.setDisplayedChild(1);
    }

    /**
     * 网络请求处理结果返回
     */
    protected void registerRequestHandler() {
        // 保存会议附件
        requestCompleteListener.put(770,
                "saveMeetingFileSuccess");
        // The map values are the names of public methods in this class: success handlers take a
        // HashMap and the error handler takes a RequestErrorEvent. Keep them in step when renaming
        // a handler. All four requests report errors through accessMeetingFail.
        requestErrorListener.put(770,
                "accessMeetingFail");
        // 查询会议附件
        requestCompleteListener.put(771,
                "queryMeetingFileSuccess");
        requestErrorListener.put(771,
                "accessMeetingFail");
        // 删除会议附件
        requestCompleteListener.put(DswRequestEntryPoint.REQ_MEETINGREQUEST_DELETEMEETINGFILEINFO,
                "deleteMeetingFileSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_MEETINGREQUEST_DELETEMEETINGFILEINFO,
                "accessMeetingFail");
        // 查询会议状态
        requestCompleteListener.put(621,
                "queryMeetingStatusSuccess");
        requestErrorListener.put(621,
                "accessMeetingFail");
    }

    // 查询会议状态返回
    public void queryMeetingStatusSuccess(HashMap<String, Object> params) {
        // The status query sent from onClick shows no mask, so hideMask here only clears a mask
        // left by another request.
        hideMask();
        if (params != null && params.size() > 0) {
            String meetingStatus = (String) params.get("meetingStatus");
            if (!TextUtils.isEmpty(meetingStatus)) {
                // When the reply has no status, setMenuStatus is skipped and isAddFile stays true
                // until the next status reply.
                setMenuStatus(meetingStatus);
            }
        }
    }

    // 设置菜单状态
    private void setMenuStatus(String meetingStatus) {
        // 不是取消状态就能添加附件
        if (!"CANCEL".equalsIgnoreCase(meetingStatus)) {
            // The isAddFile guard makes a status reply open the picker only after the add button
            // was tapped, and it is reset so one tap opens one picker. Any status other than
            // CANCEL, compared without case, allows adding. Request code 102 is what
            // onActivityResult checks for.
            if (isAddFile) {
                FileSelectUtils.selectFile(this, 102);
                isAddFile = false;
            }
        } else {
            if (isAddFile) {
                toast("该会议已取消，不能添加附件！");
                isAddFile = false;
            }
        }
    }

    // 删除会议附件返回
    public void deleteMeetingFileSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            String s = (String) params.get("errCode");
            String errMsg = (String) params.get("errMsg");
            // Shows the server's errMsg and then reloads the list whatever the reply says, so the
            // grid always reflects the server state after a delete.
            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            getMeetingFile();
        }
    }

    // 会议附件查询返回
    public void queryMeetingFileSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            // The reply's "files" entry replaces the field, so the adapter and later checks use
            // the server's list, which may be null.
            files = (List<MpMeetingFiles>) params.get("files");
            if (adapter != null) {
                adapter.setFiles(files);
            }
            // Child 0 holds the grid and child 1 is shown for an empty list. Calling
            // setDisplayedChild only when the child changes avoids replaying the fade animations.
            if(switcher.getDisplayedChild() == 0) {
                if (files != null && files.size() > 0) {
                    switcher.setDisplayedChild(0);
                } else {
                    switcher.setDisplayedChild(1);
                }
            }else {
                if (files != null && files.size() == 0) {
                    switcher.setDisplayedChild(1);
                } else {
                    switcher.setDisplayedChild(0);
                }
            }
        }
    }

    // 保存会议附件成功
    public void saveMeetingFileSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            MpPhysicalFiles files = (MpPhysicalFiles) params.get("files");
            String s = (String) params.get("errCode");
            String errMsg = (String) params.get("errMsg");
            // Reloads via 771 after the attachment is saved, so the new file shows up in the grid.
            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            getMeetingFile();
        }
    }

    // 请求错误处理 因网络等原因导致的错误
    public void accessMeetingFail(RequestErrorEvent errorEvent) {
        hideMask();
        // A NoConnectionError is replaced with the no-network text. Otherwise the server's message
        // is kept, falling back to the generic request_error text when it is empty.
        if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().
                    getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = getString(R.string.request_error);
        }
        Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
    }

    private boolean isAddFile = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_file_img:
                // Set before the status request so queryMeetingStatusSuccess knows the reply comes
                // from an add tap.
                isAddFile = true;
                // 先查询会议状态
                VPClient.sendRequest(621, new Object[]{"meetingId", meetingId});
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择文件后返回
        if (resultCode == RESULT_OK && 102 == requestCode) {
            // The picker returns its path in the "filePath" extra. Results for other request codes
            // or a non-OK result are ignored.
            String filePath = data.getStringExtra("filePath");
            if (filePath != null && new File(filePath).exists()) {
                toSendFile(filePath);
            } else {
                Toast.makeText(this, getString(R.string.itb_file_select_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void toSendFile(String filePath) {
        if (filePath != null && new File(filePath).exists()) {
            File file = new File(filePath);
            // The limit is 5 × 1024 × 1024 = 5,242,880 bytes. A 6,000,000-byte file goes to the
            // warning dialog, while a file of exactly the limit is sent directly.
            if (file.length() > limitFileSize) {
                showUploadFileDialog(filePath);
            } else {
                sendFileMsg(filePath);
            }
        } else {
            Toast.makeText(this, getString(R.string.itb_file_select_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void showUploadFileDialog(final String filePath) {
        if (filePath != null && new File(filePath).exists()) {
            File f = new File(filePath);
            PublicDialog dialog = new PublicDialog(this);
            dialog.setTitle(getString(R.string.dialog_title));
            // The size is shown in whole megabytes, truncated: 6,000,000 / 1024 / 1024 = 5. The
            // dialog has only a confirm button, and confirming still calls sendFileMsg, so it
            // warns rather than blocks.
            String content = String.format(getString(R.string.dialog_itb_file_limit_size),
                    f.length() / 1024 / 1024);
            dialog.setContent(content);
            dialog.setLeftButton(getString(R.string.dialog_sure));
            dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 去发送文件
                    sendFileMsg(filePath);
                }
            });
            dialog.showDialog();
        } else {
            Toast.makeText(this, getString(R.string.itb_file_select_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送文件
     *
     * @param filePath 文件本地地址
     */
    private void sendFileMsg(final String filePath) {
        if (filePath != null && new File(filePath).exists()) {
            // Builds the upload record with source code "CHAT" and a client id made from the
            // current user. saveFile and disposeMsgProgress filter upload events on that same
            // "CHAT" source. A null record means nothing is queued and no mask is shown.
            MpPhysicalFiles file = VPIMClient.getInstance()
                    .getDefaultUploadFile(filePath, "CHAT", "FILE", ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId()), VPClient.getUserId());
            if (file != null) {
                file.fileId = 0L;
                showMask(getResources().getString(R.string.meeting_notice_title_str),
                        getResources().getString(R.string.meeting_file_save_notice_str));
                // The mask shown above is hidden by hideMask in saveMeetingFileSuccess or
                // accessMeetingFail, once request 770 finishes after the upload completes.
                UploadQueueMgr.getIntance().addPendingFile(file);
                // 上传完成后通过EventBus回调保存会议附件
            }
        }
    }

    // 获取会议附件
    private void getMeetingFile() {
        // Called on create, on pull-to-refresh, and after each save or delete reply. The mask
        // stays until queryMeetingFileSuccess or accessMeetingFail hides it.
        showMask(getResources().getString(R.string.meeting_notice_title_str),
                getResources().getString(R.string.meeting_file_find_notice_str));
        VPClient.sendRequest(771, new Object[]{"meetingId", meetingId});
    }

    @Override
    public void toggleEditState() {
        // Reached only when the adapter received this activity as its state handler, which
        // initView does for the meeting creator alone.
        if (adapter != null) {
            adapter.setEditing(true);
        }
    }

    @Override
    public void deleteItem(final MpMeetingFiles file, int index) {
        // The dialog is built once and reused. The left button deletes whatever deleteTarget holds
        // at click time; the right button closes the dialog and takes the adapter out of edit
        // mode.
        if (deleteTip == null) {
            deleteTip = new PublicDialog(this);
            deleteTip.setTitle(R.string.app_name);
            deleteTip.setContent(R.string.meeting_file_delete_notice_before_str);
            deleteTip.setLeftButtonVisible(true);
            deleteTip.setRightButtonVisible(true);
            deleteTip.setLeftButton(R.string.shop_delete_tip);
            deleteTip.setRightButton(R.string.shop_cancel_tip);
            deleteTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMeetingFiles(deleteTarget);
                    deleteTip.dismissDialog();
                }
            });
            deleteTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTip.dismissDialog();
                    if (adapter != null) {
                        adapter.setEditing(false);
                    }
                }
            });
        }
        deleteTarget = file;
        deleteTip.showDialog();
    }

    // 删除会议附件
    private void deleteMeetingFiles(MpMeetingFiles file) {
        showMask(getResources().getString(R.string.meeting_notice_title_str),
                getResources().getString(R.string.meeting_file_delete_notice_str));
        // Deletion is keyed by the attachment's clientId. meetingId is parsed to a long here,
        // while the other requests send it as a string, so a non-numeric id throws
        // NumberFormatException.
        String id = file.clientId;
        VPClient.sendRequest(DswRequestEntryPoint.REQ_MEETINGREQUEST_DELETEMEETINGFILEINFO, new Object[]{"meetingId",
                Long.parseLong(meetingId), "clientId", id});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadNotifyEvent event) {
        // Only the upload-complete action does work here, passing the event to saveFile, which
        // filters it further.
        String action = event.eventType;
        if ("com.sie.mp.file.upload.complete"
                .equalsIgnoreCase(action)) {
            saveFile(event);
        } else if ("com.sie.mp.file.upload.updateProgress"
                .equalsIgnoreCase(action)) {
        } else if ("PROGRESS".equalsIgnoreCase(action)) {
        }
    }

    /**
     * 显示进度条
     */
    public void disposeMsgProgress(UploadNotifyEvent event) {
        if (event != null && !TextUtils.isEmpty(event.sourceCode)
                && event.sourceCode.equals("CHAT")) {
            if ("com.sie.mp.file.upload.updateProgress"
                    .equalsIgnoreCase(event.eventType)
                    || "PROGRESS"
                    .equalsIgnoreCase(event.eventType)) {
                // Percent uploaded, truncated to an int: 512,000 of 2,048,000 bytes gives 25. A
                // value of 0 opens a new progress dialog, and any other value updates the open
                // one.
                int pro = (int) (event.uploadSize * 100 / event.totalSize);
                if (pro == 0) {
                    showDownloadDlg();
                } else {
                    refreshDownloadProgress(pro);
                }
            }
        }
    }

    public void saveFile(UploadNotifyEvent event) {
        if (event != null && !TextUtils.isEmpty(event.sourceCode)
                && event.sourceCode.equals("CHAT"))
            if ("com.sie.mp.file.upload.complete"
                    .equalsIgnoreCase(event.eventType)) {
                // Looks up the stored upload record by the event's clientId. The save request 770
                // is sent only when that record has a non-empty webPath, and it carries the
                // meeting id, the current user id and the record.
                MpPhysicalFiles file = DbOperationUtils.getMpPhysicalFilesByClientId(event.clientId);
                if (file != null) {
                    if (!StringUtils.isNullOrEmpty(file.webPath)) {
                        VPClient.sendRequest(770,
                                new Object[]{"meetingId", meetingId, "userId", VPClient.getUserId(),
                                        "file", file});
                    }
                }
            }
    }

    private DownloadDialog downloadDlg;
    /**
     * Message codes for handler; each public dialog method below posts one of them instead of
     * touching the dialog directly.
     */
    private int MSG_UPLOAD_PROGRESS = 1000;
    private int MSG_UPLOAD_SHOW_DOWNLOAD_DIALOG = 1001;
    private int MSG_UPLOAD_DISMISS_DOWNLOAD_DIALOG = 1002;

    /**
     * 显示加载进度条
     */
    public void showDownloadDlg() {
        handler.sendEmptyMessage(MSG_UPLOAD_SHOW_DOWNLOAD_DIALOG);
    }

    /**
     * 消失加载进度条
     */
    public void dissmisDownloadDlg() {
        handler.sendEmptyMessage(MSG_UPLOAD_DISMISS_DOWNLOAD_DIALOG);
    }

    /**
     * 刷新进度
     */
    public void refreshDownloadProgress(int progress) {
        // Progress is posted only while a dialog is showing, so updates arriving before
        // showDownloadDlg has been handled are dropped.
        if (downloadDlg != null && downloadDlg.isShowing()) {
            Message msg = new Message();
            msg.what = MSG_UPLOAD_PROGRESS;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created on the activity's thread, so every dialog change runs on the main looper in the
     * order it was posted.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_UPLOAD_PROGRESS) {
                if (downloadDlg != null) {
                    downloadDlg.updateProgress(msg.arg1);
                }
            } else if (msg.what == MSG_UPLOAD_SHOW_DOWNLOAD_DIALOG) {
                // Each show message builds a fresh dialog and replaces the reference, so progress
                // updates go to the most recent dialog.
                downloadDlg = new DownloadDialog(MeetingFileActivity.this);
                downloadDlg.initView();
                downloadDlg.show();
            } else if (msg.what == MSG_UPLOAD_DISMISS_DOWNLOAD_DIALOG) {
                if (downloadDlg != null) {
                    // Ends the dialog through complete and drops the reference, so later progress
                    // messages find no dialog and do nothing.
                    downloadDlg.complete();
                    downloadDlg = null;
                }
            }
            super.handleMessage(msg);
        }
    };
}
