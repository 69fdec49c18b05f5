package com.android.xiaoyu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorlaria.meeting.util.ActivityManagerUtil;


/**
 * 会议截屏：把视图画成图片存到相册，完成后执行 finisher。
 */
public class GlobalScreenshot {
    private final Context mContext;

    public GlobalScreenshot(Context context) {
        this.mContext = context;
    }

    public void takeScreenshot(View view, Runnable finisher, boolean statusBarVisible, boolean navBarVisible) {
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            ActivityManagerUtil.saveImageToGallery(mContext, bitmap);
        }
        if (finisher != null) {
            finisher.run();
        }
    }
}
