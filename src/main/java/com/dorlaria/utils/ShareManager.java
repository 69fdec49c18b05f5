/*
 * Opens ShareActivity with the fields of a ShareBean copied into Intent extras.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.content.Intent;

import com.dorlaria.activity.ShareActivity;
import com.dorlaria.beans.ShareBean;

/**
 * 分享入口
 */
public class ShareManager {

    /**
     * 是否显示分享
     */
    public boolean isShowShare() {
        // Always returns true, so share entry points are always shown.
        return true;
    }

    /**
     * 打开分享页，内容放在 title、content、link、imgUrl、contentType 中（位图随 bitmap 传）
     */
    public void toShareActivity(Activity act, ShareBean bean) {
        Intent intent = new Intent(act, ShareActivity.class);
        intent.putExtra("title", bean.getTitle());
        intent.putExtra("content", bean.getContent());
        intent.putExtra("link", bean.getLink());
        intent.putExtra("imgUrl", bean.getImgUrl());
        intent.putExtra("contentType", bean.getContentType());
        // The "bitmap" extra is added only when the bean carries a bitmap, so the receiver must
        // handle its absence.
        if (bean.getBitmap() != null) {
            intent.putExtra("bitmap", bean.getBitmap());
        }
        act.startActivity(intent);
    }
}
