/*
 * Builds the app's directory layout and publishes each path in a static field for the rest of the
 * program to read. initRootPath picks a user code: the one passed in, else the code of the user
 * stored under LAST_USER_ID, else "0". It then creates a shared root, per-user folders under the
 * SD path and a per-user tree under the app's internal files directory. The fields are only filled
 * once initRootPath has run, and calling it again with another user code points them at that
 * user's folders. deleteUserPath resolves the user code the same way and removes that user's two
 * trees.
 */
package com.dorlaria.file;

import android.content.Context;
import android.text.TextUtils;

import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.io.File;

public class FilePathConstants {

    private static FilePathConstants instance;

    /**
     * Lazily creates the instance on first call; setInstance can swap it for another, and ignores
     * null.
     */
    public static FilePathConstants getInstance(){
        if (instance == null){
            instance = new FilePathConstants();
        }
        return instance;
    }

    public static void setInstance(FilePathConstants ins){
        if (ins != null){
            instance = ins;
        }
    }

    public static String APP_ROOT_PATH;
    public static String APP_AUDIO_ROOT_PATH;
    public static String APP_VIDEO_ROOT_PATH;
    public static String APP_MAP_ROOT_PATH;
    public static String APP_IMAGE_ROOT_PATH;
    public static String APP_SHARE_ROOT_PATH;
    public static String APP_IMAGE_CACHE_PATH;
    public static String APP_AVATAR_ROOT_PATH;
    public static String APP_COLLECTION_ROOT_PATH;
    public static String APP_CRASH_ROOT_PATH;
    public static String APP_FILE_PATH;
    public static String APP_FILE_CHAT_PATH;
    public static String DOC_NETDIC_FILE_PATH;
    public static String DOC_H5_DOWN_FILE_PATH;

    public static String APP_FILE_APPSHOP_PATH;
    public static String PUGINROOTPATH;
    public static String HYBRIDROOTPATH;
    public static String WEBAPPS_ROOTPATH;
    public static String APKROOTPATH;

    public static String HYBRIDROOTPATH_ALLFILE; //包括tmp目录

    public static String HYBRIDROOTPATH_TMP;
    public static String PUGINROOTPATH_INNER;
    public static String HYBRIDROOTPATH_INNER;
    public static String WEBAPPS_ROOTPATH_INNER;
    public static String APKROOTPATH_INNER;

    /**
     * Passing null makes the user code come from LAST_USER_ID, falling back to "0".
     */
    public void initRootPath(Context context){
        initRootPath(context, null);
    }

    /**
     * 删除指定用户的目录，如果不传入usercode，那么移去最新的登录用户的目录，如果不存在，删除用户code为0的目录
     * @param context
     * @param usercode
     */

    public static void deleteUserPath(Context context, String usercode){
        // Example: with no user code and LAST_USER_ID at 0, "0" is used. If the stored id finds no
        // MpUsers row, the code also stays "0".
        if (TextUtils.isEmpty(usercode)){
            usercode = "0";
            long userId = SharedPreferencesUtils.getLong("LAST_USER_ID",0);
            if (userId > 0) {
                MpUsers user = (MpUsers) DAOUtils.getEntity(MpUsers.class, userId);
                if (user != null) {
                    usercode = user.userCode;
                }
            }
        }
        String packageName = context.getPackageName();
        String sdpath = FileUtils.getSdPath();
        String filePath =  context.getApplicationContext().getFilesDir() + "/";
        // These are the parents of the per-user internal folders and the per-user SD folders that
        // initRootPath creates. APP_ROOT_PATH, shared by all users, is not removed.
        String filePathtmp = filePath + "/" + packageName + "/" + usercode + "/";
        String sdFilePath = sdpath + "/" + packageName + "/" + usercode + "/";
        FileUtils.deleteFile(new File(filePathtmp));
        FileUtils.deleteFile(new File(sdFilePath));
    }

