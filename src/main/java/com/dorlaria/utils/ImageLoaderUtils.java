/*
 * Wraps Glide requests for images, avatars, local files and thumbnails. Every URL or path load
 * goes through request, which sets the same drawable as placeholder and error image and can fix
 * the decode size. The variants differ only in disk caching, the crossfade animation and
 * thumbnails. loadChatImageWithSimpleTarget alone hands the bitmap to a listener instead of a
 * view.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorlaria.R;

/**
 * 图片加载（Glide）
 */
public class ImageLoaderUtils {

    /**
     * 加载过程回调
     */
    public interface ImageLoderListener {
        /**
         * Receives the same view passed to loadChatImageWithSimpleTarget, so one listener can
         * serve many views.
         */
        void onLoadingBegin(View v);

        void onLoadingComplete(View view, Bitmap bitmap);

        void onLoadingFail(View view, Exception e);
    }

    /**
     * The default drawable shows while loading and again on failure. A size is forced only when
     * both sides are positive, and 0,0 lets Glide size the image to the target view.
     */
    private static DrawableRequestBuilder<String> request(Context context, String url, int defRes, int width, int height) {
        DrawableRequestBuilder<String> builder = Glide.with(context).load(url).placeholder(defRes).error(defRes);
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        return builder;
    }

    public static void loadImage(Context context, ImageView iv, String url) {
        // Falls back to the generic "no picture" drawable.
        loadImage(context, iv, url, R.drawable.pictures_no);
    }

    public static void loadImage(Context context, ImageView iv, String url, int defRes) {
        request(context, url, defRes, 0, 0).into(iv);
    }

    /**
     * 加载本地资源图片
     */
    public static void loadImage(Context context, ImageView iv, int resId) {
        // Loads a drawable resource by id; no placeholder is set.
        Glide.with(context).load(resId).into(iv);
    }

    public static void loadAvatar(Context context, ImageView iv, String url) {
        loadAvatar(context, iv, url, R.drawable.default_avatar);
    }

    public static void loadAvatar(Context context, ImageView iv, String url, int defRes) {
        // dontAnimate removes the default crossfade, so avatars in reused rows swap without a
        // fade.
        request(context, url, defRes, 0, 0).dontAnimate().into(iv);
    }

    /**
     * 标签（分组）头像
     */
    public static void loadTagAvatar(Context context, ImageView iv, String url) {
        // Uses the group drawable as both placeholder and error image.
        loadAvatar(context, iv, url, R.drawable.default_group);
    }

    public static void loadLocalImage(Context context, ImageView iv, String path, int defRes) {
        loadLocalImage(context, iv, path, defRes, 0, 0);
    }

    public static void loadLocalImage(Context context, ImageView iv, String path, int defRes, int width, int height) {
        // DiskCacheStrategy.NONE skips Glide's disk cache, since the file is already local. The
        // memory cache still applies.
        request(context, path, defRes, width, height).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
    }

    public static void loadChatLocalImage(Context context, ImageView iv, String path, int defRes, int width, int height) {
        // Same as loadLocalImage but without the crossfade.
        request(context, path, defRes, width, height).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(iv);
    }

    /**
     * 先显示缩略图（原图 1/10）再显示原图
     */
    public static void loadImageWithThumbnail(Context context, ImageView iv, String url, int defRes, int width, int height) {
        // thumbnail(0.1f) first shows a version at a tenth of the requested size, then swaps in
        // the full load.
        request(context, url, defRes, width, height).thumbnail(0.1f).into(iv);
    }

    public static void loadChatImageWithThumbnail(Context context, ImageView iv, String url, int defRes, int width, int height) {
        // Same as loadImageWithThumbnail but without the crossfade.
        request(context, url, defRes, width, height).thumbnail(0.1f).dontAnimate().into(iv);
    }

    /**
     * 以 Bitmap 加载，由 listener 决定如何显示
     */
    public static void loadChatImageWithSimpleTarget(Context context, final ImageView iv, String url, final ImageLoderListener listener) {
        // A SimpleTarget is not tied to the view, so no placeholder or error drawable is applied
        // and the bitmap is decoded at full size.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (listener != null) {
                    // Called when the request starts, so the listener can show its own loading
                    // state.
                    listener.onLoadingBegin(iv);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (listener != null) {
                    listener.onLoadingComplete(iv, resource);
                } else {
                    // With no listener the bitmap is set on the view directly.
                    iv.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    // With no listener a failure leaves the view unchanged.
                    listener.onLoadingFail(iv, e);
                }
            }
        });
    }
}
