/*
 * Lets the user pick local files and registers each one in a target network-drive folder. onCreate
 * reads the folder details from the intent and checks storage permissions, and only then does
 * initFileData attach the directory fragment, whose delegate passes back selected files and the
 * breadcrumb trail shown by the adapter. Files up to 2 MB are put on the upload queue; when the
 * EventBus reports an upload complete, a request registers the file's web path in the folder.
 * pendingUploads counts the files still waiting for that request, and the activity returns
 * RESULT_OK with the folder extras once a success brings the count to zero.
 */
package com.dorlaria.netdicpicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.file.UploadNotifyEvent;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.netdisc.R;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetdicFilePickerActivity extends BaseActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    private FragmentManager fragmentManager = null;         // fragment管理器
    private FragmentTransaction fragmentTransaction = null;   // 添加、删除、替换fragment，显示隐藏fragment
    private NedicDirectoryFragment mDirectoryFragment;  // 创建一个目录的fragment
    /**
     * Breadcrumb entries that the adapter shows. The delegate refills this list in place so that
     * the adapter keeps seeing the same instance.
     */
    protected List<NetdicHistoryEntry> listHistory = new ArrayList<>();
    private NetdicFilePickerAdapter adapter;
    private RecyclerView recyclerView;
    private View viewDivider;

    private MpDepartments dept;//目前选中的的公司或者部门

    /**
     * Compared with the FolderContants types when choosing the owner id, and sent as fileType. The
     * -1 default falls through to the organisation branch.
     */
    private int prentFolderType = -1;//目前选中的文件夹类型 个人：1，部门：2，其他：公司
    private long orgId;
    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes. toSendFile rejects only files strictly larger than this.
     */
    private long limitFileSize = 1024*1024*2;//2M
    /**
     * Set from onActivityResult. When it is non-null, its fId replaces folderId at registration
     * time.
     */
    private DocNetdicBean bean;
    private String folderId = "";
    private String fName = "";
    boolean isCreate = false;
    /**
     * Goes up once for each file record queued, and down on each registration success or error.
     */
    private int pendingUploads = 0;//已加入上传队列但尚未完成登记的文件数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        prentFolderType = getIntent().getIntExtra("type",-1);
        dept = (MpDepartments) getIntent().getSerializableExtra("dept");
        folderId = getIntent().getStringExtra("folderId");
        orgId = getIntent().getLongExtra("orgId",0);
        fName = getIntent().getStringExtra("fName");
        isCreate = getIntent().getBooleanExtra("isCreate",false);
        createCenterTitle(getString(R.string.filepicker_title));
        recyclerView = (RecyclerView)findViewById(R.id.recycle_file_picker);
        viewDivider = findViewById(R.id.divider_file_picker);

        // initFileData runs either here or later from the permission result. Until then
        // mDirectoryFragment stays null.
        checkPermission();
    }

    /**
     * 初始化图片或者文件
     */
    protected void initFileData(){
        /**
         *  通过Fragment添加选择文件,也能初始化文件列表
         */
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        mDirectoryFragment = new NedicDirectoryFragment();
        Bundle bundle = new Bundle();// 为了向fragment传递值
        // The fragment gets the same target-folder extras that the activity received.
        bundle.putInt("type", prentFolderType);
        bundle.putString("folderId", folderId);
        bundle.putString("fName", fName);
        bundle.putSerializable("dept", dept);
        bundle.putBoolean("isCreate", isCreate);
        mDirectoryFragment.setArguments(bundle);    // 绑定参数到fragment
        mDirectoryFragment.setDelegate(new NedicDirectoryFragment.DocumentSelectActivityDelegate() {
            @Override
            public void updateToolBarName(String fName) {
            }

            @Override
            public void startDocumentSelectActivity() {
            }

            @Override
            public void didSelectFiles(NedicDirectoryFragment activity, ArrayList<String> files) {
                selectFile(files);
            }

            // 更新历史记录布局
            @Override
            public void updateFileHistory(List<NetdicHistoryEntry> list){
                // Clear and refill rather than replace, because the adapter holds this list
                // reference.
                listHistory.clear();
                if(list != null){
                    listHistory.addAll(list);
                }
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                if(list!=null && list.size() > 0){
                    // Scrolls to the newest, last entry of the trail. The row is hidden again when
                    // the trail is null or empty.
                    recyclerView.smoothScrollToPosition(listHistory.size()-1);
                    recyclerView.setVisibility(View.VISIBLE);
                    viewDivider.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.GONE);
                    viewDivider.setVisibility(View.GONE);
                }
            }
        });
        fragmentTransaction.add(R.id.fragment_container, mDirectoryFragment, "" + mDirectoryFragment.toString());
        fragmentTransaction.commit();

        // 初始化历史记录布局
        listHistory = new ArrayList<>();
        initRecycleView();
        // Stays hidden until the first non-empty history update.
        recyclerView.setVisibility(View.GONE);
        viewDivider.setVisibility(View.GONE);
    }

    // 初始化RecycleView
    protected void initRecycleView(){
        // 初始化RecyclerView相关
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Horizontal row for the breadcrumb trail.
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        layoutManager.setReverseLayout(false);
        adapter = new NetdicFilePickerAdapter(NetdicFilePickerActivity.this,listHistory,mItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    // 历史记录点击事件
    protected IRecycleItemClickListener mItemClickListener = new IRecycleItemClickListener(){
        @Override
        public void onItemClick(View view, int position, Object data) {
        }

        @Override
        public void onItemLongClick(View view, int position, Object data) {
        }
    };

    @Override
    protected void onDestroy() {
        // Lets the fragment release its own state before the activity is torn down.
        if (mDirectoryFragment != null) {
            mDirectoryFragment.onFragmentDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If the fragment is null, for example while permissions are still pending, the default
        // back applies. Otherwise the activity closes only when onBackPressed_ returns true.
        if (mDirectoryFragment == null || mDirectoryFragment.onBackPressed_()) {
            super.onBackPressed();
        }
    }

    //注册事件 上传文件完后调用添加文件接口
    @Override
    protected void registerRequestHandler() {
        // The string values match the two handler method names below, so keep them in step if
        // either method is renamed.
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPLAODFILETOSERVER, "uplaodFileToServerSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPLAODFILETOSERVER, "uplaodFileToServerrError");
    }


    private void selectFile(ArrayList<String> files) {
        // A null or empty selection only shows a prompt toast.
        if (files != null && files.size() > 0) {
            dealWithFileMsg(files);
        } else {
            ToastUtils.showShortToastCenter(getString(R.string.netdic_please_choice_files));
        }
    }

    /**
     * 6.0权限检查
     */
    protected void checkPermission() {
        // Runtime checks apply only from API 23 on. On older versions the file list is set up at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();
            if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                // initFileData is deferred until onRequestPermissionsResult reports the outcome.
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            } else {
                initFileData();
            }
        } else {
            initFileData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int num = 0;
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        ++num;
                        continue;
                    }
                }
                break;
            default:
                break;
        }
        // Every requested permission must be granted. An empty result array counts as failure, and
        // so does any other request code, because num stays 0.
        if (permissions.length > 0 && num == permissions.length) {
            initFileData();
        } else {
            Toast.makeText(this, getString(R.string.permission_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 30 is handled. The returned bean changes the
        // registration folder and updates the fragment's upload label.
        if (resultCode == RESULT_OK && requestCode == 30) {
            DocNetdicBean bean = (DocNetdicBean) data.getSerializableExtra("bean");
            if(bean != null){
                this.bean = bean;
                mDirectoryFragment.setUploadTvText(bean);
            }
        }
    }

    /**
     * 将返回结果分发给fragment及其子fragment
     */
    private void handleResult(Fragment frag, int requestCode,int resultCode,Intent data){
        // Keeps the low 16 bits of the code, e.g. 0x10030 & 0xffff = 0x30. It then recurses into
        // every non-null child fragment.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if(frags != null){
            for (Fragment f : frags){
                if(f != null){
                    handleResult(f, requestCode, resultCode, data);
                }
            }
        }
    }

    private void dealWithFileMsg(ArrayList<String> files) {
        for (String path : files) {
            // Each path is checked on its own. An empty or missing one shows a toast, and the
            // remaining paths are still processed.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                toSendFile(path);
            } else {
                ToastUtils.showShortToastCenter(getString(R.string.itb_file_select_error));
            }
        }
    }



    public void toSendFile(String filePath) {
        File file = new File(filePath);
        // For example, 3,000,000 − 2,097,152 = 902,848 > 0 opens the dialog, while a file of
        // exactly 2,097,152 bytes gives 0 and is sent.
        long temp = file.length() - limitFileSize;
        if (temp > 0) {
            showUploadFileDialog(filePath);
        } else {
            sendFileMsg(filePath);
        }
    }

    /**
     * 将文件加入上传队列
     */
    protected void sendFileMsg(String filePath) {
        // Tags the record with source "CHAT", which saveFile later requires, and a client id
        // generated for the current user.
        MpPhysicalFiles file = VPIMClient.getInstance().getDefaultUploadFile(filePath, "CHAT",
                "FILE",ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId()), VPClient.getUserId());
        if (file != null) {
            // The fileId is reset to 0 before the record is queued.
            file.fileId = 0L;
            showMask(getResources().getString(R.string.app_name), getString(R.string.netdic_file_save_notice_str));
            // The counter rises only when a record was created, so a null result leaves it and the
            // queue unchanged.
            pendingUploads++;
            UploadQueueMgr.getIntance().addPendingFile(file);
        }
    }

    /**
     * 提示文件超过大小限制
     */
    protected void showUploadFileDialog(String filePath) {
        // The dialog only informs the user. The oversized file is never queued.
        if (filePath != null && new File(filePath).exists()) {
            File file = new File(filePath);
            final PublicDialog dialog = new PublicDialog(this);
            dialog.setTitle(getString(R.string.dialog_title));
            String msg = getString(R.string.netdic_not_large_than_the_m);
            dialog.setContent(msg);
            dialog.setLeftButton(getString(R.string.dialog_sure));
            dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                }
            });
            dialog.showDialog();
        } else {
            ToastUtils.showShortToastCenter(getString(R.string.itb_file_select_error));
        }
    }


    /**
     * 通过EventBus监听文件上传通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadNotifyEvent event) {
        String action = event.eventType;
        // Only the completion event leads to any action. The two progress branches do nothing.
        if ("com.sie.mp.file.upload.complete".equalsIgnoreCase(action)) {// 上传文件完成
            saveFile(event);
        } else if ("com.sie.mp.file.upload.updateProgress".equalsIgnoreCase(action)) {// 更新进度
        } else if ("PROGRESS".equalsIgnoreCase(action)) {
        }
    }

    /**
     * 保存文件到服务器
     *
     */
    public void saveFile(UploadNotifyEvent event) {
        // A request is sent only for a non-empty "CHAT" source, a completion event type, and a
        // database record found by clientId with a non-empty webPath. In every other case nothing
        // is sent.
        if (event != null && !TextUtils.isEmpty(event.sourceCode)) {
            if (event.sourceCode.equals("CHAT")) {
                if ("com.sie.mp.file.upload.complete".equalsIgnoreCase(event.eventType)) {
                    MpPhysicalFiles file = DbOperationUtils.getMpPhysicalFilesByClientId(event.clientId);
                    if (file != null && !StringUtils.isNullOrEmpty(file.webPath)) {
                        uplaodFileToServer(file);
                    }
                }
            }
        }
    }

    /**
     * 上传文件到服务器
     *
     */
    private void uplaodFileToServer(MpPhysicalFiles file) {
        showMask(getResources().getString(R.string.app_name), "正在上传网盘文件...");
        long folderUser ;
        // Picks the owner id by folder type: the current user, then the department (dept must be
        // non-null here), and otherwise the current organisation.
        if(prentFolderType == FolderContants.FOLDER_TYPE_MYSELF){
            folderUser = VPClient.getUserId();
        }else  if(prentFolderType == FolderContants.FOLDER_TYPE_DEP){
            folderUser = dept.deptId;
        }else  {
            folderUser = VPClient.getInstance().getCurrentUserOrgId();
        }

        // A folder chosen through onActivityResult replaces the one from the intent.
        if(bean != null){
            folderId = bean.fId;
        }
        String extName = "";
        if(!TextUtils.isEmpty(file.extName)){
            extName = file.extName;
        }else{
            // For example, "report.v2.pdf" → lastIndexOf = 9 → "pdf". A name with no dot gives -1
            // + 1 = 0, so the whole name is used.
            extName = file.fileName.substring(
                    file.fileName.lastIndexOf(".")+1, file.fileName.length());
        }
        // Alternating key/value arguments. The success and error replies are routed through the
        // mapping in registerRequestHandler.
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPLAODFILETOSERVER,"folderId", folderId, "fileName", file.fileName, "fileExt", extName,
                "fileType", prentFolderType, "filePath", file.webPath, "fileSize", file.fileSize, "fileRename", file.realName, "fileUser", folderUser,
                "userId", VPClient.getUserId());
    }

    public void uplaodFileToServerSuccess(HashMap<String, Object> params) {
        hideMask();
        // The counter is decremented before the check below, so the last success sees 0.
        pendingUploads--;
        if (params != null && params.size() > 0) {
            String s = (String) params.get("errCode");
            String errMsg = (String) params.get("errMsg");
            // The server's errMsg is shown whatever errCode holds.
            ToastUtils.showShortToastCenter(errMsg);
            // The activity stays open while other files still await registration. An empty params
            // map neither returns a result nor finishes.
            if (pendingUploads > 0) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("type",prentFolderType);
            intent.putExtra("dept",dept);
            intent.putExtra("folderId",folderId);
            intent.putExtra("fName",fName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public void uplaodFileToServerrError(RequestErrorEvent errorEvent) {
        hideMask();
        pendingUploads--;
        // A connection failure gets the no-network text. On error the activity never finishes, so
        // the user can retry.
        if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(com.dorlaria.R.string.request_nonetwork);
        }
        // Falls back to the generic request-error text when no message is set.
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = getString(com.dorlaria.R.string.request_error);
        }
        ToastUtils.showShortToastCenter(errorEvent.errMsg);
    }
}
