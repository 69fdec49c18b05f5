/*
 * Routes a numeric request code to the matching DswpFileUpload call through the if-else chain in
 * entry, which executor simply delegates to. The constants are the codes callers pass. Several
 * pairs share a value (1102, 1107, 1109), and because the chain stops at the first equal test, a
 * shared value always runs the earliest branch that tests it. The called methods' results are not
 * returned here. entry only reports whether the code was recognised, and a call that throws is
 * turned into a RequestErrorEvent posted on the default EventBus.
 */
package com.dorlaria.request;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件云请求
 *
 */
public class DswRequestEntryPoint implements IRequestExecutor {
    /** 保存文件夹*/
    public static final int REQ_DSWPFILEUPLOAD_SAVEWPFOLDER=1105;
    /** 根据用户权限查询相应的文件夹*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER=1102;
    /** 根据用户权限查询相应的文件夹*/
    public static final int REQ_DSWPFILEUPLOADREQUEST_QUERYPOWERBYUSER=1102;
    /** 查询个人被删除的文件*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYDELETELOGINFO=1111;
    /** 查询某个用户的文件权限*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER=1101;
    /** 查询个人文件上传历史记录*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYPERSONALUPLOADHISTORY=1108;
    /** 删除文件但不彻底删除,只是更新文件状态*/
    public static final int REQ_DSWPFILEUPLOAD_DELETEWPFILEFOLDER=1113;
    /** 查询云空间里用户的权限文件夹*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYSPACEFILEBYUSER=1106;
    /** 保存文件或文件夹对某个用户的权限,类似分享*/
    public static final int REQ_DSWPFILEUPLOAD_SAVEFILEPOWERBYUSER=1103;
    /** 上传文件到服务器*/
    public static final int REQ_DSWPFILEUPLOAD_UPLAODFILETOSERVER=1104;
    /** 查询单个文件信息actId,supId,fileName,filePath*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYSINGLEFILE=1107;
    /** 查询推送过来的文件信息*/
    public static final int REQ_DSWPFILEUPLOADREQUEST_QUERYSINGLEFILE=1107;
    /** 查询组织文件信息,每个用户需上传的文件列表，用于统计人员上传的文件情况，组织文件统计表*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYDEPTORGFILEINFO=1110;
    /** 审核文件*/
    public static final int REQ_DSWPFILEUPLOAD_EXAMINEFILEONGROUP=1112;
    /** 查询单聊或群聊聊天中的文件（图片，视频，文件，照片）*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE=1121;
    /** 根据用户id查询所在的组织及部门*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST=1141;
    /** 更改文件名*/
    public static final int REQ_DSWPFILEUPLOAD_UPDATEFILENAME=1221;
    /** 删除文件和文件夹*/
    public static final int REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER=1143;
    /** 统计未审核或未通过的文件*/
    public static final int REQ_DSWPFILEUPLOADREQUEST_QUERYPENDINGFILEBYUSER=1222;
    /** 查询各种类型下所符合的文件列表*/
    public static final int REQ_DSWPFILEUPLOADREQUEST_QUERYFILELISTBYFILENAME=1261;
    /** 根据文件查询用户权限(针对多人共享时)*/
    public static final int REQ_DSWPFILEUPLOADREQUEST_QUERYUSERPOWERBYFILE=1181;
    /** 查询多人共享文件*/
    public static final int REQ_DSWPFILEUPLOADREQUEST_QUERYMANYPEOPLEFILE=1109;
    /** 查询多人共享文件*/
    public static final int REQ_DSWPFILEUPLOAD_QUERYMANYPEOPLEFILE=1109;

/**
 * 会议
 */
    /** 删除文件*/
    public static final int REQ_MEETINGREQUEST_DELETEMEETINGFILEINFO=1061;
    /** 直播首页列表*/
    public static final int REQ_MUDULIVEREQUEST_GETMUDULIVES =1041;
    @Override
    public  boolean executor(int code, Object requestFlag, HashMap<String, Object> parameters) {
        // Instance form of the static entry, so the class can be used through the IRequestExecutor
        // interface; both give the same result for the same arguments.
        return entry(code, requestFlag, parameters);
    }

