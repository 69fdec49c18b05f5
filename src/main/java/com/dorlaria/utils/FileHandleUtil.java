/*
 * Deletes files under the hybrid app folders and copies the current user's database into
 * app-private storage. deleteAllFile and deleteZieAndFile rely on delAllFile, which empties a
 * folder by recursing into subfolders and removing them through delFolder, while the top folder
 * itself is kept. handleDb is independent: it streams the user's database file into a vplus
 * subfolder of getFilesDir.
 */
package com.dorlaria.utils;

import android.content.Context;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.file.FilePathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件操作
 * */
public class FileHandleUtil {

	//删除所有的文件
	public static void deleteAllFile(){
		// Only the contents are removed; the root folder itself remains.
		String folderPath = FilePathConstants.HYBRIDROOTPATH_ALLFILE;
		delAllFile(folderPath);
	}
	
	/**
	 * 删除压缩包
	 * */
	public static void  deleteZie(MpAppHisV appHisV ){
		// The archive is named after appHisId, so id 42 maps to HYBRIDROOTPATH_TMP + "42.zip";
		// nothing happens if it is absent.
		String folderPathZip = FilePathConstants.HYBRIDROOTPATH_TMP+ appHisV.appHisId+".zip";
		File folderZip = new File(folderPathZip);
		if (folderZip.exists()){
			folderZip.delete();
		}
	}
	
	/**
	 * 删除压缩包 和 解压出来的文件
	 * */
	public static void  deleteZieAndFile(MpAppHisV appHisV ){
		String folderPathZip = FilePathConstants.HYBRIDROOTPATH_TMP+ appHisV.appHisId+".zip";
		String folderPathApp = FilePathConstants.HYBRIDROOTPATH+appHisV.appHisId;
		File folderZip = new File(folderPathZip);
		// The extracted folder is cleared only when the zip still exists; with no zip, neither is
		// touched.
		if (folderZip.exists()){
			folderZip.delete();
			delAllFile(folderPathApp);
		}
	}
	
	/**
	 * 删除文件夹里所有的文件
	 * */
	public static boolean delAllFile(String path) {
		       // Returns false for a missing path or a plain file. It returns true only if at
		       // least one subfolder was met, so a folder holding only files returns false even
		       // after being emptied.
		       boolean flag = false;
		       File file = new File(path);
		       if (!file.exists()) {
		         return flag;
		       }
		       if (!file.isDirectory()) {
		         return flag;
		       }
		       String[] tempList = file.list();
		       File temp = null;
		       for (int i = 0; i < tempList.length; i++) {
		          if (path.endsWith(File.separator)) {
		             temp = new File(path + tempList[i]);
		          } else {
		              temp = new File(path + File.separator + tempList[i]);
		          }
		          if (temp.isFile()) {
		             temp.delete();
		          }
		          if (temp.isDirectory()) {
		             // Subfolders must be emptied before File.delete can remove them, since
		             // deleting a non-empty directory fails.
		             delAllFile(path +"/"+ tempList[i]);//先删除文件夹里面的文件
		             delFolder(path +"/"+ tempList[i]);//再删除空文件夹
		             flag = true;
		          }
		       }
		       return flag;
		 }
	
	/**
     * 删除文件夹
     * @param folderPath 文件夹完整绝对路径
     */
    public static void delFolder(String folderPath) {
       try {
                delAllFile(folderPath); //删除完里面所有内容
                java.io.File myFilePath = new java.io.File(folderPath);
                myFilePath.delete(); //删除空文件夹
       } catch (Exception e) {
                e.printStackTrace(); 
      }
    }
	
	/**
	 * 将当前用户的数据库复制到应用私有目录（getFilesDir）下的 vplus 目录
	 */
	public static void handleDb(Context context) {
        // The source is vp_<userId>.db in the database directory, so user 7 gives vp_7.db, which
        // is copied under the same name into files/vplus.
        File dbFile = context.getDatabasePath("vp_" + VPClient.getUserId() + ".db");
        String sdcardPath = context.getFilesDir().getAbsolutePath();
        File outdir = new File(sdcardPath + "/vplus");
        if (!outdir.exists()) {
            outdir.mkdirs();
        }
        File outfile = null;
        FileOutputStream bos = null;
        FileInputStream is = null;
        try {
            outfile = new File(sdcardPath + "/vplus/" + "vp_" + VPClient.getUserId() + ".db");
            outfile.deleteOnExit();
            outfile.createNewFile();
            // FileOutputStream truncates an existing copy, so each call rewrites the file in full.
            bos = new FileOutputStream(outfile);
            is = new FileInputStream(dbFile);
            byte[] buf = new byte[128];
            int len = 0;
            int start = 0;
            while (true) {
                // read returns -1 at end of stream, which ends the loop; each chunk is at most 128
                // bytes.
                len = is.read(buf, start, buf.length);
                if (len > 0) {
                    bos.write(buf, 0, len);
                } else {
                    break;
                }
            }
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream closes in its own try, so a failure closing one still closes the other.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
