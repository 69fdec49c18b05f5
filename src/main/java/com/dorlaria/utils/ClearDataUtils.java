/*
 * Wipes a user's local data. When the id is the logged-in user, it first logs out, opens the login
 * screen if that action resolves, and blanks the saved password. For any id, it then deletes the
 * rows of every table in the file vp_<id>.db and removes the user's file folder. The tables
 * themselves stay, emptied.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.ActionConstans;

/**
 * 清除数据
 */

public class ClearDataUtils {

    /**
     * 清除数据
     * @param context
     * @param userId
     */
    public static void clearData (Context context,long userId) {
        // For other user ids the current session is left alone, and only that user's database and
        // files are cleared.
        if (VPClient.getUserId() == userId) {
            //退出登录
            VPClient.getInstance().getLoginManager().logout();
            //跳转到登录页面
            if (CtxUtils.isIntentExisting(context, ActionConstans.ACTION_LOGIN_USER)) {
                Intent intent = new Intent();
                intent.setAction(ActionConstans.ACTION_LOGIN_USER);
                // NEW_TASK lets startActivity run from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Toast.makeText(context, R.string.clear_data_success, Toast.LENGTH_SHORT).show();
            }
            //删除用户密码
            SharedPreferencesUtils.setString("userPwd", "");
        }
        Log.e("cxy", "clear_data");
        // For userId 42 this opens vp_42.db; openOrCreateDatabase creates an empty file if none
        // exists, and the table loop then finds nothing.
        String databases = "vp_" + userId + ".db";
        //打开用户数据库
        SQLiteDatabase sqliteDatabase = context.openOrCreateDatabase(databases, Context.MODE_PRIVATE, null);
        //清空所有表
        Cursor c = sqliteDatabase.rawQuery("select name from sqlite_master where type='table' order by name", null);
        while(c.moveToNext()){
            String tableName = c.getString(0);
            // "delete from" removes rows but keeps each table's schema, so the database can be
            // reused without being recreated.
            sqliteDatabase.execSQL("delete from " + tableName);
            Log.e("cxy", "delete from " + tableName);
        }
        c.close();
        sqliteDatabase.close();
        //清除文件
        FilePathConstants.deleteUserPath(context,"" + userId);
    }
}
