/*
 * Shows one notice passed in as the serializable "notice" extra: its title, publisher and time
 * fill three text views, and empty values are shown as blank text. The notice's attachment list is
 * kept in files and offered through an options menu entry, which opens a dialog listing each file
 * by name. Tapping a file that has a non-empty URL closes the dialog and starts DownloadActivity
 * with that URL and the file name. The notice is also written to the saved instance state and read
 * back from it under the same "notice" key.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.sie.bean.NoticeBean;

import java.util.List;

public class NoticeDetailActivity extends BaseActivity {
    protected TextView tvTitle;
    protected TextView tvTime;
    protected TextView tvPublisher;
    protected AlertDialog alertDialog;
    /**
     * Attachments of the current notice, set by initDocs; the dialog adapter is built on this list
     * the first time the dialog opens.
     */
    protected List<NoticeBean.NoticeFilesBean> files;
    protected NoticeBean mNoticeBean;
    /**
     * Attachment menu entry, assigned only in onCreateOptionsMenu and null until then.
     */
    protected MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        initUI();
        // initUI must run first so the text views exist before getDocDetail fills them.
        getDocDetail();

    }

    private void initUI() {
        createCenterTitle(getString(R.string.notice_detail));
        tvTitle = (TextView) findViewById(com.dorlaria.netdisc.R.id.tv_title);
        tvTime = (TextView) findViewById(com.dorlaria.netdisc.R.id.tv_time);
        tvPublisher = (TextView) findViewById(R.id.tv_publisher);
    }


    private void getDocDetail() {
        // A missing extra gives null, and initDocs then leaves every view untouched.
        mNoticeBean = (NoticeBean) getIntent().getSerializableExtra("notice");
        initDocs(mNoticeBean);
    }

    private void initDocs(NoticeBean notice) {
        if (notice != null) {
            tvTitle.setText(TextUtils.isEmpty(notice.getTitle()) ? "" : notice.getTitle());
            tvPublisher.setText(TextUtils.isEmpty(notice.getAuthor()) ? "" : notice.getAuthor());
            tvTime.setText(TextUtils.isEmpty(notice.getTime()) ? "" : notice.getTime());
            files = notice.getFiles();
            if (files != null && files.size() > 0) {
                // The menu may not be built yet at this point, so the entry is made visible only
                // if it already exists.
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            }

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putSerializable("notice", mNoticeBean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This restore runs after onCreate, so the restored notice is kept for later menu and
            // dialog use but does not refill the text views.
            mNoticeBean = (NoticeBean) savedInstanceState.getSerializable("notice");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attachment_list, menu);
        menuItem = menu.findItem(R.id.item_attachment_list);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == R.id.item_attachment_list) {
                // With no attachments the click is consumed here and no dialog opens; otherwise
                // the dialog is shown and the click still goes on to the superclass.
                if (mNoticeBean.getFiles() == null || mNoticeBean.getFiles().size() == 0) {
                    return true;
                }
                showAttachmentListDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAttachmentListDialog() {
        // The dialog and its adapter are built once and then reused, so later calls only show it
        // again; the adapter keeps the files list that was current when it was first built.
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, com.dorlaria.netdisc.R.style.CustomDialogStyle);
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_attachment_list, null, false);
            builder.setView(inflate);
            RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            AttachmentListAdapter attachmentListAdapter = new AttachmentListAdapter(files);
            recyclerView.setAdapter(attachmentListAdapter);
            alertDialog = builder.create();
            WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The window is 80% of the screen width, centred; for example, a screen 1080 px wide
            // gives (int) 864.0 = 864 px.
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.8);
            layoutParams.gravity = Gravity.CENTER;
            alertDialog.getWindow().setAttributes(layoutParams);
        }

        // Skipping show() while the dialog is visible keeps a repeated tap from showing it again.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }


    /**
     * Lists the attachment names in the dialog; each row is bound to its file and opens the
     * download screen when tapped.
     */
    public class AttachmentListAdapter extends RecyclerView.Adapter {
        private List<NoticeBean.NoticeFilesBean> data;

        public AttachmentListAdapter(List<NoticeBean.NoticeFilesBean> data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(NoticeDetailActivity.this).inflate(R.layout.item_attachment_list, parent, false);
            return new AttachmentListViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder != null && holder instanceof AttachmentListViewHolder) {
                AttachmentListViewHolder attachmentHolder = (AttachmentListViewHolder) holder;
                // A null entry leaves the row exactly as it was last bound.
                final NoticeBean.NoticeFilesBean noticeFilesBean = data.get(position);
                if (noticeFilesBean != null) {
                    attachmentHolder.tvName.setText(TextUtils.isEmpty(noticeFilesBean.getFileName()) ? "" : noticeFilesBean.getFileName());
                    attachmentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (noticeFilesBean != null) {
                                if (!TextUtils.isEmpty(noticeFilesBean.getFileUrl())) {
                                    // The dialog is dismissed first so it is not still showing
                                    // when the user comes back from the download screen.
                                    if (alertDialog != null) {
                                        if (alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }

                                    }
                                    Intent it = new Intent();
                                    it.setClass(NoticeDetailActivity.this, DownloadActivity.class);
                                    // The URL goes under "path" and the name under "file_name";
                                    // the name may be null here, since only the URL was checked.
                                    it.putExtra("path", noticeFilesBean.getFileUrl());
                                    it.putExtra("file_name", noticeFilesBean.getFileName());
                                    startActivity(it);
                                }
                            }

                        }
                    });
                }

            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the dialog shows no rows.
            return data == null ? 0 : data.size();
        }

        public class AttachmentListViewHolder extends RecyclerView.ViewHolder {
            public TextView tvName;

            public AttachmentListViewHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(com.dorlaria.netdisc.R.id.tv_name);
            }
        }
    }

}
