/*
 * Process-wide queue that starts downloads and keeps two requests for the same source from running
 * at once. addDownloadTask checks for a duplicate, saves a new PENDING MpDownloadTasks row and
 * keeps the task in memory. It then hands the task to a new DownloadRequest, which calls closeTask
 * when the download ends in error or success. The public methods are synchronized on the single
 * instance, so queue checks and changes do not interleave.
 */
package com.dorlaria.file;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadMgr {

    private static DownloadMgr instance;
    private List<MpDownloadTasks> queues;
    private int notificationSeq;

    private DownloadMgr(){
        queues = new ArrayList<>();
    }

    public static synchronized DownloadMgr getInstance(){
        if (instance == null){
            instance = new DownloadMgr();
        }
        return instance;
    }

    /**
     * A duplicate returns without saving a row or starting a download. The row is saved before it
     * is queued and started, so DownloadRequest.download updates an existing record.
     */
    public synchronized void addDownloadTask(String sourceCode, long sourceId, String attributr1, String url, String path, String fileName, String fileTitle, boolean showNotification){
        if (hasSameTask(sourceCode, sourceId, attributr1))
            return;
        MpDownloadTasks task = new MpDownloadTasks();
        task.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
        task.attribute1 = attributr1;
        task.downloadProgress = 0f;
        task.endDate = null;
        task.errorCount = 0;
        task.fileSize = 0;
        task.localFile = fileName;
        task.localPath = path;
        task.serverUrl = url;
        task.showNotification = showNotification ? "Y" : "N";
        task.sourceCode = sourceCode;
        task.sourceId = sourceId;
        task.startDate = null;
        task.taskStatus = "PENDING";
        task.fileTitle = fileTitle;
        DAOUtils.saveEntity(task, 1);

        // Queued before download starts, so a second call for the same source made while this one
        // runs is seen by hasSameTask.
        queues.add(task);
        DownloadRequest dr = new DownloadRequest();
        // Uses an increasing sequence, so the first queued task gets id 1.
        dr.setNotificationId(++notificationSeq);
        dr.setTask(task);
        dr.download();
    }

    /**
     * A task counts as a duplicate only when both checks agree: a stored row is PENDING or ACTIVE,
     * and a matching task is still in the in-memory queue. For example, an ACTIVE row left from an
     * earlier process with an empty queue gives false, so the download is started again.
     */
    private boolean hasSameTask(String sourceCode, long sourceId, String attributr1){
        List<MpDownloadTasks> tasks ;
        boolean isExist = false;
        // With a blank attribute1, the stored rows are matched on sourceCode and sourceId alone,
        // so rows with any attribute1 count.
        if (attributr1 == null || attributr1.trim().length() == 0) {
            tasks = DAOUtils.queryDataSimple(MpDownloadTasks.class, "SOURCE_CODE", sourceCode, "SOURCE_ID", sourceId);
        }else{
            tasks = DAOUtils.queryDataSimple(MpDownloadTasks.class, "SOURCE_CODE", sourceCode, "SOURCE_ID", sourceId, "ATTRIBUTE1", attributr1);
        }
        if (tasks != null && tasks.size() != 0) {
            int len = tasks.size();
            for (int i = 0; i < len; i++) {
                String st = tasks.get(i).taskStatus;
                if ("PENDING".equalsIgnoreCase(st) || "ACTIVE".equalsIgnoreCase(st)){
                    isExist = true;
                }
            }
        }
        if(!isExist){
            return false;
        }
        // A stored pending/active task only counts if it is still queued in this process
        if (queues == null || queues.size() == 0){
            return false;
        }
        // This in-memory match compares sourceCode and sourceId, and attribute1 when it is not blank.
        for (int i = 0; i < queues.size(); i++) {
            MpDownloadTasks task = queues.get(i);
            if (task.sourceCode.equals(sourceCode) && task.sourceId == sourceId
                    && (attributr1 == null || attributr1.trim().length() == 0 || attributr1.equals(task.attribute1))){
                return true;
            }
        }
        return false;
    }

    /**
     * Called from DownloadRequest on error and on success; removal lets the same source be queued
     * again.
     */
    public synchronized void closeTask(MpDownloadTasks task){
        queues.remove(task);
    }

}
