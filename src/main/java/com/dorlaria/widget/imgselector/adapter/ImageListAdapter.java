package com.dorlaria.widget.imgselector.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择网格：showCamera 时第 0 格为拍照，其余为图片；多选模式下最多选 maxSelectNum 张
 */
public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int MODE_MULTIPLE = 1;

    protected final Context context;
    protected final int maxSelectNum;
    protected final int mode;
    protected final boolean showCamera;
    protected final boolean showImgPreview;
    protected final List<String> images = new ArrayList<>();
    protected final List<String> selectImages = new ArrayList<>();

    public ImageListAdapter(Context context, int maxSelectNum, int mode, boolean showCamera, boolean showImgPreview) {
        this.context = context;
        this.maxSelectNum = maxSelectNum;
        this.mode = mode;
        this.showCamera = showCamera;
        this.showImgPreview = showImgPreview;
    }

    public void bindImages(List<String> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedImages() {
        return selectImages;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @Override
    public int getItemCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
        ImageView v = new ImageView(context);
        if (viewType == TYPE_CAMERA) {
            v.setScaleType(ImageView.ScaleType.CENTER);
            v.setImageResource(android.R.drawable.ic_menu_camera);
        } else {
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        v.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_PICTURE) {
            return;
        }
        final String path = images.get(showCamera ? position - 1 : position);
        ImageView iv = (ImageView) holder.itemView;
        Glide.with(context).load(path).into(iv);
        iv.setColorFilter(selectImages.contains(path) ? Color.parseColor("#661E6FD9") : Color.TRANSPARENT);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectImages.contains(path)) {
                    selectImages.remove(path);
                } else if (mode != MODE_MULTIPLE) {
                    selectImages.clear();
                    selectImages.add(path);
                } else if (selectImages.size() < maxSelectNum) {
                    selectImages.add(path);
                }
                notifyDataSetChanged();
            }
        });
    }
}
