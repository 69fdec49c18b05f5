/*
 * Chat-input action that sends photos. A click opens the photo selector with request code 101. On
 * RESULT_OK, each existing path in the "images" list is decoded to learn its width and height,
 * turned into a default upload record, and posted at once as a local IMAGE message. After posting,
 * the record is uploaded directly when "PicOriginal" is true. Otherwise compressPic uploads files
 * of 300,000 bytes or less directly and hands larger ones to PicCompressAsyncTask, which swaps in
 * a smaller copy on a background thread before uploading. The listener and context come from
 * ITBBaseAppType and are read later by the task.
 */
package com.dorlaria.itb.apptype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.BlockReader;
import com.dorlaria.utils.CameraUtils;
import com.dorlaria.utils.ImageUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ITBImageAppType extends ITBBaseAppType implements IITBAppDetail{

    @Override
    public void onClick(Context con, View v) {
        mContext = con;
        CameraUtils.selectPhoto(101, (Activity)con, 9);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 101 is handled, and within it only RESULT_OK with a non-empty "images" list and
        // both base fields set; every other result is ignored.
        switch (requestCode){
            case 101:   // 图片
                if(resultCode == Activity.RESULT_OK){
                    if (data != null && data.hasExtra("images")) {
                        ArrayList<String> images = data.getStringArrayListExtra("images");
                        if (mITBActivityInfo != null
                                && mIITBAddMsgListener != null
                                && images != null
                                && images.size() > 0) {
                            // Defaults to false, so images go through compression unless the
                            // picker asked for originals.
                            boolean originalPic = data.getBooleanExtra("PicOriginal",false);
                            for (int i = 0; i < images.size(); i++) {
                                // Empty or missing paths are skipped without a message, and the
                                // rest of the batch still goes.
                                if (TextUtils.isEmpty(images.get(i))||!new File(images.get(i)).exists()){
                                    continue;
                                }
                                Bitmap bm = null;
                                try {
                                    // The whole image is decoded only to read its size. If
                                    // decoding fails, bm stays null and the message carries no
                                    // width or height.
                                    bm = readBitMap(mContext, new File(images.get(i)));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // 先保存文件信息，并再发送消息
                                MpPhysicalFiles file = VPIMClient.getInstance().getDefaultUploadFile(images.get(i),"CHAT", "IMAGE",
                                        ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId()), VPClient.getUserId());
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("clientId", file.clientId);
                                    jo.put("webPath", file.localPath);
                                    if (bm != null) {
                                        jo.put("width", bm.getWidth());
                                        jo.put("height", bm.getHeight());
                                    }
                                    mIITBAddMsgListener.sendLocalMsgListener(file.clientId,mITBActivityInfo.getId(), VPClient.getUserId(), mITBActivityInfo.getModuleType(), "IMAGE",
                                            0L, 3L, jo.toString(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.input_display_pic));
                                    // An original is uploaded unchanged; every other image is
                                    // first checked for compression.
                                    if (originalPic){
                                        if(mIITBAddMsgListener!=null) {
                                            mIITBAddMsgListener.uploadFile(file);
                                        }
                                    }else {
                                        compressPic(file);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves memory for the size
     * probe. decodeStream returns null for data it cannot decode, and the stream is closed in
     * finally even then.
     */
    public static Bitmap readBitMap(Context context, File f) throws FileNotFoundException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        FileInputStream is = new FileInputStream(f);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The threshold is strict. For example, a 450,000-byte photo is compressed, while a
     * 300,000-byte one is uploaded as is. A null record uploads nothing.
     */
    protected void compressPic(MpPhysicalFiles file){
        if (file != null) {
            if (file.getFileSize() > 300000L) {
                PicCompressAsyncTask task = new PicCompressAsyncTask();
                task.execute(file);
            } else {
                if (mIITBAddMsgListener != null) {
                    mIITBAddMsgListener.uploadFile(file);
                }
            }
        }
    }

    /**
     * An inner class, so it reads the enclosing object's mContext and listener when it runs, not
     * when it starts.
     */
    public class PicCompressAsyncTask extends AsyncTask<MpPhysicalFiles,Integer,MpPhysicalFiles> {

        @Override
        protected MpPhysicalFiles doInBackground(MpPhysicalFiles... file) {
            MpPhysicalFiles mpPhysicalFiles = file[0];
            // If no thumbnail path comes back, the record stays unchanged and the original file is
            // uploaded.
            String filePath = ImageUtils.getThumbnailImage(mContext, mpPhysicalFiles.localPath);
            if (!StringUtils.isNullOrEmpty(filePath)) {
                File f = new File(filePath);
                // Block count, name, path and size are all updated from the smaller file so the
                // record describes it and not the original, then the record is saved.
                int blockSize = BlockReader.getBlockCount(f);
                mpPhysicalFiles.setBlockNo(blockSize);
                mpPhysicalFiles.setFileName(f.getName());
                mpPhysicalFiles.setLocalPath(filePath);
                mpPhysicalFiles.setFileSize(f.length());
                DAOUtils.saveEntity(mpPhysicalFiles, 2);
            }
            return mpPhysicalFiles;
        }

        @Override
        protected void onPostExecute(MpPhysicalFiles result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the upload request is made there after the
            // background work has finished.
            if(mIITBAddMsgListener!=null){
                mIITBAddMsgListener.uploadFile(result);
            }
        }
    }
}
