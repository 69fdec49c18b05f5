/*
 * Reports whether a net-disk file already exists in the local download folder, by joining that
 * folder's path and mFileUrl with no separator; bean is not read.
 */
package com.dorlaria.util;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.file.FilePathConstants;

import java.io.File;

public class NetdicDocUtil {

    // 文件是否下载过
    public static boolean isHasDownTheFile(DocNetdicBean bean,String mFileUrl){
        String path = FilePathConstants.DOC_NETDIC_FILE_PATH;
        File file = new File(path + mFileUrl);
        return file.exists();
    }

}
