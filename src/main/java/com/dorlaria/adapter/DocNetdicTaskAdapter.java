/*
 * Shows transfer tasks in a RecyclerView where each DocNetdicTaskBean supplies its own view type,
 * so section titles and task rows are mixed in one list; the last row is a footer built and bound
 * by CommAdapter. Title rows show a heading chosen from the bean's type and state, and only the
 * completed-section title shows a clear action. Task rows switch which of their sections are
 * visible according to the bean's state. Clear, pass and not-pass taps go to the
 * IDocNetdicTaskPresenter given to the constructor, if one was given.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.bean.DocNetdicTaskBean;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicTaskPresenter;

import java.util.List;

public class DocNetdicTaskAdapter extends CommAdapter {
    protected List<DocNetdicTaskBean> mlist;
    protected IDocNetdicTaskPresenter taskPresenter;
    /**
     * Values 0 to 3 are compared against a bean's state; values 4 to 6 are compared against its
     * type, which also becomes the row's view type.
     */
    public static final int NETDIC_TASK_STATE_UPLOAD_ING = 0;
    public static final int NETDIC_TASK_STATE_AUDIT_ING = 1;
    public static final int NETDIC_TASK_STATE_KEEP_AUDIT_ING = 2;
    public static final int NETDIC_TASK_STATE_COMPLETE = 3;
    public static final int NETDIC_TASK_STATE_NOMARL_TITLE = 4;
    public static final int NETDIC_TASK_STATE_COMPLETE_TITLE = 5;
    public static final int NETDIC_TASK_STATE_ITEM = 6;


    public DocNetdicTaskAdapter(List<DocNetdicTaskBean> mlist, Context context, IDocNetdicTaskPresenter taskPresenter) {
        super(context);
        this.mlist = mlist;
        this.taskPresenter = taskPresenter;
    }

    /**
     * With 2 beans of types 4 and 6 the count is 3: position 0 gives 4, position 1 gives 6 and
     * position 2 gives TYPE_FOOTER.
     */
    @Override
    public int getItemViewType(int position) {
        // last row is the footer, other rows use the bean's type
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : (mlist.size() > 0 ?
                mlist.get(position).type : NETDIC_TASK_STATE_UPLOAD_ING);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 4 and 5 share the title layout and type 6 gets the task layout; any other type,
        // including a bean type outside these three, is built by CommAdapter.
        return (viewType == NETDIC_TASK_STATE_NOMARL_TITLE || viewType == NETDIC_TASK_STATE_COMPLETE_TITLE) ?
                new TaskTitleViewHolder(mInflater.inflate(R.layout.doc_netdic_task_type_item_title
                        , parent, false)) :
                ((viewType == NETDIC_TASK_STATE_ITEM) ? new TaskViewHolder(mInflater.inflate(R.layout.doc_netdic_task_item_layout
                        , parent, false)) : super.onCreateViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        // Every other type, the footer among them, goes to the item binder, whose holder check
        // keeps holders not made here from reading mlist.
        if (type == NETDIC_TASK_STATE_NOMARL_TITLE || type == NETDIC_TASK_STATE_COMPLETE_TITLE) {
            onBindViewHolderTitle(holder, position);
        } else {
            onBindViewHolderItem(holder, position);
        }

    }

    /**
     * Only type 4 and 5 rows arrive here, and all of them sit below mlist.size(), so mlist.get
     * stays in range; a null bean keeps the holder's previous content.
     */
    private void onBindViewHolderTitle(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TaskTitleViewHolder) {
            DocNetdicTaskBean bean = mlist.get(position);
            if (bean == null) {
                return;
            }
            ((TaskTitleViewHolder) holder).docNetdicUploadStateTv.setVisibility(View.VISIBLE);
            // A type 5 title always shows the completed heading and the clear label, whatever its
            // state; a type 4 title hides the label and takes its heading from state 0, 1 or 2.
            if (bean.type == NETDIC_TASK_STATE_COMPLETE_TITLE) {
                ((TaskTitleViewHolder) holder).doNetdicClearTv.setVisibility(View.VISIBLE);
                ((TaskTitleViewHolder) holder).docNetdicUploadStateTv.setText(context.getString(R.string.netdic_task_keep_complete));
            } else {
                ((TaskTitleViewHolder) holder).doNetdicClearTv.setVisibility(View.GONE);
                // For a type 4 title with state 3, no branch matches, so the heading keeps the
                // text from the holder's last bind.
                if (bean.state == NETDIC_TASK_STATE_UPLOAD_ING) {
                    ((TaskTitleViewHolder) holder).docNetdicUploadStateTv.setText(context.getString(R.string.netdic_task_upload_ing));
                } else if (bean.state == NETDIC_TASK_STATE_AUDIT_ING) {
                    ((TaskTitleViewHolder) holder).docNetdicUploadStateTv.setText(context.getString(R.string.netdic_task_audit_ing));
                } else if (bean.state == NETDIC_TASK_STATE_KEEP_AUDIT_ING) {
                    ((TaskTitleViewHolder) holder).docNetdicUploadStateTv.setText(context.getString(R.string.netdic_task_keep_audit_ing));
                }
            }
            ((TaskTitleViewHolder) holder).doNetdicClearTv.setOnClickListener(new View.OnClickListener() {
                // The listener is set for both title types, but only a type 5 title leaves the
                // label visible to tap.
                @Override
                public void onClick(View v) {
                    if (taskPresenter != null) {
                        taskPresenter.onClickClear();
                    }
                }
            });
        }
    }

    /**
     * Holders are recycled, so each state branch sets the visibility of every section it relies
     * on. A state with no branch leaves the previous row's visibility.
     */
    private void onBindViewHolderItem(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TaskViewHolder) {
            DocNetdicTaskBean bean = mlist.get(position);
            if (bean == null) {
                return;
            }
            // A completed task hides uploadStateLl and rightAuditLl and shows uploadNameAndFile;
            // passOrNotTv and the uploader name are not touched, so they keep what the holder last
            // showed.
            if (bean.state == NETDIC_TASK_STATE_COMPLETE) {
                ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);
                ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.GONE);
            } else {
                // State 0 shows only uploadStateLl; state 1 shows uploadNameAndFile with the
                // uploader name hidden; state 2 shows uploadNameAndFile, the uploader name and
                // rightAuditLl.
                if (bean.state == NETDIC_TASK_STATE_UPLOAD_ING) {
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.GONE);
                } else if (bean.state == NETDIC_TASK_STATE_AUDIT_ING) {
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).netdicTaskUploadNameTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.GONE);
                } else if (bean.state == NETDIC_TASK_STATE_KEEP_AUDIT_ING) {
                    ((TaskViewHolder) holder).uploadStateLl.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).uploadNameAndFile.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).rightAuditLl.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).passOrNotTv.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).netdicTaskUploadNameTv.setVisibility(View.VISIBLE);
                }
            }
            ((TaskViewHolder) holder).netdicPassBt.setOnClickListener(new View.OnClickListener() {
                // Both button callbacks carry a fixed argument and neither the position nor the
                // bean of the row.
                @Override
                public void onClick(View v) {
                    if (taskPresenter != null) {
                        taskPresenter.onClickPassAud("1");
                    }
                }
            });
            ((TaskViewHolder) holder).netdicNotPassBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (taskPresenter != null) {
                        taskPresenter.onClickNotPass("1");
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The one extra row is the footer, so an empty list has a count of 1 and shows only the
        // footer.
        return mlist.size() + 1;
    }


    /**
     * Holds the views of one task row, found once when the holder is created.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageView fileImg;
        TextView netdicTaskNameTv;//文件名称
        LinearLayout uploadNameAndFile;
        TextView netdicTaskUploadNameTv;//上传者
        TextView netdicTaskUploadToWhereTv;//上传至
        LinearLayout uploadStateLl;
        TextView uploadSpeedTv;//上传速度
        LinearLayout rightAuditLl;
        Button netdicPassBt;
        Button netdicNotPassBt;
        TextView passOrNotTv;

        public TaskViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            fileImg = itemView.findViewById(R.id.netdic_task_img);
            netdicTaskNameTv = itemView.findViewById(R.id.netdic_task_name_tv);
            uploadNameAndFile = itemView.findViewById(R.id.upload_name_and_file);
            netdicTaskUploadNameTv = itemView.findViewById(R.id.netdic_task_upload_name_tv);
            netdicTaskUploadToWhereTv = itemView.findViewById(R.id.netdic_task_upload_to_where_tv);
            uploadStateLl = itemView.findViewById(R.id.upload_state_ll);
            uploadSpeedTv = itemView.findViewById(R.id.upload_speed_tv);
            rightAuditLl = itemView.findViewById(R.id.right_audit_ll);
            netdicPassBt = itemView.findViewById(R.id.netdic_pass_bt);
            netdicNotPassBt = itemView.findViewById(R.id.netdic_not_pass_bt);
            passOrNotTv = itemView.findViewById(R.id.pass_or_not_tv);
        }
    }

    /**
     * Holds the views of a section title row; both type 4 and type 5 titles use it.
     */
    class TaskTitleViewHolder extends RecyclerView.ViewHolder {
        TextView docNetdicUploadStateTv;
        TextView doNetdicClearTv;

        public TaskTitleViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            docNetdicUploadStateTv = itemView.findViewById(R.id.doc_netdic_upload_state_tv);
            doNetdicClearTv = itemView.findViewById(R.id.doc_netdic_clear_tv);
        }
    }


}
