/*
 * Shows search results as an outer RecyclerView in which each key of the map becomes one row, and
 * that key is also the row's view type. getItemViewType finds the key by walking the key set up to
 * the position, so row order follows the map's iteration order. Binding a contacts or groups row
 * creates a nested ForwardAllContactCommonSearchAdapter on the first bind with a non-empty list
 * and installs it on that row's RecyclerView; later binds hand the new list to the same nested
 * adapter. The click listener is passed down only when a nested adapter is created, so it must be
 * set before the first bind.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.contact.activity.ForwardShowAllContactActivity;
import com.dorlaria.contact.widget.AutoLinearLayoutManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Outer list with one row per key in data. Key MAIN_ITEM_VIEW_TYPE_CONTACTS holds a nested
 * contacts list and key MAIN_ITEM_VIEW_TYPE_GROUPS a nested groups list, both shown through
 * ForwardAllContactCommonSearchAdapter.
 */
public class ForwardAllContactSearchAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this initial map with the one passed in; its key set decides both
     * the row count and the row types.
     */
    protected Map<Integer, List<Object>> data = new HashMap<>();
    protected Context context;

    /**
     * One nested adapter per section, kept across binds and outer refreshes so later binds only
     * swap their lists.
     */
    protected ForwardAllContactCommonSearchAdapter contactsAdapter;
    protected ForwardAllContactCommonSearchAdapter groupAdapter;

    /**
     * Forwarded only when a nested adapter is created; setting it afterwards does not reach
     * adapters that already exist.
     */
    protected View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public ForwardAllContactSearchAdapter(Context context, Map<Integer, List<Object>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only keys MAIN_ITEM_VIEW_TYPE_CONTACTS and MAIN_ITEM_VIEW_TYPE_GROUPS get a layout.
        if (viewType == ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_CONTACTS || viewType == ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_GROUPS) {
            // Any other key leaves the view null.
            view = LayoutInflater.from(context).inflate(R.layout.item_forward_search, null, false);
        }
        return new ForwardSearchViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || !(holder instanceof ForwardSearchViewHolder)) {
            return;
        }
        ForwardSearchViewHolder forwardSearchViewHolder = (ForwardSearchViewHolder) holder;
        // This is the map key at this position, so data.get(viewType) reads the section's own
        // list.
        int viewType = getItemViewType(position);
        if (viewType == ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_CONTACTS) {
            List<Object> list = data.get(viewType);
            // A missing or empty list leaves the row's RecyclerView untouched, with whatever
            // adapter it already had.
            if (list != null && list.size() > 0 ) {
                // Adapter, fixed size, layout manager and animator are installed once, on the
                // first bind that creates the nested adapter.
                if (contactsAdapter == null) {
                    contactsAdapter = new ForwardAllContactCommonSearchAdapter(context, list, viewType);
                    if (onClickListener != null) {
                        contactsAdapter.setOnClickListener(onClickListener);
                    }
                    forwardSearchViewHolder.contactsRecyclerView.setAdapter(contactsAdapter);
                    forwardSearchViewHolder.contactsRecyclerView.setHasFixedSize(true);
                    forwardSearchViewHolder.contactsRecyclerView.setLayoutManager(new AutoLinearLayoutManager(context));
                    forwardSearchViewHolder.contactsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                } else {
                    // Later binds only pass the list on; the nested adapter rebinds all of its
                    // rows.
                    contactsAdapter.refreshData(list);
                }
            }
        } else if (viewType == ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_GROUPS) {
            List<Object> list = data.get(viewType);
            if (list != null && list.size() > 0) {
                if (groupAdapter == null) {
                    groupAdapter = new ForwardAllContactCommonSearchAdapter(context, list, viewType);
                    if (onClickListener != null) {
                        groupAdapter.setOnClickListener(onClickListener);
                    }
                    forwardSearchViewHolder.groupsRecyclerView.setAdapter(groupAdapter);
                    forwardSearchViewHolder.groupsRecyclerView.setHasFixedSize(true);
                    forwardSearchViewHolder.groupsRecyclerView.setLayoutManager(new AutoLinearLayoutManager(context));
                    forwardSearchViewHolder.groupsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                } else {
                    groupAdapter.refreshData(list);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One outer row per map key, whatever the size of each key's list.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Stays at the base RecyclerView value of 0 if the position is past the last key.
        int viewType = super.getItemViewType(position);
        int pos = 0;
        Set<Integer> sets = data.keySet();
        // Example: keys iterated as A then B and position 1: for A, pos 0 differs from 1 so pos
        // becomes 1; for B, pos equals 1, so B is returned. Each call walks the set from the
        // start.
        for (Integer key : sets) {
            if (pos != position) {
                pos++;
                continue;
            }
            viewType = key;
            break;
        }
        return viewType;
    }

    /**
     * The nested adapters survive this; the next bind of each section gives them the new lists.
     */
    public void refreshData(Map<Integer, List<Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Both sections use the same view id, recycler_view; the view type decides which field
     * receives it, leaving the other null.
     */
    public class ForwardSearchViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView contactsRecyclerView;
        public RecyclerView groupsRecyclerView;

        public ForwardSearchViewHolder(View itemView, int viewTpye) {
            super(itemView);
            if (viewTpye == ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_CONTACTS) {
                contactsRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            } else if (ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_GROUPS == viewTpye) {
                groupsRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            }
        }
    }
}
