/*
 * Sends file-permission requests through VPClient.sendRequest, each as a flat array of alternating
 * key names and values. Saving permissions sends the logged-in user's id from VPClient.getUserId()
 * instead of the userId argument. Querying sends only the permission type and the file id.
 */
package com.dorlaria.model.impl;

import com.dorlaria.app.VPClient;
import com.dorlaria.model.IDocPowerModel;
import com.dorlaria.request.DswRequestEntryPoint;

import java.util.List;

public class DocPowerModel implements IDocPowerModel {


    @Override
    public void saveFilePowerByUser(String userId,String powerType,List<String> powerUsers,List<String> fileIds,String fileType,List<String> folderIds,List<String> powerDepts) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEFILEPOWERBYUSER, new Object[] { "powerType",
                powerType, "powerUsers", powerUsers,"fileIds",fileIds,"userId", VPClient.getUserId(),"fileType",fileType,"folderIds",folderIds,"powerDepts",powerDepts});
    }

    @Override
    public void queryUserPowerByFile(String fileId,String powerType) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYUSERPOWERBYFILE, new Object[] {"powerType", powerType,"fileId",fileId});
    }
}
