package com.dorlaria.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorlaria.view.IDocPowerView;

import java.util.HashMap;

/**
 * @描述:文件权限接口
 */

public interface IDocPowerPresenter {
    /**
     * 设置控件view
     * @param docPowerView
     * @param context
     */
    void attachView(IDocPowerView docPowerView, Context context);
    /**
     * 查询用户权限
     */
    void queryUserPowerByFile(String fileId, String powerType);

    /**
     * 查询成功的回调
     * @param data
     */
    void queryUserPowerByFileSuccess(HashMap<String, Object> data);

    /**
     * fragment的activityResult方法处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void dealActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 点击事件传值
     * @param view
     */
    void onClick(View view);
}
