/*
 * Extends the shared image list adapter so that getItemViewType reports view type 2, the local
 * camera constant, for every position instead of the superclass's choice.
 */
package com.dorlaria.netdicpicker;

import android.content.Context;

import com.dorlaria.widget.imgselector.adapter.ImageListAdapter;

public class NetidicImageListAdapter extends ImageListAdapter {
    private static final int TYPE_CAMERA = 2;

    public NetidicImageListAdapter(Context context, int maxSelectNum, int mode, boolean showCamera, boolean showImgPriview) {
        super(context, maxSelectNum, mode, showCamera, showImgPriview);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CAMERA;
    }
}
