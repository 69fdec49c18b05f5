/*
 * Base for upload tasks that run as a Runnable and carry one MpPhysicalFiles record, set through
 * setFile before the task runs. Subclasses check connectivity with assertNetwork and judge a
 * server reply with checkUploadResult. They record each status change with saveFileStatus, which
 * updates the record and, except for progress, writes it through DAOUtils. They then announce the
 * change with notifyFileStatusChange, which copies the record's fields into an UploadNotifyEvent
 * posted on the default EventBus.
 */
package com.dorlaria.file;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class AbstractUploadFastDnsRunnable implements Runnable{

    protected MpPhysicalFiles file;
    protected BlockReader reader = null;

    protected boolean assertNetwork(){
        return NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext());
    }

    /**
     * COMPLETE forces uploadSize to fileSize and resets errorCount, ERROR adds one to errorCount,
     * and PENDING or PROGRESS take the given uploadSize. Any other status changes only
     * uploadStatus and exceptionStatus. PROGRESS still updates the record in memory, so the next
     * saved status carries that size.
     */
    protected void saveFileStatus(String status, String exception, long uploadSize){
        file.uploadStatus = status;
        if ("COMPLETE".equalsIgnoreCase(status)){
            file.setIsComplete("Y");
            file.setErrorCount(0L);
            file.setUploadSize(file.fileSize);
        } else if ("ERROR".equalsIgnoreCase(status)){
            file.setErrorCount(file.errorCount+1);
            file.setIsComplete("N");
        }else if ("PENDING".equalsIgnoreCase(status) || "PROGRESS".equalsIgnoreCase(status)){
            file.setIsComplete("N");
            file.setUploadSize(uploadSize);
        }
        file.setExceptionStatus(exception);
        // Progress updates are not persisted
        if (!"PROGRESS".equalsIgnoreCase(status)){
            DAOUtils.saveEntity(file, 2);
        }
    }

    /**
     * The event's uploadSize is read from the record, so calling saveFileStatus first decides
     * which size listeners see.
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
     * Succeeds only for JSON with an integer "status" of 1: {"status":1} gives true, while
     * {"status":0}, a reply without "status", or text that fails to parse gives false.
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
