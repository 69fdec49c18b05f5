/*
 * Declares two requests: saving file and folder permissions for users or departments, and querying
 * a file's permissions.
 */
package com.dorlaria.model;

import java.util.List;

public interface IDocPowerModel {

    void saveFilePowerByUser(String userId,String powerType,List<String> powerUsers,List<String> fileIds,String fileType,List<String> folderIds,List<String> powerDepts);

    void queryUserPowerByFile(String fileId,String powerType);

}
