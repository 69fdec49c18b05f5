/*
 * Declares task requests: a user's upload history, files pending by status, and group examination
 * of files.
 */
package com.dorlaria.model;

import com.dorlaria.beans.Page;

public interface IDocTaskModel {

    void queryPersonalUploadHistory(Page page,String fileName,String userId);

    void queryPendingFileByUser(Object requestFlag,String fileStatus,Page page,String userId,String isExam);

    void examineFileOnGroup(String userId, String exStatus, String exDesc, String fileIds);
}
