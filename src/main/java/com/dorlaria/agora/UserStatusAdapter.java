/*
 * Binds a list of UserData to rows inflated from layout_user_status, showing each user's avatar,
 * display name and an audio-mute icon. onCreateViewHolder inflates a row and wraps it in
 * UserStatusViewHolder, which looks up the three child views once. onBindViewHolder fills those
 * views for the item at the given position, resolving avatar and name from the user id through
 * AgoraUtils and the mute icon from the item's own flag.
 */
package com.dorlaria.agora;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.LogUtils;

import java.util.List;

public class UserStatusAdapter extends RecyclerView.Adapter {
    protected Context context;
    protected List<UserData> data;

    public UserStatusAdapter(Context context, List<UserData> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets the parent's layout params while RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_user_status, parent, false);
        return new UserStatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof test already rejects null; any other holder type is left unbound.
        if (holder != null && holder instanceof UserStatusViewHolder) {
            UserStatusViewHolder userStatusViewHolder = (UserStatusViewHolder) holder;
            UserData userData = data.get(position);
            // A null entry sets nothing, so a recycled row keeps the avatar, name and icon it
            // showed before.
            if(userData != null){
                ImageLoaderUtils.loadAvatar(context,userStatusViewHolder.imgAvatar, AgoraUtils.getAvatar(context,userData.getUserId()));
                String userName = AgoraUtils.getName(context,userData.getUserId());
                userStatusViewHolder.tvName.setText(TextUtils.isEmpty(userName) ? "" : userName);
                // GONE rather than INVISIBLE, so an unmuted row reserves no space for the icon.
                userStatusViewHolder.imgAudioMute.setVisibility(userData.isAudioMute() ? View.VISIBLE : View.GONE);
                LogUtils.e(this.getClass().getSimpleName(), "-------" + userData.getUserId() + "-----userName---" + userName + "-----getAvatar---"+AgoraUtils.getAvatar(context,userData.getUserId()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives.
        return data == null ? 0 : data.size();
    }

    /**
     * Keeps the three child views found once per row, so each bind avoids repeated findViewById
     * lookups.
     */
    public class UserStatusViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgAvatar;
        public TextView tvName;
        public ImageView imgAudioMute;

        public UserStatusViewHolder(View itemView) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            imgAudioMute = itemView.findViewById(R.id.img_audio_mute);
        }
    }
}
