/*
 * Encodes a recorded voice file through MediaUtil. When the encoded file exists, it builds an
 * upload record for it with VPIMClient and passes that record to the caller's listener.
 */
package com.dorlaria.chat.manager;

import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.util.MediaUtil;

import java.io.File;

public class ChatMsgUploadManager {

    public ChatMsgUploadManager() {

    }

    public void uploadRecodeFile(String path, final String fileClientId, final IUploadRecodeFileListener listener){
        // An empty path or a missing file returns without calling the listener. An encode result
        // whose file is absent also returns without calling it.
        if(!TextUtils.isEmpty(path)){
            File recodeFile = new File(path);
            if(recodeFile.exists()){
                MediaUtil.getInstance().encodeRecodeFile(path, new MediaUtil.IEncodeRecodeFileListener() {
                    @Override
                    public void encodeFinsh(String path) {
                        if(!TextUtils.isEmpty(path)){
                            File recodeFile = new File(path);
                            if(recodeFile.exists()){
                                // The record is built with the constants CHAT and VOICE, the
                                // caller's client id and the current user id.
                                MpPhysicalFiles mpPhysicalFiles = VPIMClient.getInstance().getDefaultUploadFile(path, "CHAT", "VOICE", fileClientId, VPClient.getUserId());
                                if(listener != null){
                                    listener.disposeMpPhysicalFiles(mpPhysicalFiles);
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Receives the built upload record and is never called when any path or file check fails.
     */
    public interface IUploadRecodeFileListener{
        void disposeMpPhysicalFiles(MpPhysicalFiles mpPhysicalFiles);
    }
}
