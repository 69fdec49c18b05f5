/*
 * Sends a picked file into the chat upload queue, asking the user first when the file is large.
 * toSendFile checks the path and compares the size with limitFileSize. It then either calls
 * sendFileMsg directly or shows a dialog whose confirm button calls it.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.widget.PublicDialog;

import java.io.File;

/**
 * 上传文件共用类
 */
public class FileUploadUtil {

	/**
	 * Size threshold in bytes, compared with File.length(); 5242880 is 5 × 1024 × 1024.
	 */
	private static long limitFileSize = 5242880L;
    public static final String UploadFileSourceCode_CHAT = "UPLOADFILE";

	public static void toSendFile(String filePath, Context mContext) {
		if (null == filePath || !new File(filePath).exists()) {
            Toast.makeText(mContext, mContext.getString(R.string.itb_file_select_error), Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(filePath);
            if (file.length() > limitFileSize) {
                showUploadFileDialog(filePath, mContext);
            } else {
                sendFileMsg(filePath);
            }
        }
	}

	//文件上传 提示框
	protected static void showUploadFileDialog(final String filePath, Context mContext) {
        // Rechecks the path because this method is protected and may be reached without going
        // through toSendFile.
        if (null == filePath || !new File(filePath).exists()) {
            Toast.makeText(mContext, mContext.getString(R.string.itb_file_select_error), Toast.LENGTH_SHORT).show();
        } else {
            File f = new File(filePath);
            PublicDialog publicDialog = new PublicDialog(mContext);
            publicDialog.setTitle(mContext.getString(R.string.dialog_title));

            // Integer division gives whole megabytes rounded down, so 7340032 bytes shows as 7.
            String content = String.format(mContext.getString(R.string.dialog_itb_file_limit_size), f.length() / 1024 / 1024);
            publicDialog.setContent(content);

            publicDialog.setLeftButton(mContext.getString(R.string.dialog_sure));

            publicDialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the left button sends; closing the dialog any other way leaves the file
                    // unsent.
                    sendFileMsg(filePath);
                }
            });

            publicDialog.showDialog();
        }
    }

    private static void sendFileMsg(String filePath) {
        // Checked again because the dialog click can come after the file was removed.
        if (null != filePath && new File(filePath).exists()) {
            // Builds the upload record with the chat source code, type FILE, a client id generated
            // from the user id, and the user as owner; a null result queues nothing.
            MpPhysicalFiles physicalFiles = VPIMClient.getInstance().getDefaultUploadFile(filePath, UploadFileSourceCode_CHAT, "FILE", ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId()), VPClient.getUserId());
            if (physicalFiles != null){
                physicalFiles.fileId = 0L;
                UploadQueueMgr.getIntance().addPendingFile(physicalFiles);
            }
        }
    }
}
