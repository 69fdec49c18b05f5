/*
 * Helpers that guard collections and read server response maps. A response counts as successful
 * only when its map is non-empty and its "errCode" value, as text, equals "S" exactly. The
 * checkRspIsSuccessAndHandleFail overloads build on this: on failure, a non-empty server "errMsg"
 * is toasted first, and only when there is none is the caller's alert text toasted or logged. The
 * int overloads resolve a string resource, and the shorter overloads set toastIfAlert to true.
 * Also holds a numeric-string test and a check for whether the WeChat package is installed.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.HashMap;
import java.util.List;

public class CheckUtils {
    public static final String TAG = "CheckUtils";
    public static boolean checkIfHashMapValid(HashMap map) {
        if (map != null && map.size() > 0) {
            return true;
        }

        return false;
    }

    public static boolean checkIfListValid(List<?> list) {
        if (list != null && list.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * The list must not be null, or list.size() throws; the position range is 0 to size-1.
     */
    public static boolean checkIfPositionValidForList(int position, List<?> list) {
        if ((position >= 0) && (position < list.size())) {
            return true;
        }

        return false;
    }


    /**
     * 判断请求返回码是否为成功并处理相关错误提示信息
     * @param context
     * @param map 请求数据
     * @param alertStringResourceId 错误时弹出的提示信息
     * @param toastIfAlert 是否弹出前台信息
     * @return 是否成功
     */
    public static boolean checkRspIsSuccessAndHandleFail(Context context,HashMap<String, Object> map, int alertStringResourceId, boolean toastIfAlert){
        // The resource is resolved even when the response turns out to be successful.
        String alertStr = context.getString(alertStringResourceId);
        return checkRspIsSuccessAndHandleFail(context, map, alertStr, toastIfAlert);
    }

    /**
     * 判断请求返回码是否为成功并处理相关错误提示信息并赖用前端弹出错误提示信息
     * @param context
     * @param map 请求数据
     * @param alertStringResourceId 错误时弹出的提示信息
     * @return 是否成功
     */
    public static boolean checkRspIsSuccessAndHandleFail(Context context, HashMap<String, Object> map, int alertStringResourceId){
        return checkRspIsSuccessAndHandleFail(context, map, alertStringResourceId, true);
    }

    /**
     * Example: map {errCode:"E", errMsg:"busy"} toasts "busy" and returns false. Map {errCode:"E"}
     * with toastIfAlert false logs alertStr and returns false. Map {errCode:"S"} returns true and
     * shows nothing.
     */
    public static boolean checkRspIsSuccessAndHandleFail(Context context,HashMap<String, Object> map, String alertStr, boolean toastIfAlert){
        boolean isSuccess = false;
        if (!checkResponseIsSuccess(map)) {
            if (!handleFailMsg(context, map)) {
                if (!toastIfAlert) {
                    Log.i(TAG, "error -> " + alertStr);
                } else {
                    Toast.makeText(context, alertStr, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Reached only after handleFailMsg has reported a server message.
                if (!checkIfHashMapValid(map)) {
                    if (!toastIfAlert) {
                        Log.i(TAG, "error -> " + alertStr + " - empty params");
                    } else {
                        Toast.makeText(context, alertStr + " - empty params", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    public static boolean checkRspIsSuccessAndHandleFail(Context context, HashMap<String, Object> map, String alertStr){
        return checkRspIsSuccessAndHandleFail(context, map, alertStr, true);
    }

    /**
     * Example: "12" and "-7" give true; "1.5", "", null and a value past the long range give
     * false, because parseLong throws and the exception is swallowed.
     */
    public static boolean isLong (String str){
        boolean isLong = false;
        try{
            Long.parseLong(str);
            // 字符串为 long 类型
            isLong = true;
        }catch(Exception e){
            // 字符串不是 long 类型
        }
        return isLong;
    }

    public static boolean checkResponseIsSuccess(HashMap<String, Object> params) {
        if(!CheckUtils.checkIfHashMapValid(params)){
            return false;
        }
        Object errCodeObj = params.get("errCode");
        if (errCodeObj != null) {
            String errCodeStr = errCodeObj.toString();
            // Case-sensitive, unlike the equalsIgnoreCase check in CheckInUtil, so "s" counts as
            // failure here.
            return "S".equals(errCodeStr);
        }
        return false;
    }

    public static boolean handleFailMsg(Context context, HashMap<String, Object> params) {
        boolean needOverrideMsg = false;
        if (params == null) {
            return needOverrideMsg;
        }
        Object errMsg = params.get("errMsg");
        // TextUtils.isEmpty tests only length, so a message made of spaces is still toasted.
        if (errMsg != null && !TextUtils.isEmpty(errMsg.toString())) {
            Toast.makeText(context, errMsg.toString(), Toast.LENGTH_SHORT).show();
            needOverrideMsg = true;
        }
        return needOverrideMsg;
    }
    /**
     * 判断是否安装微信
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for an exact name match; flags 0 asks for no extra package
        // details.
        final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
