/*
 * Lists departments in a RecyclerView, one row per MpDepartments followed by a single footer row
 * that CommAdapter creates and binds. Each department row shows its name, and a tap hands that
 * department to the IDocNetdicDeptPresenter given to the constructor.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicDeptPresenter;

import java.util.List;

public class DocNetdicDeptAdapter extends CommAdapter {
    private List<MpDepartments> depts;
    private IDocNetdicDeptPresenter deptPresenter;

    public DocNetdicDeptAdapter(List<MpDepartments> dept, Context context, IDocNetdicDeptPresenter deptPresenter) {
        super(context);
        this.depts = dept;
        this.deptPresenter = deptPresenter;
    }

    /**
     * With 3 departments the count is 4: position 3 gives TYPE_FOOTER and positions 0 to 2 give
     * type 2, so only those positions reach depts.get.
     */
    @Override
    public int getItemViewType(int position) {
        // last row is the footer
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 2 gets a department holder; the footer type goes to CommAdapter.
        return viewType == 2 ? new DocNetdicDeptViewHolder(mInflater.inflate(R.layout.netdic_dept_item_layout,
                parent, false)) : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        if (type == 2) {
            onBindViewHolderTitle(holder, position);
        }
    }

    /**
     * A null department is skipped, so the recycled row keeps its previous name and listener.
     */
    private void onBindViewHolderTitle(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DocNetdicDeptViewHolder) {
            final MpDepartments depart = depts.get(position);
            if (depart == null) {
                return;
            }
            ((DocNetdicDeptViewHolder) holder).deptTv.setText(depart.deptName);
            ((DocNetdicDeptViewHolder) holder).itemRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind, so a tap refers to this row's
                    // department; with a null presenter, taps do nothing.
                    if (deptPresenter != null) {
                        deptPresenter.onItemClick(depart);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The one extra row is the footer.
        return depts.size() + 1;
    }

    class DocNetdicDeptViewHolder extends RecyclerView.ViewHolder {
        TextView deptTv;
        RelativeLayout itemRL;

        public DocNetdicDeptViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            deptTv = itemView.findViewById(R.id.netdic_dept_name_tv);
            itemRL = itemView.findViewById(R.id.netdic_dept_item_rl);
        }
    }

}
