/*
 * Shows mails in a ListView using the platform simple_list_item_1 row, and each row displays only
 * the mail's id as text. addAll merges incoming mails into the held list by mailId, and getItemId
 * returns that same mailId. addAll does not notify the view, so callers must call
 * notifyDataSetChanged after it.
 */
package com.dorlaria.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlaria.beans.gen.MpMails;

import java.util.List;

/**
 * 邮件列表，一行一封（按 mailId 去重）
 */
public class MailsAdapter extends BaseAdapter {
    private final Context context;
    private final List<MpMails> list;

    public MailsAdapter(Context context, List<MpMails> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 加入新邮件，已有同 mailId 的替换
     */
    public void addAll(List<MpMails> mails) {
        for (MpMails mail : mails) {
            int i = 0;
            // Linear scan for an entry with the same mailId, leaving i equal to list.size() when
            // there is none. For example, with ids [5, 7], an incoming 7 stops at i = 1 and
            // replaces it in place, while 9 runs to i = 2 and is appended.
            while (i < list.size() && list.get(i).mailId != mail.mailId) {
                i++;
            }
            if (i < list.size()) {
                list.set(i, mail);
            } else {
                list.add(mail);
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).mailId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(list.get(position).mailId));
        return convertView;
    }
}
