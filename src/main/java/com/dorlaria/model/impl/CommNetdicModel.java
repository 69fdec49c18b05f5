package com.dorlaria.model.impl;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.model.ICommNetdicModel;
import com.dorlaria.request.DswRequestEntryPoint;

import java.util.List;

public class CommNetdicModel implements ICommNetdicModel {

    /**
     * 修改文件名称
     * @param fileId 文件id
     * @param fileName 文件名称
     * @param userId 用户id
     */
    @Override
    public void updateFileName(String fileId,String fileName, String userId) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPDATEFILENAME,new Object[]{"fileId",fileId,"fileName",fileName,"userId",userId});
    }

    @Override
    public void queryPowerByUser(String userId) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER,new Object[]{"userId",userId});
    }


    @Override
    public void queryFileUserPower(Object requestFlag,String fileId,String userId,String fileType) {
        VPClient.sendRequest(requestFlag,DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER,new Object[]{"fileId",fileId,"userId", VPClient.getUserId(),"fileType",fileType});
    }

    @Override
    public void queryUserDeptList(String userId) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST,new Object[]{"userId",userId});
    }

    /**
     * 创建或修改网盘文件夹
     * @param folderName  文件夹名称
     * @param prentFolderId 上级文件夹id
     * @param folderType 文件夹类型
     * @param userId 未使用，发送的是当前登录用户id
     * @param folderId 文件夹id
     * @param folderUser 文件夹所属用户
     */
    @Override
    public void createAndUpdateWpFolder(String folderName,String prentFolderId,String folderType,long userId,String folderId,String folderUser) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEWPFOLDER, new Object[] {"folderName", folderName,
                "prentFolderId", prentFolderId,"folderType",folderType,"userId", VPClient.getUserId(),"folderId",folderId,"folderUser",folderUser});
    }


    /**
     * 网盘文件搜索
     * @param fileUser 文件所属用户
     * @param fileName  文件名称
     * @param page  分页
     */
    @Override
    public void queryFileListByFileName(String fileUser, String fileName, Page page) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYFILELISTBYFILENAME, new Object[] {"fileUser" ,fileUser,
                "page", page,"fileName",fileName});
    }

    /**
     *
     * 删除文件或文件夹
     * @param fileIds  文件id
     * @param folderIds 文件夹id
     * @param userId 用户id
     * @param fileType 文件类型
     */
    @Override
    public void deleteFileAndForlder(String fileIds, String folderIds, long userId, String fileType) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER, new Object[] {"fileIds" ,fileIds,
                "folderIds",folderIds,"userId", userId,"fileType",fileType});
    }

    @Override
    public void deleteFileAndForlder(List<String> fileIds, List<String> folderIds, long userId,String fileType) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER, new Object[] {"fileIds" ,fileIds,
                "folderIds",folderIds,"userId", userId,"fileType",fileType});
    }



    /**
     * 根据文件类型查文件列表
     * @param requestFlag
     * @param folderUser 文件夹所属用户
     * @param page  分页
     * @param fileType 文件类型
     * @param folderId  文件夹id
     * @param userId 未使用，发送的是当前登录用户id
     */
    @Override
    public void queryChatByFileType(Object requestFlag,String folderUser, Page page, String fileType ,String folderId,long userId) {
        VPClient.sendRequest(requestFlag, DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE, new Object[] {"folderUser",
                folderUser, "page" ,page,"fileType",fileType,"folderId",folderId,"userId", VPClient.getUserId()});
    }

    /**
     * 删除网盘文件夹
     * @param folderId 文件夹id
     * @param userId 未使用，发送的是当前登录用户id
     */
    @Override
    public void deleteWpFileFolder(String folderId,long userId) {
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_DELETEWPFILEFOLDER, new Object[] { "folderId",
                folderId, "userId", VPClient.getUserId()});
    }



}
