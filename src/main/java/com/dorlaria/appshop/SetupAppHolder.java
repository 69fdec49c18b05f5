/*
 * Holds the views of one set-up app cell, looked up once when the holder is created so that
 * binding can reuse them.
 */
package com.dorlaria.appshop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.widget.WaveProgressView;

/**
 * Cell of a set-up app: icon, state mask, delete/unread tip, to-do count, title and download
 * progress.
 */
public class SetupAppHolder extends RecyclerView.ViewHolder {
    public ImageView img_app_icon;
    public ImageView img_app_mask;
    public ImageView img_tip;
    /**
     * This one is a TextView, unlike the image tip, so text can be set on it.
     */
    public TextView img_tip_redPoint;
    public TextView txt_app_title;
    public View lyt_app_info;
    public WaveProgressView pgr_download;

    public SetupAppHolder(View itemView) {
        super(itemView);
        // Each lookup searches the inflated cell, so the layout passed in must contain all seven
        // ids for these fields to be non-null.
        img_app_icon = (ImageView) itemView.findViewById(R.id.img_app_icon);
        img_app_mask = (ImageView) itemView.findViewById(R.id.img_app_mask);
        img_tip = (ImageView) itemView.findViewById(R.id.img_tip);
        img_tip_redPoint = (TextView) itemView.findViewById(R.id.img_tip_redPoint);
        txt_app_title = (TextView) itemView.findViewById(R.id.txt_app_title);
        lyt_app_info = itemView.findViewById(R.id.lyt_app_info);
        pgr_download = (WaveProgressView) itemView.findViewById(R.id.pgr_download);
    }
}