    /**
     * Returns true when the code matched a branch, even when that branch threw, and false only
     * when no branch matched. The meeting and live codes 1061 and 1041 have no branch here, so
     * they return false.
     */
    public static boolean entry(int code, Object requestFlag, HashMap<String, Object> parameters) {
        try {
            // Starts true so every matched branch falls through to the return unchanged; only the
            // final else clears it.
            boolean result = true;
            if (code ==  REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER) {
                DswpFileUpload.queryPowerByUser(code, parameters);
            } else if (code == REQ_DSWPFILEUPLOAD_SAVEWPFOLDER) {
                DswpFileUpload.saveWpFolder(code, parameters);
            } else if (code ==  REQ_DSWPFILEUPLOAD_QUERYDELETELOGINFO) {
                DswpFileUpload.queryDeleteLogInfo(code, parameters);
            } else if (code ==  REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER) {
                // Only this call and those for 1121, 1222 and 1181 receive requestFlag; every
                // other branch passes just code and parameters.
                DswpFileUpload.queryFileUserPower(requestFlag, code, parameters);
            } else if (code ==  REQ_DSWPFILEUPLOAD_QUERYPERSONALUPLOADHISTORY) {
                DswpFileUpload.queryPersonalUploadHistory(code, parameters);
            } else if (code ==  REQ_DSWPFILEUPLOAD_DELETEWPFILEFOLDER) {
                DswpFileUpload.deleteWpFileFolder(code, parameters);
            }else if (code ==  REQ_DSWPFILEUPLOAD_QUERYSPACEFILEBYUSER) {
                DswpFileUpload.querySpaceFileByUser(code, parameters);
            }else if (code ==  REQ_DSWPFILEUPLOAD_SAVEFILEPOWERBYUSER) {
                DswpFileUpload.saveFilePowerByUser(code, parameters);
            }else if (code ==  REQ_DSWPFILEUPLOAD_UPLAODFILETOSERVER) {
                DswpFileUpload.uplaodFileToServer(code, parameters);
            }else if (code ==  REQ_DSWPFILEUPLOAD_QUERYSINGLEFILE) {
                DswpFileUpload.querySingleFile(code, parameters);
            }else if (code ==  REQ_DSWPFILEUPLOAD_QUERYDEPTORGFILEINFO) {
                DswpFileUpload.queryDeptOrgFileInfo(code, parameters);
            }else if (code ==  REQ_DSWPFILEUPLOAD_EXAMINEFILEONGROUP) {
                DswpFileUpload.examineFileOnGroup(code, parameters);
            }else if (code ==  REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE) {
                DswpFileUpload.queryChatByFileType(requestFlag,code, parameters);
            }else if (code==REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST) {
                DswpFileUpload.queryUserDeptList(code, parameters);
            }else if (code==REQ_DSWPFILEUPLOAD_UPDATEFILENAME) {
                DswpFileUpload.updateFileName(code, parameters);
            }else if (code==REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER) {
                DswpFileUpload.deleteFileAndForlder(code, parameters);
            }else if (code==REQ_DSWPFILEUPLOADREQUEST_QUERYPENDINGFILEBYUSER) {
                DswpFileUpload.queryPendingFileByUser(requestFlag,code, parameters);
            }
            else if (code ==  REQ_DSWPFILEUPLOADREQUEST_QUERYPOWERBYUSER) {
                // 1102 is already matched by the first test of the chain, so a request sent with
                // this constant is served by that earlier branch, which calls the same method.
                DswpFileUpload.queryPowerByUser(code, parameters);
            }else if (code==REQ_DSWPFILEUPLOADREQUEST_QUERYFILELISTBYFILENAME) {
                DswpFileUpload.queryFileListByFileName(code, parameters);
            } else if (code== REQ_DSWPFILEUPLOADREQUEST_QUERYUSERPOWERBYFILE) {
                // Unlike its neighbours, this call takes code before requestFlag; keep that order
                // if the signature changes.
                DswpFileUpload.queryUserPowerByFile(code,requestFlag, parameters);
            } else if (code ==REQ_DSWPFILEUPLOADREQUEST_QUERYSINGLEFILE) {
                DswpFileUpload.querySingleFile(code, parameters);
            }else if (code ==REQ_DSWPFILEUPLOADREQUEST_QUERYMANYPEOPLEFILE) {
                // 1109 is tested only here, so both many-people constants reach this call.
                DswpFileUpload.queryManyPeopleFile(code, parameters);
            }
            else{
                // Reached only when code equals none of the codes tested above.
                result = false;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Only what and exception are set; parameters and requestFlag stay unset, unlike the
            // event built by RequestUtils.handleException4Request.
            RequestErrorEvent error = new RequestErrorEvent();
            error.what = code;
            error.exception = e;
            // Posting delivers the failure to subscribers keyed by the code, so the caller of
            // entry learns of it through the bus rather than through the return value.
            EventBus.getDefault().post(error);
        }
        // a dispatched request failed; it was still handled here
        return true;
    }

}
