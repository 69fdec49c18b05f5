/*
 * Lets the user pick a place and sends it as a chat message with a map snapshot image. onClick
 * opens the location picker for a result with request code 2001. onActivityResult reads the
 * coordinates, address, name and image path from the returned intent and hands them to sendLocMsg.
 * sendLocMsg registers the image as an upload file and posts a local LOCATION message whose JSON
 * body carries the image client id and path plus the place data. compressPic then uploads the
 * image, first shrinking it on a background task when it is larger than 300000 bytes. The chat
 * info and message listener are inherited fields and must be set before anything is sent.
 */
package com.dorlaria.itb.apptype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.activity.LocationSelectActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.BlockReader;
import com.dorlaria.utils.ImageUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class ITBLocationAppType extends ITBBaseAppType implements IITBAppDetail{


    @Override
    public void onClick(Context con, View v) {
        // Stored because the background compression task reads mContext later; the cast below
        // means the context must be an Activity.
        mContext = con;
        Intent intent = new Intent(mContext, LocationSelectActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 2001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 2001 is handled, so a cancelled picker sends
        // nothing; missing coordinates default to 0.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            String locAddress = data.getStringExtra("locAddress");
            String locImage = data.getStringExtra("locImage");
            String locName = data.getStringExtra("locName");
            sendLocMsg(latitude, longitude, locAddress, locImage, locName);
        }
    }

    /**
     * Sends nothing unless both the chat info and the message listener are set, or if no upload
     * file record can be made for the image.
     */
    private void sendLocMsg(double latitude, double longitude, String locAddress, String locImage, String locName) {
        if (mITBActivityInfo != null && mIITBAddMsgListener != null){

            // The client id generated here serves both as the image's upload id and as the local
            // message's id, linking the two.
            MpPhysicalFiles file = VPIMClient.getInstance().getDefaultUploadFile(locImage
                    , "CHAT", "LOCTION", ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId()), VPClient.getUserId());
            if (file != null){
                // If building the JSON or posting the message throws, the exception is only
                // printed and the image upload is never started.
                try{
                    JSONObject jo = new JSONObject();
                    jo.put("imgClientId", file.clientId);
                    jo.put("imagePath", file.localPath);
                    jo.put("latitude", latitude);
                    jo.put("longitude", longitude);
                    jo.put("locAddress", locAddress);
                    jo.put("locName", locName);
                    // The message is posted locally before the image is uploaded, with the
                    // localized location text as its display string.
                    mIITBAddMsgListener.sendLocalMsgListener(file.clientId, mITBActivityInfo.getId(), VPClient.getUserId(), mITBActivityInfo.getModuleType(), "LOCATION", 0, 3, jo.toString(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.input_display_location));
                    compressPic(file);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩
     *
     * @param file
     */
    protected void compressPic(MpPhysicalFiles file) {
            if (file != null) {
                // Example: a 450000-byte image goes through PicCompressAsyncTask before upload,
                // while a 200000-byte one is uploaded directly.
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
     * Shrinks the image off the main thread, rewrites the file record to describe the smaller
     * file, then uploads it from onPostExecute.
     */
    public class PicCompressAsyncTask extends AsyncTask<MpPhysicalFiles, Integer, MpPhysicalFiles> {

        @Override
        protected MpPhysicalFiles doInBackground(MpPhysicalFiles... file) {
            MpPhysicalFiles mpPhysicalFiles = file[0];
            // If no thumbnail path comes back, the record is left unchanged and the original image
            // is uploaded.
            String filePath = ImageUtils.getThumbnailImage(mContext, mpPhysicalFiles.localPath);
            if (!StringUtils.isNullOrEmpty(filePath)) {
                File f = new File(filePath);
                // Block count, name, path and size are all refreshed so the saved record and the
                // upload describe the compressed file, not the original.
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
            // The listener is checked again because this runs after the background work finishes.
            if (mIITBAddMsgListener != null) {
                mIITBAddMsgListener.uploadFile(result);
            }
        }
    }
}
