/*
 * Binds live rooms to RecyclerView rows through the hooks of BaseLoadMoreAdapter:
 * onViewHolderCreate inflates a row, onViewHolderBind fills it and wires clicks, and getItemCounts
 * gives the data size. Each row shows the launcher drawable as its avatar, the room name, and its
 * creation time formatted to the minute. Click and long-click report the room together with its
 * data index, which excludes a header row when one is present.
 */
package com.dorlaria.mudu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.adapter.BaseLoadMoreAdapter;
import com.dorlaria.adapter.ILoadMoreEven;
import com.dorlaria.plugin.beans.gen.android.MDLiveRooms;
import com.dorlaria.utils.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MDLivesListAdapter extends BaseLoadMoreAdapter {

	private Context mContext;
	/**
	 * The constructor replaces this with the caller's list, which may be null; getItemCounts then
	 * reports 0.
	 */
	private List<MDLiveRooms> list = new ArrayList<MDLiveRooms>();
	private ILoadMoreEven.OnItemClickListener listener;// 点击事件
	private LayoutInflater inflater;

	public MDLivesListAdapter(Context con, List<MDLiveRooms> list, ILoadMoreEven.OnItemClickListener listener) { // 构造方法
		this.mContext = con;
		this.list = list;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public void onViewHolderBind(RecyclerView.ViewHolder viewHolder, int position) {
		final MDLiveRooms bean = list.get(position);

		// A null entry binds nothing, so a recycled holder keeps what it showed before.
		if (bean != null) {
			final CarInfoListViewHolder vh = (CarInfoListViewHolder) viewHolder;

			if (listener != null) {
				vh.relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The position is read when the click happens, not at bind time, so it
						// stays right after rows move; with a header, adapter position 3 becomes
						// data index 2.
						listener.onItemClick(arg0, hasHeaderView() ? vh.getAdapterPosition() -1  : vh.getAdapterPosition(), bean);
					}
				});
				vh.relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						return listener.onItemLongClick(arg0, hasHeaderView() ? vh.getAdapterPosition() -1  : vh.getAdapterPosition(), bean);
					}
				});
			}
			// 数据绑定
			ImageLoaderUtils.loadImage(mContext, vh.imgAvatar, R.drawable.ic_launcher);
			vh.tvTitle.setText(bean.getName());
			// Pattern gives year-month-day and 24-hour hour:minute, with no seconds.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式  
			vh.tvDate.setText(sdf.format(bean.getCreatedAt()));
		}

	}

	@Override
	public int getItemCounts() {
		return list == null ? 0 : list.size();
	}

	@Override
	public RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_mudu_lives_list, parent, false);
		return new CarInfoListViewHolder(view);
	}

	/**
	 * Holds the row's clickable container, avatar, title and time views, looked up once per
	 * inflated row.
	 */
	class CarInfoListViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout relativeLayout;
		private ImageView imgAvatar;
		private TextView tvTitle;
		private TextView tvDate;

		public CarInfoListViewHolder(View itemView) {
			super(itemView);
			relativeLayout = (RelativeLayout) itemView.findViewById(R.id.reallayout_md_lives_list);
			imgAvatar = (ImageView) itemView.findViewById(R.id.img_md_lives_avatar);
			tvTitle = (TextView) itemView.findViewById(R.id.text_md_lives_title);
			tvDate = (TextView) itemView.findViewById(R.id.text_md_lives_time);
		}

	}

}
