/*
 * Lists folders for choosing a destination path, reusing DocNetdicAdapter's rows and adding one
 * footer after them. getItemCount reports one more than beanList holds, and getItemViewType marks
 * that final position as TYPE_FOOTER. For a normal row the base binding runs first. Each row then
 * gets a forward arrow and a visible checkbox showing the bean's isChecked flag, and tapping
 * either the checkbox or the row sends the position and bean to itemClickInterface.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.netdisc.R;

import java.util.List;

/**
 * 网盘选择进入路径的Adapter
 */

public class NetdicChoiceePathAdapter extends DocNetdicAdapter{

    /**
     * The list comes before the context here, matching the base constructor's order.
     */
    public NetdicChoiceePathAdapter( List<DocNetdicBean> beanList, Context mContext) {
        super(beanList, mContext);
    }

    // 最后一项为类型1，其余为类型2
    @Override
    public int getItemViewType(int position) {
        // With three beans getItemCount is 4, so position 3 is the footer and positions 0 to 2 get
        // view type 2.
        return position + 1 == getItemCount() ? TYPE_FOOTER : 2;
    }

    @Override
    protected void onItemBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
        // The base binding runs first so the arrow and checkbox set below override what it draws.
        super.onItemBindViewHolder(holder, position);
        // Only DocNetdicHolder rows get the checkbox and click wiring; other holders keep just the
        // base binding.
        if(holder instanceof DocNetdicHolder){
            ((DocNetdicHolder)holder).itemRightImg.setBackgroundResource(R.drawable.netdic_next_bg);
            ((DocNetdicHolder)holder).docNetdicBox.setVisibility(View.VISIBLE);
            // The bean index equals the adapter position, since the extra item sits after every
            // bean.
            final DocNetdicBean bean = beanList.get(position);
            ((DocNetdicHolder)holder).docNetdicBox.setChecked(bean.isChecked);
            ((DocNetdicHolder)holder).docNetdicBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both listeners report the same position and bean, so the receiver gets no
                    // signal whether the checkbox or the row was tapped; with no listener set,
                    // nothing happens.
                    if (itemClickInterface != null) {
                        itemClickInterface.onItemOnClick(position, bean);
                    }
                }
            });
            ((DocNetdicHolder)holder).rl_nedic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickInterface != null) {
                        itemClickInterface.onItemOnClick(position, bean);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer slot; beanList must be non-null here.
        return beanList.size()+1;
    }
}