    /**
     * Each path is assigned before checkDir creates it, and every field is overwritten on each
     * call.
     */
    public void initRootPath(Context context, String usercode){
        if (TextUtils.isEmpty(usercode)){
            usercode = "0";
            long userId = SharedPreferencesUtils.getLong("LAST_USER_ID",0);
            if (userId > 0) {
                MpUsers user = (MpUsers) DAOUtils.getEntity(MpUsers.class, userId);
                if (user != null) {
                    usercode = user.userCode;
                }
            }
        }
        String packageName = context.getPackageName();
        String path = FileUtils.getSdPath();
        String filePath =  context.getApplicationContext().getFilesDir() + "/";
        // The only path without the user code, so it stays the same across users.
        APP_ROOT_PATH = path + "/" + packageName + "/";
        checkDir(APP_ROOT_PATH);
        APP_AUDIO_ROOT_PATH = path + "/" + packageName + "/"+usercode+"/audio/";
        checkDir(APP_AUDIO_ROOT_PATH);
        APP_VIDEO_ROOT_PATH = path + "/" + packageName + "/"+usercode+"/video/";
        checkDir(APP_VIDEO_ROOT_PATH);
        APP_IMAGE_ROOT_PATH = path + "/" + packageName + "/"+usercode+"/image/";
        checkDir(APP_IMAGE_ROOT_PATH);
        APP_IMAGE_CACHE_PATH = path + "/" + packageName + "/"+usercode+"/.imagecache/";
        checkDir(APP_IMAGE_CACHE_PATH);
        APP_AVATAR_ROOT_PATH = path + "/" + packageName + "/"+usercode+"/avatar/";
        checkDir(APP_AVATAR_ROOT_PATH);
        APP_CRASH_ROOT_PATH = path + "/" + packageName + "/"+usercode+"/crash/";
        checkDir(APP_CRASH_ROOT_PATH);

        APP_FILE_PATH =  path + "/" + packageName + "/"+usercode+"/file/";
        checkDir(APP_FILE_PATH);

        // The plugin, hybrid, webApps and apk paths below are built from this value, so it must be
        // assigned before them.
        APP_FILE_APPSHOP_PATH =  APP_FILE_PATH + ".appShopFile/";
        checkDir(APP_FILE_APPSHOP_PATH);

        PUGINROOTPATH =   APP_FILE_APPSHOP_PATH + "plugin/";
        checkDir(PUGINROOTPATH);

        // Resolves to the same directory as HYBRIDROOTPATH; HYBRIDROOTPATH_TMP lies inside it.
        HYBRIDROOTPATH_ALLFILE = APP_FILE_APPSHOP_PATH + "hybrid/";
        checkDir(HYBRIDROOTPATH_ALLFILE);


        HYBRIDROOTPATH =   APP_FILE_APPSHOP_PATH + "hybrid/";
        checkDir(HYBRIDROOTPATH);

        HYBRIDROOTPATH_TMP =  APP_FILE_APPSHOP_PATH + "hybrid/tmp/";
        checkDir(HYBRIDROOTPATH_TMP);

        WEBAPPS_ROOTPATH =  APP_FILE_APPSHOP_PATH + "webApps/";
        checkDir(WEBAPPS_ROOTPATH);

        APKROOTPATH =  APP_FILE_APPSHOP_PATH + "apk/";
        checkDir(APKROOTPATH);

        // The *_INNER paths sit under the app's internal files directory, not the SD path, and
        // mirror the appShop folders.
        PUGINROOTPATH_INNER =   filePath + "/" + packageName + "/"+usercode+"/files/plugin/";
        checkDir(PUGINROOTPATH_INNER);

        HYBRIDROOTPATH_INNER =   filePath + "/" + packageName + "/"+usercode+"/files/hybrid/";
        checkDir(HYBRIDROOTPATH_INNER);

        WEBAPPS_ROOTPATH_INNER =   filePath + "/" + packageName + "/"+usercode+"/files/webApps/";
        checkDir(WEBAPPS_ROOTPATH_INNER);

        APKROOTPATH_INNER =   filePath + "/" + packageName + "/"+usercode+"/files/apk/";
        checkDir(APKROOTPATH_INNER);

        APP_MAP_ROOT_PATH = path + "/" + packageName + "/"+usercode+"/map/";
        checkDir(APP_MAP_ROOT_PATH);

        APP_COLLECTION_ROOT_PATH = path +"/"+packageName+"/"+usercode+"/collection/";
        checkDir(APP_COLLECTION_ROOT_PATH);
        APP_SHARE_ROOT_PATH = path +"/"+packageName+"/"+usercode+"/share/";
        checkDir(APP_SHARE_ROOT_PATH);
        // Built from APP_FILE_PATH, so chat files lie inside the per-user file folder.
        APP_FILE_CHAT_PATH =  APP_FILE_PATH + "/chat/";
        checkDir(APP_FILE_CHAT_PATH);

        DOC_NETDIC_FILE_PATH = path + "/" + packageName + "/"+usercode+"/netdic/";
        checkDir(DOC_NETDIC_FILE_PATH);
        DOC_H5_DOWN_FILE_PATH = path + "/" + packageName + "/"+usercode+"/h5/";
        checkDir(DOC_H5_DOWN_FILE_PATH);

    }

    /**
     * mkdirs also creates any missing parents, so the order of checkDir calls does not matter;
     * existing directories are left as they are.
     */
    private static void checkDir(String dirPath){
        File file = new File(dirPath);
        if (!file.exists()){
            file.mkdirs();
        }
    }

}
