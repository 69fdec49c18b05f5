/*
 * Chat-input action that sends a local file. A click opens a file selector with request code 102,
 * and the "filePath" in the result goes to toSendFile. Files up to limitFileSize are sent at once;
 * larger ones first show a dialog, and its left button sends. sendFileMsg creates a default upload
 * record, posts a local FILE message keyed by that record's client id, then asks the listener to
 * upload the record. Each step rechecks the path and listeners and shows an error toast when any
 * is missing.
 */
package com.dorlaria.itb.apptype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.utils.FileSelectUtils;
import com.dorlaria.widget.PublicDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送文件类型
 */

public class ITBFileAppType extends ITBBaseAppType implements IITBAppDetail{

    /**
     * 1024 × 1024 × 5 = 5,242,880 bytes. The check is strict, so a file of exactly this size is
     * sent without the dialog.
     */
    protected long limitFileSize = 1024 * 1024 * 5;

    @Override
    public void onClick(Context con, View v) {
        this.mContext = con;
        // The context must be an Activity, and the result must be routed back to this object's
        // onActivityResult.
        FileSelectUtils.selectFile((Activity)mContext,102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 102:   // 选择文件
                    String filePath = data.getStringExtra("filePath");
                    // A missing path, a deleted file, or no activity info or listener all end in
                    // the same error toast.
                    if(filePath == null||mITBActivityInfo == null || mIITBAddMsgListener == null || !new File(filePath).exists()){
                        Toast.makeText(mContext,mContext.getString(R.string.itb_file_select_error),Toast.LENGTH_SHORT).show();
                    }else{
                        toSendFile(filePath);
                    }
             }
        }
    }

    public void toSendFile(String filePath){
        if(filePath == null || mITBActivityInfo == null || mIITBAddMsgListener == null || !new File(filePath).exists()){
            Toast.makeText(mContext,mContext.getString(R.string.itb_file_select_error),Toast.LENGTH_SHORT).show();
        }else{
            File f = new File(filePath);
            // File.length() returns 0 for unreadable paths, but the path's existence was checked
            // just above.
            if(f.length() > limitFileSize){
                showUploadFileDialog(filePath);
            }else{
                sendFileMsg(filePath);
            }
        }
    }

    protected void showUploadFileDialog(String filePath){
        if(mContext == null || mITBActivityInfo == null || mIITBAddMsgListener == null || filePath == null || !new File(filePath).exists()){
            Toast.makeText(mContext,mContext.getString(R.string.itb_file_select_error),Toast.LENGTH_SHORT).show();
        }else{
            // Kept in a final local so the dialog's click listener can capture it.
            final String finalFilePath = filePath;
            File f = new File(filePath);
            PublicDialog dialog=new PublicDialog(mContext);
            dialog.setTitle(mContext.getString(R.string.dialog_title));
            // Shows the size in whole megabytes using integer division. For example, a
            // 6,291,456-byte file shows 6, and a 5.9 MB file shows 5.
            String content = String.format(mContext.getString(R.string.dialog_itb_file_limit_size), f.length()/1024/1024);
            dialog.setContent(content);
            // Only the left button is set up, and it sends the file. The dialog gets no other
            // action here.
            dialog.setLeftButton(mContext.getString(R.string.dialog_sure));
            dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFileMsg(finalFilePath);
                }
            });
            dialog.showDialog();
        }
    }

    protected void sendFileMsg(String filePath){
        if(mITBActivityInfo == null || mIITBAddMsgListener == null || filePath == null || !new File(filePath).exists()){
            Toast.makeText(mContext,mContext.getString(R.string.itb_file_select_error),Toast.LENGTH_SHORT).show();
        }else{
            // 保存默认文件信息，并发送消息
            MpPhysicalFiles file = VPIMClient.getInstance().getDefaultUploadFile(filePath,"CHAT", "FILE",
                    ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId()), VPClient.getUserId());
            try {
                JSONObject jo = new JSONObject();
                jo.put("clientId", file.clientId);
                jo.put("webPath", file.localPath);
                jo.put("fileName",file.fileName);
                jo.put("fileSize",file.fileSize);
                // Posts the message at once with the local path as webPath, before any upload
                // happens.
                mIITBAddMsgListener.sendLocalMsgListener(file.clientId,mITBActivityInfo.getId(),VPClient.getUserId(), mITBActivityInfo.getModuleType(),"FILE",
                        0L, 3L, jo.toString(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.input_display_file));
                if(mIITBAddMsgListener!=null) {
                    mIITBAddMsgListener.uploadFile(file);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
