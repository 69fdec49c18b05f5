/*
 * Binds the header and file rows of a review task list, choosing each row's look from the item's
 * fileStatus string. A status of "1" shows the uploader and the target folder plus pass and reject
 * buttons. Status "3" shows a rejected badge, and any other value shows a passed badge, with the
 * buttons hidden. A button click stores the row position with setNotifyPostion, then hands the
 * file id, as text, to the shared taskPresenter. Folder labels come from turnToFolderName, and the
 * file icon comes from ImgUtil or, failing that, from an image loaded from the file path.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dorlaria.bean.WpFilesData;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicTaskPresenter;
import com.dorlaria.util.ImgUtil;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * @description 信创网盘的任务页面中我的审核适配器
 */
public class MaDocNetdicTaskAdapter extends EmDocNetdicTaskAdapter {


    /**
     * Hands the context, the data list and the presenter to the base adapter, whose fields
     * context, wpFilesDatas and taskPresenter the bind methods below read.
     */
    public MaDocNetdicTaskAdapter(Context context, List<WpFilesData> wpFilesDatas, IDocNetdicTaskPresenter presenter) {
        super(context, wpFilesDatas, presenter);
    }

    /**
     * Header rows only change their state label: a pending status gets the in-review text,
     * anything else gets the completed text, and the clear control is hidden in both cases.
     */
    @Override
    protected void onBindViewHolderTitle(RecyclerView.ViewHolder holder, final int position) {
        // Holders of any other type are left untouched, so a header position bound with a
        // different holder simply skips binding.
        if (holder instanceof EmDocNetdicTaskAdapter.TaskTitleViewHolder) {
            WpFilesData wpFilesData = wpFilesDatas.get(position);
            // A null entry leaves the holder showing whatever it was last bound with.
            if (null != wpFilesData) {
                String fileStatus = wpFilesData.fileStatus;// 1:待审核 2:已通过 3:未通过
                // TextUtils.isEmpty catches null before the comparison, so a null or empty status
                // falls through to the completed branch.
                if (!TextUtils.isEmpty(fileStatus) && fileStatus.equalsIgnoreCase("1")) {
                    ((TaskTitleViewHolder) holder).docNetdicUploadStateTv.setText(context.getString(R.string.netdic_task_keep_audit_ing));
                    ((TaskTitleViewHolder) holder).doNetdicClearTv.setVisibility(View.GONE);
                } else {
                    ((TaskTitleViewHolder) holder).docNetdicUploadStateTv.setText(context.getString(R.string.netdic_task_keep_complete));
                    ((TaskTitleViewHolder) holder).doNetdicClearTv.setVisibility(View.GONE);
                    ((TaskTitleViewHolder) holder).doNetdicClearTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no presenter set the click does nothing.
                            if(null!=taskPresenter)
                                taskPresenter.onClickClear();
                        }
                    });
                }
            }
        }
    }

    /**
     * Every status branch sets visibility on the same group of views, because RecyclerView reuses
     * holders: a holder last bound as a pending row must have its audit buttons hidden again when
     * it shows a finished one.
     */
    @Override
    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EmDocNetdicTaskAdapter.TaskViewHolder) {
            // Final so the click listeners below can still read the file id when they fire.
            final WpFilesData wpFilesData = wpFilesDatas.get(position);
            if (null != wpFilesData) {
                String fileStatus = wpFilesData.fileStatus;// 1:待审核 2:已通过 3:未通过
                // Only a non-empty "1" (any case) counts as pending; null, empty, "2" or unknown
                // values all reach the passed branch at the bottom.
                if (!TextUtils.isEmpty(fileStatus) && fileStatus.equalsIgnoreCase("1")) { //未审核
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);

                    ((TaskViewHolder) holder).netdicTaskUploadNameTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setText(wpFilesData.userName + " " + context.getString(R.string.netdic_aready_upload_to_where) + "(" + turnToFolderName(wpFilesData,wpFilesData.folderName) + ")");
                    ((TaskViewHolder) holder).uploadSpeedTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.VISIBLE);

                    ((TaskViewHolder) holder).netdicPassBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (null != taskPresenter) {
                                // The row position is stored before the presenter is told, so it
                                // is already set while the presenter handles the pass.
                                setNotifyPostion(position);
                                // Concatenating with an empty string turns the id into text, e.g.
                                // an id of 42 is sent as "42".
                                taskPresenter.onClickPassAud(wpFilesData.fileId + "");
                            }
                        }
                    });
                    ((TaskViewHolder) holder).netdicNotPassBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (null != taskPresenter) {
                                setNotifyPostion(position);
                                // Same order as the pass button: store the position first, then
                                // send the id to the reject handler.
                                taskPresenter.onClickNotPass(wpFilesData.fileId + "");
                            }
                        }
                    });
                } else if (!TextUtils.isEmpty(fileStatus) && fileStatus.equalsIgnoreCase("3")) {//未通过
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.GONE);

                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setText(wpFilesData.userName + " " + context.getString(R.string.netdic_aready_upload_to_where) + "(" + turnToFolderName(wpFilesData,wpFilesData.folderName) + ")");
                    ((TaskViewHolder) holder).netdicTaskUploadNameTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadSpeedTv.setVisibility(View.GONE);

                    ((TaskViewHolder) holder).passOrNotTv.setText(context.getString(R.string.netdic_task_not_pass_aready_m_str));
                    ((TaskViewHolder) holder).passOrNotTv.setBackgroundResource(R.drawable.netdic_task_not_pass_bt_bg);
                } else { //已通过
                    ((TaskViewHolder) holder).passOrNotTv.setBackgroundResource(R.drawable.netdic_task_pass_bt_bg1);
                    ((TaskViewHolder) holder).passOrNotTv.setText(context.getString(R.string.netdic_task_pass_str));
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.GONE);

                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).netdicTaskUploadToWhereTv.setText(wpFilesData.userName + " " + context.getString(R.string.netdic_aready_upload_to_where) + "(" + turnToFolderName(wpFilesData,wpFilesData.folderName) + ")");
                    ((TaskViewHolder) holder).netdicTaskUploadNameTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadSpeedTv.setVisibility(View.GONE);
                }

                // ImgUtil returns -1 when it has no built-in icon for this name and path; in that
                // case the image is loaded from filePath through ImageLoaderUtils instead.
                int iconId = ImgUtil.getFileType(wpFilesData.fileName, wpFilesData.filePath);
                if (iconId != -1)
                    ((TaskViewHolder) holder).fileImg.setImageResource(iconId);
                else
                    ImageLoaderUtils.loadImage(context, ((TaskViewHolder) holder).fileImg, wpFilesData.filePath);
                ((TaskViewHolder) holder).netdicTaskNameTv.setText(wpFilesData.fileName);
            }

        }
    }

    /**
     * Produces the folder text shown in brackets after the uploader's name. The fallback runs only
     * for a Java null or the text "null" in any case; fileType "1", "2" or "3" then picks the
     * personal, department or agency tab label. Any other fileType returns the input unchanged.
     * fileType is read directly on this path, so a missing folder name needs a non-null fileType.
     */
    private String turnToFolderName(WpFilesData wpFilesData,String folderName){
        if(null == folderName || folderName.equalsIgnoreCase("null")){
            String  fileType = wpFilesData.fileType;
            if(fileType.equalsIgnoreCase("1")){//个人
                folderName = context.getString(R.string.netdic_myself_tab);
            }else  if(fileType.equalsIgnoreCase("2")){//部门
                folderName = context.getString(R.string.netdic_dep_tab);
            }else if(fileType.equalsIgnoreCase("3")){//机构
                folderName = context.getString(R.string.netdic_agency_tab);
            }
        }
        return folderName;
    }
}
