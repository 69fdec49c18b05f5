/*
 * RecyclerView adapter for a strip of small video views, one per entry in a map from user id to
 * SurfaceView that it shares with the caller. Each bind moves the mapped SurfaceView into the
 * item's frame, labels it with the user's name, and tags the item with the user id for the click
 * listener. Positions follow the map's key iteration order, so map changes show up only after the
 * caller notifies the adapter.
 */
package com.dorlaria.agora;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlaria.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SmallVideosAdaper  extends RecyclerView.Adapter{
    protected Context context;
    /**
     * Held by reference, so entries the caller adds or removes are seen on the next bind.
     */
    protected HashMap<Integer, SurfaceView> smallVideosList;

    protected View.OnClickListener onClickListener;
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public SmallVideosAdaper(Context context, HashMap<Integer, SurfaceView> smallVideosList){
        this.context = context;
        this.smallVideosList = smallVideosList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_small_video,null,false);
        return new SmallVideosViewHoler(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder == null || ! (holder instanceof SmallVideosViewHoler)){
            return;
        }
        SmallVideosViewHoler viewHoler = (SmallVideosViewHoler)holder;
        // Maps the position to a user id; -1 means there is no such position.
        Integer i = getIntegerByPos(position);
        if(i < 0)return;
        SurfaceView surfaceView = smallVideosList.get(i);
        if(surfaceView == null){
            return;
        }

        // Both calls keep the small surfaces drawn above the window and other surface views.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        // Clears any SurfaceView a recycled holder still shows from an earlier bind.
        viewHoler.flVideo.removeAllViews();
        // A SurfaceView can only have one parent, detach it first
        ViewParent viewParent = surfaceView.getParent();
        if(viewParent != null && viewParent instanceof ViewGroup){
            ViewGroup v = (ViewGroup)viewParent;
            v.removeView(surfaceView);
        }
        viewHoler.flVideo.addView(surfaceView);


        // The map key doubles as the user id for the name lookup.
        String userName = AgoraUtils.getName(context,i);
        viewHoler.tvName.setText(TextUtils.isEmpty(userName) ? "" : userName);
        if(onClickListener != null){
            // The tag carries the user id, so the shared listener can tell which video was tapped.
            viewHoler.itemView.setTag(i);
            viewHoler.itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Walks the key set in iteration order and returns the pos-th key, or -1 when the map is null
     * or has too few entries. Example: keys iterated as 7, 12, 30 give 12 for pos 1 and -1 for pos
     * 3. Each call is linear in the map size.
     */
    protected Integer getIntegerByPos(int pos){
        if(smallVideosList == null)return -1;

        int flag = 0;
        Set<Integer> sets = smallVideosList.keySet();
        Iterator<Integer> iterator = sets.iterator();
        while (iterator.hasNext()){
            Integer result = iterator.next();
            if(flag == pos){
                return result;
            }
            flag ++;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return smallVideosList == null ? 0 : smallVideosList.size();
    }

    class SmallVideosViewHoler extends RecyclerView.ViewHolder{
        public FrameLayout flVideo;
        public TextView tvName;
        public SmallVideosViewHoler(View itemView) {
            super(itemView);
            flVideo = (FrameLayout)itemView.findViewById(R.id.fl_video);
            tvName = (TextView)itemView.findViewById(R.id.tv_name);
        }
    }
}
