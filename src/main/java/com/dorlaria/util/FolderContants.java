/*
 * Shared constants for the net-disk screens: folder scopes, item kinds, upload review states,
 * permission codes and request flags. Item kinds are compared with bean fields held as strings, so
 * callers append "" to turn them into "1", "2" and so on.
 */
package com.dorlaria.util;

/**
 * 共享文件常量
 */
public class FolderContants {

	public static String TAG_NETDIC_ORG_FRAGMENT_FULL_NAME = "com.dorlaria.view.ui.NetdicTagOrgFragment";
	public static final int UPLOAD_FILE_CODE = 1002;
	
	public static final String DEPART_LEAVE_FILE_ID = "-999";
	
	public static String REQUESTFLAG_MYSELF = "myself"; 
	public static String REQUESTFLAG_DEP = "dep";
	public static String REQUESTFLAG_AGENCY = "agency";

	public static final String FOLDER_DOWN_SOURCE_CODE = "DOC_NETDIC_FILE";

	/**
	 * Matched against the folderType argument of NetdicDialogUtil.showBottomPopWindow to decide
	 * which actions the bottom menu shows.
	 */
	public static final int FOLDER_TYPE_MYSELF = 1;
	public static final int FOLDER_TYPE_DEP = 2;
	public static final int FOLDER_TYPE_AGENCY = 3;
	public static final int FOLDER_NONE_RENTFOLDER =-1;
	/**
	 * Compared with DocNetdicBean.fType as the strings "1" and "2"; any other fType is neither
	 * folder nor file to the menu logic.
	 */
	public static final int FILE_TYPE_NETDIC_FOLDER = 1;//文件夹
	public static final int FILE_TYPE_NETDIC_FILE = 2;  //文件
	//上传文件状态（0:正常 1:审核中 2:取消保留 3:审核不通过）
	public static final int FILE_TASK_STATE_UPLOAD_NORMAL = 0;//审核通过
	public static final int FILE_TASK_STATE_UPLOAD_KEEP_AUDIT_ING = 1;
	public static final int FILE_TASK_STATE_UPLOAD_NOT_PASS = 3;//审核不通过
	public static final int FILE_TASK_STATE_UPLOAD_KEEP_DELETE = 2;//取消保留文档

	public static String REQUESTFLAG_FILEPOWER_CHAT = "chat";
	public static String REQUESTFLAG_FILEPOWER_ACTIVITY= "activity";
	public static String REQUESTFLAG_FILEPOWER_ACTIVITY_AGENCY= "agency";

	// 权限修改
	public static final String FILE_POWER_CODE_READ = "1";
	public static final String FILE_POWER_CODE_DOWN = "2";

	public static final String FILE_EXSTATUS_PASS = "1";  //审核通过
	public static final String FILE_EXSTATUS_NOT_PASS = "2";  //审核不通过

	public static final String FILE_POWER_TYPE_READ = "1";
	public static final String FILE_POWER_TYPE_DOWN_LOAD = "2";

}
