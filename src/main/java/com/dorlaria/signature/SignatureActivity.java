/*
 * Activity holding a PaletteView where the user draws a signature. Tapping right_tv with a network
 * connection starts a background thread that renders the palette to a bitmap and saves it as a
 * JPEG in the image cache folder. The upload of that file is then started on the UI thread.
 * Progress, completion and failure come back as UploadNotifyEvent objects through
 * onEventMainThread. On completion the stored file record is looked up by client id, and its
 * webPath is returned as the "result" extra with RESULT_OK before the activity finishes.
 */
package com.dorlaria.signature;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.atlas.PluginsApi;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.UploadNotifyEvent;
import com.dorlaria.utils.FileUploadUtil;
import com.dorlaria.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 签名板
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener, PaletteView.Callback {
    public static final String TAG = "SignatureActivity";
    /**
     * Title bar whose background initTitle sets from the activity attributes.
     */
    RelativeLayout relativeLayout;
    TextView mLeftTv, mCenterTv, mRightTv, mRightTv1;
    PaletteView paletteView;
    /**
     * Created on the first progress event and set back to null by dismissDialog, so the next
     * upload opens a fresh dialog.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        findViews();
        initTitle();
        bindListener();
    }

    public void findViews() {
        relativeLayout = (RelativeLayout) findViewById(R.id.relative_title);
        mLeftTv = (TextView) findViewById(R.id.left_cancel);
        mCenterTv = (TextView) findViewById(R.id.center_tv);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv1 = (TextView) findViewById(R.id.right_tv1);
        paletteView = (PaletteView) findViewById(R.id.palette);
        // The activity is the palette's callback, but its undo/redo handler does nothing.
        paletteView.setCallback(this);
    }

    public void bindListener() {
        mLeftTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mRightTv1.setOnClickListener(this);
        mCenterTv.setOnClickListener(this);
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(Object object) {
        // The base class sees every event first; only UploadNotifyEvent instances are handled
        // here.
        super.onEventMainThread(object);
        if (object instanceof UploadNotifyEvent) {
            UploadNotifyEvent event = (UploadNotifyEvent) object;
            String action = event.eventType;
            if ("com.sie.mp.file.upload.complete".equalsIgnoreCase(action)) { // 上传成功
                // If no record exists for the client id, the dialog still closes but the activity
                // stays open with no toast and no result.
                MpPhysicalFiles files = DbOperationUtils.getMpPhysicalFilesByClientId(event.clientId);
                dismissDialog();
                if (files != null) {
                    PluginsApi.showToast("上传成功");
                    Intent intent = new Intent();
                    intent.putExtra("result",files.webPath);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            } else if ("com.sie.mp.file.upload.exception".equalsIgnoreCase(action) || "ERROR".equalsIgnoreCase(action)) { // 上传失败
                PluginsApi.showToast("图片上传失败.");
                dismissDialog();
            } else if ("com.sie.mp.file.upload.updateProgress".equalsIgnoreCase(action)) {
                long uploadSize = event.uploadSize;
                long totalSize = event.totalSize;
                // The first progress event opens the dialog and later ones only change its text,
                // for example "2048/10240" as uploaded/total bytes.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(this, "图片上传中.", uploadSize + "/" + totalSize);
                } else {
                    progressDialog.setMessage(uploadSize + "/" + totalSize);
                }
            }
        }
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so it is not left attached to a finished
        // window.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onUndoRedoStatusChanged() {
    }

    public void initTitle() {
        // "color" is the default type; any other value makes activityTitleBackground be read as a
        // drawable resource id instead of a colour resource id.
        String backgroundType = (String) getActivityAttribute("activityTitleBackgroundType", "color");
        if ("color".equalsIgnoreCase(backgroundType)) {
            int color = getResources().getColor((Integer) getActivityAttribute("activityTitleBackground", R.color.title_background));
            relativeLayout.setBackgroundColor(color);
        } else {
            int drawableRes = (Integer) getActivityAttribute("activityTitleBackground", R.drawable.default_bg);
            relativeLayout.setBackgroundResource(drawableRes);
        }
    }

    /**
     * Writes the bitmap as a JPEG named after the current time in milliseconds and returns its
     * absolute path; it returns null for a null bitmap or when writing throws.
     */
    public static String saveSignImage(Bitmap bmp, int quality) {
        String fn = null;
        FileOutputStream fos = null;
        if (bmp != null) {
            File dir = new File(FilePathConstants.APP_IMAGE_CACHE_PATH);
            if (dir != null) {
                String timtStamp = System.currentTimeMillis() + ".jpg";
                File file = new File(dir, timtStamp);
                try {
                    fos = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();
                    fn = file.getAbsolutePath();
                    // The finally block still closes the stream after this return.
                    return fn;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fn;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.left_cancel) {
            finish();

        } else if (i == R.id.right_tv) {
            // Without a network connection only a toast is shown and nothing is saved.
            if (!NetworkUtils.checkNet(this)) {
                toast(getString(R.string.request_nonetwork));
            } else {
                // Bitmap building and compression run off the UI thread; only the upload start is
                // posted back to it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String file = saveSignImage(paletteView.buildBitmap(), 89);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUploadUtil.toSendFile(file, SignatureActivity.this);
                                }
                            });
                        } catch (Exception e) {
                            // A failure while building or saving the image is shown on the UI
                            // thread, because toasts must be posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PluginsApi.showToast("图片生成失败,请稍后再试！");
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        } else if (i == R.id.right_tv1) {
            // Clears the drawing only; an upload already in progress is not affected.
            paletteView.clear();
        }
    }
}
