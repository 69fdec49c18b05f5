/*
 * Scans a QR code from a still photo rather than a live preview. onCreate picks a new photo path
 * and launches the camera. onActivityResult checks that the photo exists and hands its path to
 * DecodeTask, which downsamples, decodes and deletes the file off the main thread. onPostExecute
 * then sets the result and finishes.
 */
package com.dorlaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.contact.utils.QRCodeDecoderUtil;
import com.dorlaria.file.FileUtils;
import com.dorlaria.utils.CameraUtils;

import java.io.File;

/**
 * 扫码：用系统相机拍下二维码，解析后以 RESULT_OK 和 extra "result" 返回；取消或解析不到时 RESULT_CANCELED
 */
public class ScanQrCodeActivity extends Activity {
    private static final int REQ_TAKE_PHOTO = 1;
    /**
     * Where the camera writes the photo; it is saved in onSaveInstanceState so it survives the
     * activity being recreated while the camera is open.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is already waiting for the camera result, so it must not launch the
        // camera a second time.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            return;
        }
        photoPath = FileUtils.getNewPhotoFileName();
        CameraUtils.takePhoto(REQ_TAKE_PHOTO, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_TAKE_PHOTO) {
            return;
        }
        if (resultCode != RESULT_OK || photoPath == null || !new File(photoPath).exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new DecodeTask().execute(photoPath);
    }

    class DecodeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(params[0], opts);
            // 缩到长边 1200 像素以内再解析
            int sample = 1;
            // Doubles the sample size until the long side fits, e.g. 4000x3000 gives 4000, then
            // 2000, then 1000, so sample is 4; if reading the bounds fails the sizes are -1 and
            // sample stays 1.
            while (Math.max(opts.outWidth, opts.outHeight) / sample > 1200) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bmp = BitmapFactory.decodeFile(params[0], opts);
            String result = bmp == null ? null : QRCodeDecoderUtil.syncDecodeQRCode(bmp);
            // The photo is deleted whether or not a code was found.
            new File(params[0]).delete();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(ScanQrCodeActivity.this, R.string.scan_qrcode_fail, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("result", result));
            }
            finish();
        }
    }
}
