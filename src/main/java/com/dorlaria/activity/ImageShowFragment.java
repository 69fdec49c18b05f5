/*
 * Shows one chat image message as a zoomable PhotoView page. It loads the image from a local file
 * when this user sent it and the file is still on the device, and from its web path otherwise.
 * onCreate reads the position and message from the arguments that newInstance stores and computes
 * the size caps. onCreateView resolves a URL through initMsgBean and calls loadImage, which
 * switches between a loading indicator and a retry view and downsizes oversized bitmaps before
 * showing them. The loaded bitmap is kept for getImageBitmap and is also handed to an optional
 * ImageLoadFinishListener, which is only notified if it is set before a load completes.
 */
package com.dorlaria.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvivan.photoview.PhotoView;
import com.evvivan.photoview.PhotoViewAttacher;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class ImageShowFragment extends Fragment {

    /**
     * Holds the bitmap from the last successful load as delivered, before any downscaling. It
     * stays null until a load succeeds.
     */
    protected Bitmap imageBitmap;

    protected AbstractMsgHis his;
    protected int position;

    /**
     * These are the size caps for the displayed bitmap, set in onCreate to three times the
     * display's pixel size. For example, a 1080×1920 display gives caps of 3240×5760.
     */
    protected int screenWidth;
    protected int screenHeight;

    protected ImageLoadFinishListener imageLoadFinishListener;

    /**
     * The message is stored with putSerializable, so AbstractMsgHis has to be Serializable for
     * this to compile.
     */
    public static ImageShowFragment newInstance(int position, AbstractMsgHis his) {
        ImageShowFragment fragment = new ImageShowFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("his", his);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to 0 and null. A null message makes initMsgBean return null,
            // so the URL stays null and loadImage does nothing.
            position = bundle.containsKey("position") ? bundle.getInt("position") : 0;
            his = bundle.containsKey("his") ? (AbstractMsgHis) bundle.getSerializable("his") : null;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels * 3;
        screenWidth = dm.widthPixels * 3;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_multipleimage_show, null);
        final PhotoView imageView = (PhotoView) v.findViewById(R.id.picture);
        ImageBean msgChatBean = initMsgBean(his);
        String url = null;
        if(msgChatBean!=null){
            url = msgChatBean.getLocalPath();
            // A local path is only used if that file still exists. Otherwise the web path is used,
            // and it can itself be null if initMsgBean failed before setting it.
            if (StringUtils.isNullOrEmpty(url) || !new File(url).exists()) {
                url = msgChatBean.getWebPath();
            }
        }


        // The URL is copied to a final local so the retry listener below reloads the same source.
        final String fUrl = url;
        loadImage(url, imageView, his);
        // click_load works as a retry control: loadImage hides it when a load starts, and the
        // failure callback shows it again.
        v.findViewById(R.id.click_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadImage(fUrl, imageView, his);
            }
        });
        return v;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses the message's JSON content. clientId is used to look up a stored file record, and
     * webPath is read without checking that it exists. The local path is set only when the
     * message's fromType is USER, its fromId equals the current user id, and the recorded file
     * exists on disk. Any exception, such as invalid JSON or a missing webPath key, is printed,
     * and the bean is returned with whatever fields were set before it. A null message returns
     * null.
     */
    public ImageBean initMsgBean(AbstractMsgHis msgChatBean) {
        ImageBean bean = new ImageBean();
        if (msgChatBean == null) {
            bean = null;
        } else {
            try {
                JSONObject joSummary = new JSONObject(msgChatBean.messageContent);
                String clientId = null;
                if (joSummary.has("clientId")) {
                    clientId = joSummary.getString("clientId");
                }
                MpPhysicalFiles file = null;
                if (!TextUtils.isEmpty(clientId)) {
                    file = DbOperationUtils.getMpPhysicalFilesByClientId(clientId);
                }
                if (file != null && !StringUtils.isNullOrEmpty(msgChatBean.fromType) && "USER".equalsIgnoreCase(msgChatBean.fromType) && msgChatBean.fromId == VPClient.getInstance().getUserId() && !TextUtils.isEmpty(file.localPath)) {
                    if (new File(file.localPath).exists()) {
                        bean.setLocalPath(file.localPath);
                    }
                }
                bean.setWebPath(joSummary.getString("webPath"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    protected void loadImage(final String url, final PhotoView imageView, AbstractMsgHis his) {
        if (!StringUtils.isNullOrEmpty(url)) {
            View v = (View) imageView.getParent();
            v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            v.findViewById(R.id.click_load).setVisibility(View.GONE);
            ImageLoaderUtils.loadChatImageWithSimpleTarget(getActivity(), imageView, url, new ImageLoaderUtils.ImageLoderListener() {

                @Override
                public void onLoadingBegin(View v) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingComplete(View view, Bitmap bitmap) {
                    // Wider-than-tall images are capped by width, and all others, squares
                    // included, are capped by height, keeping the aspect ratio with integer
                    // division. For example, with screenWidth 3240, a 4000×2000 bitmap becomes
                    // 3240×1620, because 2000·3240/4000 = 1620.
                    if (bitmap.getHeight() < bitmap.getWidth()) {
                        if (bitmap.getWidth() <= screenWidth) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, screenWidth, bitmap.getHeight() * screenWidth / bitmap.getWidth(), true);
                            imageView.setImageBitmap(bmp);
                        }
                    } else {
                        if (bitmap.getHeight() <= screenHeight) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * screenHeight / bitmap.getHeight(), screenHeight, true);
                            imageView.setImageBitmap(bmp);
                        }
                    }
                    // The attacher is created after the image is set and allows up to 6× zoom.
                    // update() refreshes it for the drawable that was just set.
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
                    mAttacher.setMaximumScale(6f);
                    mAttacher.update();

                    // The listener and imageBitmap both receive the original bitmap, not the
                    // scaled copy shown on screen.
                    if (imageLoadFinishListener != null) {
                        imageLoadFinishListener.onImageLoadFinish(bitmap);
                    }
                    imageBitmap = bitmap;
                    View v = (View) imageView.getParent();
                    View bar = v.findViewById(R.id.loading);
                    bar.setVisibility(View.GONE);
                    v.findViewById(R.id.click_load).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFail(View view, Exception e) {
                    // On failure the spinner is hidden and the retry view is shown; imageBitmap
                    // and the listener are left untouched.
                    View v = (View) imageView.getParent();
                    v.findViewById(R.id.loading).setVisibility(View.GONE);
                    v.findViewById(R.id.click_load).setVisibility(View.VISIBLE);

                }
            });
        }
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageLoadFinishListener(ImageLoadFinishListener imageLoadFinishListener) {
        this.imageLoadFinishListener = imageLoadFinishListener;
    }

    /**
     * Called after every successful load, with the unscaled bitmap, as long as a listener is set.
     */
    public interface ImageLoadFinishListener {
        public void onImageLoadFinish(Bitmap bitmap);
    }

    /**
     * Holds the two candidate sources for one image; either field may be null.
     */
    public class ImageBean {
        String localPath;

        String webPath;


        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getWebPath() {
            return webPath;
        }

        public void setWebPath(String webPath) {
            this.webPath = webPath;
        }


    }
}
