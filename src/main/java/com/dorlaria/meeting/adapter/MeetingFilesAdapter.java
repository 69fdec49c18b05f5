/*
 * Lists meeting files with a type icon, name and formatted size. Tapping a row opens
 * ChatFileDetailActivity with the file's details and the current user id. In edit mode each row
 * shows a delete icon that passes the file and its position to an IStateChangeListener. A long
 * press on any row asks that listener to toggle editing. The edit flag changes only through
 * setEditing or setFiles, so the listener has to call setEditing before the toggle shows.
 */
package com.dorlaria.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.activity.ChatFileDetailActivity;
import com.dorlaria.plugin.beans.gen.MpMeetingFiles;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.WaveProgressView;

import java.util.List;

public class MeetingFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {

    private List<MpMeetingFiles> files;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams params;
    /**
     * Whether the delete icons are shown. It starts false and setFiles resets it.
     */
    private boolean isEditing;

    public MeetingFilesAdapter(List<MpMeetingFiles> files, Context context) {
        this.files = files;
        this.context = context;
        inflater = LayoutInflater.from(context);
        params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.meeting_file_item_layout, parent, false);
        MeetingFileHolder fileHolder = new MeetingFileHolder(convertView);
        return fileHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MpMeetingFiles mpMeetingFiles = files.get(position);
        String fileName = mpMeetingFiles.fileName;
        // The icon is chosen from the file name alone.
        int defaultPic = DownloadActivity.getFileType(fileName);
        ImageLoaderUtils.loadImage(context, ((MeetingFileHolder)holder).img_app_icon,defaultPic);
        ((MeetingFileHolder)holder).file_title_tv.setText(mpMeetingFiles.fileName);
        ((MeetingFileHolder)holder).size_tv.setText(StringUtils.formatFileSize(mpMeetingFiles.fileSize));

        ((MeetingFileHolder)holder).longPre_rl.setOnLongClickListener(this);
        ((MeetingFileHolder)holder).longPre_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatFileDetailActivity.class);
                intent.putExtra("fileSize", mpMeetingFiles.fileSize);
                intent.putExtra("fileName", mpMeetingFiles.fileName);
                intent.putExtra("webPath", mpMeetingFiles.webPath);
                intent.putExtra("fileClientId", mpMeetingFiles.clientId);
                // msgClientId carries the current user's id as a string, while fileClientId is the
                // file's own client id.
                intent.putExtra("msgClientId", ""+ VPClient.getUserId());
                context.startActivity(intent);
            }
        });

        if (isEditing) {
            ((MeetingFileHolder)holder).img_tip.setVisibility(View.VISIBLE);
            ((MeetingFileHolder)holder).img_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHandler != null) {
                        // Passes the file with the position captured at bind. The adapter removes
                        // nothing itself, so removal and refresh are up to the handler.
                        stateHandler.deleteItem(mpMeetingFiles, position);
                    }
                }
            });
        } else {
            ((MeetingFileHolder)holder).img_tip.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class MeetingFileHolder extends RecyclerView.ViewHolder{

        public RelativeLayout longPre_rl;
        public TextView file_title_tv;
        public TextView size_tv;
        public ImageView img_tip;
        public ImageView img_app_icon;
        public WaveProgressView waveProgressView;

        public MeetingFileHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            img_app_icon = (ImageView) itemView.findViewById(R.id.img_app_icon);
            img_tip = (ImageView) itemView.findViewById(R.id.img_tip);
            file_title_tv = (TextView) itemView.findViewById(R.id.file_title_tv);
            size_tv = (TextView) itemView.findViewById(R.id.size_tv);
            longPre_rl = (RelativeLayout) itemView.findViewById(R.id.longPre_rl);
            waveProgressView = (WaveProgressView) itemView.findViewById(R.id.prg_download);
        }
    }

    /**
     * One listener is shared by all rows, so it knows nothing about the pressed row and the
     * handler decides the new state. Returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        // The adapter does not change isEditing here; nothing happens without a handler, yet the
        // press is still consumed.
        if (stateHandler != null) {
            stateHandler.toggleEditState();
        }
        return true;
    }

    public void setFiles(List<MpMeetingFiles> files) {
        this.files = files;
        // A new list always leaves edit mode, so delete icons are not shown for the new files.
        isEditing = false;
        notifyDataSetChanged();
    }

    private IStateChangeListener stateHandler;

    /**
     * Register state listener
     *
     * @param stateHandler State changing listener
     */
    public void setStateHandler(MeetingFilesAdapter.IStateChangeListener stateHandler) {
        this.stateHandler = stateHandler;
    }

    /**
     * State Changing Listener
     */
    public interface IStateChangeListener {
        /**
         * Called when someone want to delete item
         */
        void deleteItem(MpMeetingFiles file, int position);

        /**
         * Called when someone want to toggle the edit state
         */
        void toggleEditState();
    }

    public void setEditing(boolean isEditing){
        // Refreshes every row so all delete icons appear or disappear together.
        this.isEditing = isEditing;
        notifyDataSetChanged();
    }
}
