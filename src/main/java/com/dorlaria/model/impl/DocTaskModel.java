/*
 * Sends task requests through VPClient.sendRequest as arrays of alternating keys and values:
 * upload history, pending files by status, and group examination of files. All three forward the
 * caller's userId argument rather than reading VPClient.getUserId().
 */
package com.dorlaria.model.impl;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.model.IDocTaskModel;
import com.dorlaria.request.DswRequestEntryPoint;

public class DocTaskModel implements IDocTaskModel {

    @Override
    public void queryPersonalUploadHistory(Page page,String fileName,String userId) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPERSONALUPLOADHISTORY, new Object[] { "page",
                page, "fileName", fileName,"userId",userId});
    }


    @Override
    public void queryPendingFileByUser(Object requestFlag,String fileStatus, Page page, String userId, String isExam) {
        // Only this request passes requestFlag through to sendRequest; the other two use the
        // overload without it.
        VPClient.sendRequest(requestFlag,DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYPENDINGFILEBYUSER, new Object[] { "page",
                page, "fileStatus", fileStatus,"userId",userId,"isExam", isExam});
    }

    /**
     *
     * @param userId 用户id
     * @param exStatus 审核状态
     * @param exDesc 审核说明
     * @param fileIds 文件Id

     */
    @Override
    public void examineFileOnGroup(String userId,String exStatus,String exDesc,String fileIds) {
         // The fileIds string is sent as given, so the caller must already have joined several ids
         // into one value.
         VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_EXAMINEFILEONGROUP, new Object[] {"exStatus",exStatus,
                "exDesc",exDesc,"userId",userId, "fileIds" ,fileIds});

    }
}
