/*
 * Displays a list of contacts as name rows, with sticky headers that group neighbouring rows by
 * the first pinyin character. Sticky-header decoration drives the header side. It calls
 * getHeaderId for each row and then binds the letter through onBindHeaderViewHolder.
 * getPositionForSection maps a letter back to a row so a caller can scroll to it. The adapter
 * reads namelist everywhere and never modifies it.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.dorlaria.R;
import com.dorlaria.util.FooterViewHolder;

import java.util.List;

public class DocSelectPersonAdapter extends CommAdapter implements StickyHeaderAdapter<DocSelectPersonAdapter.HeaderHolder> {

    /**
     * Kept by reference from the constructor, so changes made by the caller show up here.
     * getItemCount returns exactly its size, so no extra footer row is counted.
     */
    private List<ContactsBean> namelist;

    public DocSelectPersonAdapter(Context context, List<ContactsBean> namelist) {
        super(context);
        this.namelist = namelist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // TYPE_FOOTER gets the load-more footer; any other type gets a person row.
        if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more, viewGroup, false);
            holder = new FooterViewHolder(view);
        } else {
            View view = mInflater.inflate(com.dorlaria.netdisc.R.layout.item_doc_person_layout, viewGroup, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The base class binds first for every holder. Only person rows then get their name; the
        // check box and image are left as the layout inflated them.
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof ViewHolder) {
            ((ViewHolder) viewHolder).nameTv.setText(namelist.get(position).name);
        }
    }

    @Override
    public int getItemCount() {
        return namelist.size();
    }


    /**
     * Header ids are recomputed from the start of the list on each call, so they depend on position
     * alone. Each change of first pinyin letter from the previous row bumps the id, so letters A, A,
     * B, B, C give ids 0, 0, 1, 1, 2. Calls may arrive in any order.
     */
    @Override
    public long getHeaderId(int position) {
        // A value of 0 means no row has been read yet, so the first row always starts at id 0.
        char lastChar = 0;
        int DisplayIndex = 0;
        long headerId = 0;
        // Each call walks the list from row 0, which costs O(position). Every pinyin must be
        // non-empty, or charAt(0) throws. Groups are runs, not letters: an unsorted A, B, A gives
        // ids 0, 1, 2, which makes two A headers.
        for (int i = 0; i <= position; i++) {
            char headerChar = namelist.get(i).pinyin.charAt(0);
            if (lastChar == 0) {
                lastChar = headerChar;
                headerId = DisplayIndex;
            } else {
                if (lastChar == headerChar) {
                    headerId = DisplayIndex;
                } else {
                    lastChar = headerChar;
                    DisplayIndex++;
                    headerId = DisplayIndex;
                }

            }
        }

        return headerId;
    }


    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = mInflater.inflate(com.dorlaria.netdisc.R.layout.item_contacts_head, viewGroup, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
        // The header shows the first character of the row at this position, the same character the
        // id grouping used. Concatenating with "" turns the char into a String.
        viewholder.header.setText(namelist.get(position).pinyin.charAt(0) + "");
    }


    /**
     * 根据拼音首字母获取其第一次出现的位置，找不到时返回-1
     */
    public int getPositionForSection(char section) {
        // Returns the first match, so for an unsorted A, B, A the letter A maps to row 0 only.
        for (int i = 0; i < getItemCount(); i++) {
            char firstChar = namelist.get(i).pinyin.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public CheckBox checkBox;
        public ImageView personImg;

        public ViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            nameTv = (TextView) view.findViewById(com.dorlaria.netdisc.R.id.netdic_person_name);
            checkBox = (CheckBox) view.findViewById(com.dorlaria.netdisc.R.id.doc_person_box);
            personImg = (ImageView) view.findViewById(com.dorlaria.netdisc.R.id.netdic_img);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView header;

        public HeaderHolder(View itemView) {
            super(itemView);
            // The header layout's root view must itself be a TextView, or this cast fails.
            header = (TextView) itemView;
        }
    }


}
