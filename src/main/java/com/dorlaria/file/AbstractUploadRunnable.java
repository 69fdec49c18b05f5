/*
 * Base for upload tasks that run as a Runnable over one MpPhysicalFiles record given through
 * setFile. Subclasses use assertNetwork before sending and checkUploadResult on the reply. They
 * record status changes with saveFileStatus, which always writes the record through DAOUtils.
 * notifyFileStatusChange then posts an UploadNotifyEvent built from the updated record on the
 * default EventBus.
 */
package com.dorlaria.file;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class AbstractUploadRunnable implements Runnable{

    protected MpPhysicalFiles file;
    protected BlockReader reader = null;

    protected boolean assertNetwork(){
        return NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext());
    }

    /**
     * Unlike the fast variant, every status is saved. TO_COMPLETE marks the full size as sent but
     * leaves isComplete "N", and EXCEPTION adds one to errorCount. Any unrecognised status,
     * including null, falls to the last branch and takes the given uploadSize.
     */
    protected void saveFileStatus(String status, String exception, long uploadSize){
        file.uploadStatus = status;
        if ("COMPLETE".equalsIgnoreCase(status)){
            file.setIsComplete("Y");
            file.setErrorCount(0L);
            file.setUploadSize(file.fileSize);
        }else if ("TO_COMPLETE".equalsIgnoreCase(status)){
            file.setIsComplete("N");
            file.setErrorCount(0L);
            file.setUploadSize(file.fileSize);
        }else if ("EXCEPTION".equalsIgnoreCase(status)){
            file.setErrorCount(file.errorCount+1);
            file.setIsComplete("N");
        }else{
            file.setIsComplete("N");
            file.setUploadSize(uploadSize);
        }
        file.setExceptionStatus(exception);
        DAOUtils.saveEntity(file, 2);
    }

    /**
     * uploadSize and totalSize come from the record, so the event reflects whatever saveFileStatus
     * last set.
     */
    protected void notifyFileStatusChange(String action, String msg){
        UploadNotifyEvent evt = new UploadNotifyEvent();
        evt.fileId = file.fileId;
        evt.clientId = file.clientId;
        evt.sourceCode = file.sourceCode;
        evt.sourceId = file.sourceId;
        evt.tagId =  file.tagId;
        evt.uploadSize = file.uploadSize;
        evt.totalSize = file.fileSize;
        evt.eventType = action;
        EventBus.getDefault().post(evt);
    }

    public MpPhysicalFiles getFile() {
        return file;
    }

    public void setFile(MpPhysicalFiles file) {
        this.file = file;
    }

    /**
     * Returns true only when the reply parses as JSON with "status" equal to 1. An empty reply, a
     * parse failure or a missing key all give false.
     */
    protected boolean checkUploadResult(String uploadResult){
        boolean isSuc = false;
        if (uploadResult == null || uploadResult.length() == 0){
            return false;
        }else{
            JSONObject obj = null;
            try {
                obj = new JSONObject(uploadResult);
                if (obj.has("status")){
                    int st = obj.getInt("status");
                    isSuc = (st==1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuc;
    }


}
