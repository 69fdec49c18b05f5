/*
 * Shows file upload and audit tasks as a list of title rows and file rows, followed by a single
 * footer row. Each entry's titleOrItem chooses its row type, and its fileStatus string chooses the
 * texts, badge and visibilities that get bound. turnToFolderName supplies a destination name when
 * the entry has none. setWpFilesDatasAndNotifyAll replaces the shared list in place and redraws.
 * The optional presenter receives clicks on the clear action.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.bean.WpFilesData;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicTaskPresenter;
import com.dorlaria.util.ImgUtil;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class EmDocNetdicTaskAdapter extends CommAdapter{

    /**
     * These three constants are view types. getItemViewType returns them straight from
     * WpFilesData.titleOrItem: 5 is a file row, and 6 or 7 is a title row.
     */
    public static final int NETDIC_TASK_STATE_ITEM = 5;
    public static final int NETDIC_TASK_STATE_AUDIT_ING = 6;
    public static final int NETDIC_TASK_STATE_COMPLETE = 7;

    /**
     * Shared by reference with the caller, and setWpFilesDatasAndNotifyAll clears and refills this
     * same object. It must therefore be a mutable list.
     */
    protected List<WpFilesData> wpFilesDatas;
    /**
     * Only stored and returned through its getter and setter; nothing else in this class reads it.
     */
    protected int notifyPostion = 0;
    /**
     * May be null. The clear click checks for null before it calls onClickClear.
     */
    protected IDocNetdicTaskPresenter taskPresenter;

    public EmDocNetdicTaskAdapter(Context mContext, List<WpFilesData> wpFilesDatas, IDocNetdicTaskPresenter taskPresenter) {
        super(mContext);
        this.wpFilesDatas = wpFilesDatas;
        this.taskPresenter = taskPresenter;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer (TYPE_FOOTER), because getItemCount adds one row.
        // With three entries, position 3 is the footer and positions 0 to 2 take each entry's
        // titleOrItem. An empty list yields a single row, which is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : wpFilesDatas.size() > 0 ? wpFilesDatas.get(position).titleOrItem : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types 6 and 7 share one title layout. The footer and any other type go to the
        // CommAdapter implementation.
        if (viewType == NETDIC_TASK_STATE_AUDIT_ING || viewType == NETDIC_TASK_STATE_COMPLETE) {
            View view = mInflater.inflate(R.layout.doc_netdic_task_type_item_title, parent, false);
            holder = new TaskTitleViewHolder(view);
        } else if (viewType == NETDIC_TASK_STATE_ITEM) {
            View view = mInflater.inflate(R.layout.doc_netdic_task_item_layout, parent, false);
            holder = new TaskViewHolder(view);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is computed again here rather than taken from the holder. The footer
        // position therefore gets only the base binding.
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);
        if (viewType == NETDIC_TASK_STATE_AUDIT_ING || viewType == NETDIC_TASK_STATE_COMPLETE) {
            onBindViewHolderTitle(holder,position);
        } else if (viewType == NETDIC_TASK_STATE_ITEM) {
            onBindViewHolderItem(holder, position);
        }
    }

    /**
     * The heading text depends on the entry's fileStatus, not on whether its type is 6 or 7. A
     * status of "0" shows the completed heading; anything else, including null, shows the
     * audit-in-progress heading. The clear view is hidden in both branches. Its listener, set only
     * in the "0" branch, forwards to the presenter.
     */
    protected void onBindViewHolderTitle(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TaskTitleViewHolder){
            WpFilesData wpFilesData = wpFilesDatas.get(position);
            if(wpFilesData != null){
                String fileStatus = wpFilesData.fileStatus;
                // TextUtils.isEmpty is checked first so that a null status never reaches
                // equalsIgnoreCase.
                if(!TextUtils.isEmpty(fileStatus) && fileStatus.equalsIgnoreCase("0")){
                    ((TaskTitleViewHolder) holder).docNetdicUploadStateTv.setText(context.getString(R.string.netdic_task_keep_complete));
                    ((TaskTitleViewHolder) holder).doNetdicClearTv.setVisibility(View.GONE);
                    ((TaskTitleViewHolder) holder).doNetdicClearTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(taskPresenter != null){
                                taskPresenter.onClickClear();
                            }
                        }
                    });
                }else{
                    ((TaskTitleViewHolder) holder).docNetdicUploadStateTv.setText(context.getString(R.string.netdic_task_audit_ing));
                    ((TaskTitleViewHolder) holder).doNetdicClearTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holders are recycled, so each of the four status branches sets the visibility of the badge,
     * the upload-state row, the name-and-file row, the uploader name, the destination text and the
     * speed text. Without that, a reused row would keep the previous row's state.
     */
    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskViewHolder) {
            WpFilesData wpFilesData = wpFilesDatas.get(position);
            if(wpFilesData != null){
                String fileStatus = wpFilesData.fileStatus;
                // Statuses "0", "3" and "2" share one layout and differ only in the badge text and
                // background. The destination text is the prefix string plus the folder in
                // brackets; for folderName "Reports" it ends in "(Reports)". The "2" branch puts
                // back the background that was captured when the holder was created. Without that,
                // a recycled badge would keep the pass or not-pass drawable.
                if(!TextUtils.isEmpty(fileStatus)&&fileStatus.equalsIgnoreCase("0")){
                    //审核成功
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setText(context.getString(R.string.netdic_aready_upload_to_where)+
                            "("+turnToFolderName(wpFilesData,wpFilesData.folderName)+")");
                    ((TaskViewHolder) holder).netdicTaskUploadNameTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadSpeedTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).passOrNotTv.setText(context.getString(R.string.netdic_task_pass_str));
                    ((TaskViewHolder) holder).passOrNotTv.setBackgroundResource(R.drawable.netdic_task_pass_bt_bg1);
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.VISIBLE);
                }else if(!TextUtils.isEmpty(fileStatus)&&fileStatus.equalsIgnoreCase("3")){
                    //审核失败
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setText(context.getString(R.string.netdic_aready_upload_to_where)+
                            "("+turnToFolderName(wpFilesData,wpFilesData.folderName)+")");
                    ((TaskViewHolder) holder).netdicTaskUploadNameTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadSpeedTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).passOrNotTv.setText(context.getString(R.string.netdic_task_not_pass_str));
                    ((TaskViewHolder) holder).passOrNotTv.setBackgroundResource(R.drawable.netdic_task_not_pass_bt_bg);
                }else if(!TextUtils.isEmpty(fileStatus)&&fileStatus.equalsIgnoreCase("2")){
                    //已删除
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setText(context.getString(R.string.netdic_aready_upload_to_where)+
                            "("+turnToFolderName(wpFilesData,wpFilesData.folderName)+")");
                    ((TaskViewHolder) holder).netdicTaskUploadNameTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadSpeedTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).passOrNotTv.setText(context.getString(R.string.netdic_task_delete_aready_str));
                    ((TaskViewHolder) holder).passOrNotTv.setBackgroundDrawable(((TaskViewHolder) holder).passOrNotDefaultBg);
                }else{
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).netdicTaskUploadNameTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadSpeedTv.setVisibility(View.GONE);
                }

                // A result other than -1 is used directly as an image resource.
                int pic = ImgUtil.getFileType(wpFilesData.fileName, wpFilesData.filePath);
                if (pic != -1) {
                    ((TaskViewHolder)holder).fileImg.setImageResource(pic);
                } else {
                    // When no type icon matches, filePath is loaded as an image instead.
                    ImageLoaderUtils.loadImage(context, ((TaskViewHolder)holder).fileImg, wpFilesData.filePath);
                }
                ((TaskViewHolder) holder).netdicTaskNameTv.setText(wpFilesData.fileName);
            }
        }
    }

    /**
     * A missing folder, either null or the literal string "null", is replaced by a tab name chosen
     * by fileType: "1" gives the personal tab, "2" the department tab and "3" the agency tab. For
     * any other fileType the input comes back unchanged and appears in the text as "null".
     * fileType must be non-null whenever folderName is missing.
     */
    private String turnToFolderName(WpFilesData wpFilesData,String folderName){
        if(folderName == null || folderName.equalsIgnoreCase("null")){
            String fileType = wpFilesData.fileType;
            if(fileType.equalsIgnoreCase("1")){
                folderName = context.getString(R.string.netdic_myself_tab);
            }else if(fileType.equalsIgnoreCase("2")){
                folderName = context.getString(R.string.netdic_dep_tab);
            }else if(fileType.equalsIgnoreCase("3")){
                folderName = context.getString(R.string.netdic_agency_tab);
            }
        }
        return folderName;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still shows one row.
        return wpFilesDatas.size() + 1;
    }

    /**
     * The input is copied before clear(). If the caller passes the adapter's own list, clearing
     * would otherwise empty it before it could be re-added.
     */
    public void setWpFilesDatasAndNotifyAll(List<WpFilesData> wpFilesDatas){
        List<WpFilesData> datas = new ArrayList<>();
        datas.addAll(wpFilesDatas);
        this.wpFilesDatas.clear();
        this.wpFilesDatas.addAll(datas);
        // Rebinds every row, including the footer, because no finer change notice is given.
        notifyDataSetChanged();
    }

    /**
     * Caches the views of a file row. Some of them, such as the pass and not-pass buttons, are
     * looked up here but never bound by this adapter.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageView fileImg;
        TextView netdicTaskNameTv, netdicTaskUploadNameTv, netdicTaskUploadToWhereTv;
        TextView uploadSpeedTv, passOrNotTv;
        LinearLayout uploadStateLl, rightAuditLl, uploadNameAndFile;
        TextView netdicPassBt, netdicNotPassBt;
        Drawable passOrNotDefaultBg;

        public TaskViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View itemView) {
            fileImg = (ImageView) itemView.findViewById(R.id.netdic_task_img);
            netdicTaskNameTv = (TextView) itemView.findViewById(R.id.netdic_task_name_tv);
            uploadNameAndFile = (LinearLayout) itemView.findViewById(R.id.upload_name_and_file);
            netdicTaskUploadNameTv = (TextView) itemView.findViewById(R.id.netdic_task_upload_name_tv);
            netdicTaskUploadToWhereTv = (TextView) itemView.findViewById(R.id.netdic_task_upload_to_where_tv);
            uploadStateLl = (LinearLayout) itemView.findViewById(R.id.upload_state_ll);
            uploadSpeedTv = (TextView) itemView.findViewById(R.id.upload_speed_tv);
            rightAuditLl = (LinearLayout) itemView.findViewById(R.id.right_audit_ll);
            netdicPassBt = (TextView) itemView.findViewById(R.id.netdic_pass_bt);
            netdicNotPassBt = (TextView) itemView.findViewById(R.id.netdic_not_pass_bt);
            passOrNotTv = (TextView) itemView.findViewById(R.id.pass_or_not_tv);
            // Read once at creation, before any bind changes the badge, so that the "2" status can
            // restore the layout's own background.
            passOrNotDefaultBg = passOrNotTv.getBackground();
        }
    }

    /**
     * Caches the heading text and the clear action of a title row.
     */
    class TaskTitleViewHolder extends RecyclerView.ViewHolder {
        TextView docNetdicUploadStateTv;
        TextView doNetdicClearTv;

        public TaskTitleViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View itemView) {
            docNetdicUploadStateTv = (TextView) itemView.findViewById(R.id.doc_netdic_upload_state_tv);
            doNetdicClearTv = (TextView) itemView.findViewById(R.id.doc_netdic_clear_tv);
        }
    }

    /**
     * Returns whatever value setNotifyPostion last stored, starting from 0.
     */
    public int getNotifyPostion() {
        return notifyPostion;
    }

    public void setNotifyPostion(int notifyPostion) {
        this.notifyPostion = notifyPostion;
    }
}
