/*
 * Records a video with the camera and sends it as a chat message with a thumbnail. onClick starts
 * capture with request code 204. onActivityResult takes the recorded file path, grabs a frame as
 * the thumbnail and saves it as an image. It then registers both files as uploads and posts a
 * local VIDEO message whose JSON lists both client ids and paths, the video size, the duration and
 * the frame size. The message is then linked to both uploads. compressPic uploads the thumbnail,
 * shrinking it first on a background task when it exceeds 300000 bytes.
 */
package com.dorlaria.itb.apptype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.BlockReader;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;
import com.dorlaria.utils.CameraUtils;
import com.dorlaria.utils.ImageUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class ITBVideoAppType extends ITBBaseAppType implements IITBAppDetail {

    @Override
    public void onClick(Context con, View v) {
        mContext = con;
        CameraUtils.takeVideo(204, (Activity)mContext, 10000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 204 && resultCode == Activity.RESULT_OK){

            // Requires a filePath extra that names an existing file; anything else ends the
            // handling silently.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("filePath")) {
                String videoFilePath = data.getStringExtra("filePath");
                if (mITBActivityInfo != null && mIITBAddMsgListener != null) {
                    if (!StringUtils.isNullOrEmpty(videoFilePath) && !TextUtils.isEmpty(videoFilePath) && new File(videoFilePath).exists()) {
                        // If frame extraction throws, the error is printed and bm stays null. It
                        // is then passed to saveBitmapToFile as is, and width and height are left
                        // out of the JSON.
                        Bitmap bm = null;
                        try{
                            bm = getVideoThumbnail(videoFilePath);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        String thumbnailFilePath = FileUtils.saveBitmapToFile(FilePathConstants.APP_IMAGE_ROOT_PATH, bm,null);
                        // Each file gets its own generated client id; the thumbnail's id becomes
                        // the local message's id.
                        MpPhysicalFiles videoFile = VPIMClient.getInstance().getDefaultUploadFile(videoFilePath
                                , "CHAT", "VIDEO", ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId()), VPClient.getUserId());
                        MpPhysicalFiles thumbnailFile = VPIMClient.getInstance().getDefaultUploadFile(thumbnailFilePath
                                , "CHAT", "VIDEOTHUMBNAIL", ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId()), VPClient.getUserId());
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("videoClientId", videoFile.clientId);
                            jo.put("videoWebPath", videoFile.localPath);
                            jo.put("videoSize", videoFile.fileSize);
                            jo.put("duration", getVideoDuration(videoFilePath));
                            jo.put("thumbnailCilentId", thumbnailFile.clientId);
                            jo.put("thumbnailWebPath", thumbnailFile.localPath);
                            if (bm != null){
                                jo.put("width", bm.getWidth());
                                jo.put("height", bm.getHeight());
                            }
                            // The returned history record is needed to link the uploads back to
                            // the message; if it is null, no link is registered, but the thumbnail
                            // upload still starts.
                            AbstractMsgHis his= mIITBAddMsgListener.sendLocalMsgListener(thumbnailFile.clientId, mITBActivityInfo.getId(), VPClient.getUserId(), mITBActivityInfo.getModuleType()
                                    , "VIDEO", 0, 3, jo.toString(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.input_display_video));
                            if (his != null){
                                // Both client ids are registered against the same message and its
                                // module type.
                                VPClient.getInstance().getUploadFileReceiveManager().addFileMsgInfo(videoFile.clientId,his,his.moduleType);
                                VPClient.getInstance().getUploadFileReceiveManager().addFileMsgInfo(thumbnailFile.clientId,his,his.moduleType);
                            }
                            // Only the thumbnail is uploaded from here; the video record travels
                            // along with it.
                            compressPic(thumbnailFile, videoFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 压缩
     *
     * @param thumbnailFile
     * @param videoFile
     */
    protected void compressPic(MpPhysicalFiles thumbnailFile, MpPhysicalFiles videoFile) {
        if (thumbnailFile != null && videoFile != null) {
            // Example: a 350000-byte thumbnail is compressed first, while a 120000-byte one goes
            // straight to uploadFile.
            if (thumbnailFile.getFileSize() > 300000L) {
                PicCompressAsyncTask task = new PicCompressAsyncTask();
                task.execute(thumbnailFile, videoFile);
            } else {
                if (mIITBAddMsgListener != null) {
                    mIITBAddMsgListener.uploadFile(thumbnailFile);
                }
            }
        }
    }

    /**
     * Returns a representative frame from the video, or null for a null or empty path. The
     * retriever is released even if reading fails, and errors from release are only printed.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        if (StringUtils.isNullOrEmpty(videoPath)) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    //获取视频时长
    public  long getVideoDuration(String videoPath) {
        try {
            if (StringUtils.isNullOrEmpty(videoPath)) {
                return 0;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long duration = Long.parseLong(time);
                return duration;
            } finally {
                retriever.release();
            }
        } catch (Throwable throwable) {
            // Any throwable, checked or not, is rethrown unchanged, without wrapping and without a
            // throws clause.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased at runtime, so e is thrown exactly as it is while the compiler
     * treats it as unchecked. The RuntimeException return type lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T)e;
    }
    /**
     * Compresses the thumbnail off the main thread and passes the thumbnail and video records on
     * together.
     */
    public class PicCompressAsyncTask extends AsyncTask<MpPhysicalFiles, Integer, MpPhysicalFiles[]> {

        @Override
        protected MpPhysicalFiles[] doInBackground(MpPhysicalFiles... file) {
            MpPhysicalFiles[] results = null;
            // Expects the thumbnail first and the video second; with fewer than two arguments it
            // returns null, and onPostExecute uploads nothing.
            if (file!=null && file.length > 1){
                MpPhysicalFiles mpPhysicalFiles = file[0];
                // If compression yields no path, the thumbnail record is kept as is and uploaded
                // uncompressed.
                String filePath = ImageUtils.getThumbnailImage(mContext, mpPhysicalFiles.localPath);
                if (!StringUtils.isNullOrEmpty(filePath)) {
                    File f = new File(filePath);
                    int blockSize = BlockReader.getBlockCount(f);
                    mpPhysicalFiles.setBlockNo(blockSize);
                    mpPhysicalFiles.setFileName(f.getName());
                    mpPhysicalFiles.setLocalPath(filePath);
                    mpPhysicalFiles.setFileSize(f.length());
                    DAOUtils.saveEntity(mpPhysicalFiles, 2);
                }
                results = new MpPhysicalFiles[]{mpPhysicalFiles, file[1]};
            }
            return results;
        }

        @Override
        protected void onPostExecute(MpPhysicalFiles[] result) {
            super.onPostExecute(result);
            if (mIITBAddMsgListener!=null && result != null && result.length > 1) {
                // Only the thumbnail, result[0], is uploaded here.
                mIITBAddMsgListener.uploadFile(result[0]);
            }
        }
    }
}
