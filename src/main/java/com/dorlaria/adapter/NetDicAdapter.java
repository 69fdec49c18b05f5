/*
 * Shows a list of shared files, each row with its name, a relative date, the uploader, an icon
 * picked from the file name and, when known, a formatted size. The adapter holds the caller's list
 * itself rather than a copy, so clear and addItem change that same list. addItem refreshes the
 * view, while clear does not. Taps on a row go to the listener registered with setmOnclickNetdic,
 * if one is set.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.beans.NetDicBean;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class NetDicAdapter extends BaseLoadMoreAdapter<NetDicBean> {

    private List<NetDicBean> list;
    private Context mContext;
    /**
     * Non-letter characters are literal in SimpleDateFormat, so this pattern only accepts
     * timestamps that end with a fixed ".0" after the seconds.
     */
    private SimpleDateFormat mFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0");
    public NetDicAdapter(Context context, List<NetDicBean> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Empties the held list without notifying, so the caller has to trigger a refresh for the rows
     * to disappear.
     */
    public void clear(){
        list.clear();
    }
    @Override
    public RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType) {
        return new NetDicHolder(LayoutInflater.from(mContext).inflate(R.layout.item_net_dic,parent,false));
    }

    @Override
    public void onViewHolderBind(RecyclerView.ViewHolder viewHolder, int position) {
        NetDicHolder holder= (NetDicHolder) viewHolder;
        // Final so the click listener hands over the same bean that was bound.
        final NetDicBean netDicBean = list.get(position);
        holder.tvFileName.setText(netDicBean.getFileName());
        // A createdDate that doesn't match the pattern throws ParseException, which is printed and
        // skipped so the rest of the row still binds.
        try {
            holder.tvDate.setText(TimeUtil.getChatItemDate(mFormat.parse(netDicBean.getCreatedDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tvFrom.setText("来自 "+netDicBean.getUserName());

        // The resource id from DownloadActivity.getFileType is set as the view background, not as
        // the image source.
        int iconId=DownloadActivity.getFileType(netDicBean.getFileName());
        holder.ivFileIcon.setBackgroundResource(iconId);
        // A size of zero or less hides the size label; a positive size is formatted by
        // StringUtils.formatFileSize.
        if (netDicBean.getFileSize()>0){
            holder.tvFileSize.setVisibility(View.VISIBLE);
            holder.tvFileSize.setText(StringUtils.formatFileSize(netDicBean.getFileSize()));
        }else {
            holder.tvFileSize.setVisibility(View.GONE);
        }
        holder.itemNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnclickNetdic!=null){
                    mOnclickNetdic.onClickNetdic(netDicBean);
                }
            }
        });
    }

    @Override
    public int getItemCounts() {
        return list==null?0:list.size();
    }

    /**
     * Appends to the held list and redraws every row; the list given to the constructor must be
     * non-null and mutable for this to work.
     */
    public void addItem(List<NetDicBean> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    public static class NetDicHolder extends RecyclerView.ViewHolder{

        public ImageView ivFileIcon;
        public TextView  tvFileName;
        public TextView tvDate;
        public TextView tvFileSize;
        public TextView tvFrom;
        public LinearLayout itemNet;
        public NetDicHolder(View itemView) {
            super(itemView);
            ivFileIcon=(ImageView)itemView.findViewById(R.id.ivFileIcon);
            tvFileName=(TextView)itemView.findViewById(R.id.tvFileName);
            tvDate=(TextView)itemView.findViewById(R.id.tvDate);
            tvFileSize=(TextView)itemView.findViewById(R.id.tvFileSize);
            tvFrom=(TextView)itemView.findViewById(R.id.tvFrom);
            itemNet=(LinearLayout)itemView.findViewById(R.id.item_net);

        }
    }

    /**
     * Null until setmOnclickNetdic is called, and row taps are ignored while it stays null.
     */
    private OnclickNetdic mOnclickNetdic;

    public void setmOnclickNetdic(OnclickNetdic mOnclickNetdic) {
        this.mOnclickNetdic = mOnclickNetdic;
    }

    public interface OnclickNetdic {
        void onClickNetdic(NetDicBean netDicBean);
    }
}
