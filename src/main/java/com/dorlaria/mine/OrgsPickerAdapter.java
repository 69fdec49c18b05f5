/*
 * Renders each MpOrgs as a row with its name, a check mark, and a divider. The check mark is shown
 * only when the row's orgId equals VPClient's current org id, and the divider is hidden on the
 * last row. The list is the activity's own instance, so after a notify the adapter shows whatever
 * the activity put in it. Clicks and long clicks go to the IRecycleItemClickListener with the row
 * position and its MpOrgs.
 */
package com.dorlaria.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.utils.StringUtils;

import java.util.List;

public class OrgsPickerAdapter extends RecyclerView.Adapter<OrgsPickerAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<MpOrgs> mDatas;
    protected IRecycleItemClickListener mRecycleItemClickListener;


    public OrgsPickerAdapter(Context context, List<MpOrgs> mDatas, IRecycleItemClickListener listener) {
        this.mContext = context;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(mContext);
        mRecycleItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The position is captured at bind time; the activity calls notifyDataSetChanged after
        // every list change, so all rows are rebound with fresh positions.
        final int pos = position;
        if (mRecycleItemClickListener != null) {
            holder.contectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecycleItemClickListener.onItemClick(view, pos, mDatas.get(pos));
                }
            });
            holder.contectView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mRecycleItemClickListener.onItemLongClick(view, pos, mDatas.get(pos));
                    // Returning true consumes the long press, so the ordinary click handler does
                    // not also fire.
                    return true;
                }
            });
        }
        MpOrgs mpOrgs = mDatas.get(pos);
        // A null or empty name shows as blank text.
        holder.tvName.setText(StringUtils.isNullOrEmpty(mpOrgs.orgName) ? "" : mpOrgs.orgName);

        if (VPClient.getInstance().getCurrentUserOrgId() == mpOrgs.orgId) {
            holder.imgSel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so unselected rows keep the same
            // layout as the selected one.
            holder.imgSel.setVisibility(View.INVISIBLE);
        }

        // With three orgs only position 2 drops its divider; a single org has none.
        if (pos == getItemCount() - 1) { // 最后一个隐藏分割线
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_orgs_picker, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is bound.
        return mDatas == null ? 0 : mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contectView;
        TextView tvName;
        ImageView imgSel;
        View divider;

        public MyViewHolder(View view) {
            super(view);
            // These ids come from item_orgs_picker, inflated in onCreateViewHolder.
            contectView = (RelativeLayout) view.findViewById(R.id.reallayout_orgs_picker);
            tvName = (TextView) view.findViewById(R.id.text_orgs_picker_item);
            imgSel = (ImageView) view.findViewById(R.id.img_orgs_picker_item_sel);
            divider = view.findViewById(R.id.divider_orgs_picker);
        }
    }

}
