/*
 * Declares the network-disk requests: permission and department queries, file searches by name or
 * type, renaming, and creating or deleting files and folders. Every method returns void, so
 * nothing is returned to the caller.
 */
package com.dorlaria.model;

import com.dorlaria.beans.Page;

import java.util.List;

public interface ICommNetdicModel  {
    void queryFileUserPower(Object requestFlag, String fileId, String userId, String fileType);

    void queryPowerByUser(String userId);

    void updateFileName(String fileId, String fileName, String userId);

    void deleteFileAndForlder(String fileIds, String folderIds, long userId, String fileType);

    /**
     * Sends the same delete request as the String overload, with the ids given as lists.
     */
    void deleteFileAndForlder(List<String> fileIds, List<String> folderIds, long userId, String fileType);

    void queryFileListByFileName(String fileUser, String fileName, Page page);

    void queryChatByFileType(Object requestFlag, String folderUser, Page page, String fileType, String folderId, long userId);

    void queryUserDeptList(String userId);

    void deleteWpFileFolder(String folderId, long userId);

    void createAndUpdateWpFolder(String folderName, String prentFolderId, String folderType, long userId, String folderId, String folderUser);
}
