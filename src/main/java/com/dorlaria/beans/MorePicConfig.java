/*
 * Holds photo selection and watermark settings with defaults.
 */
package com.dorlaria.beans;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;

/**
 * 照片配置
 * */
public class MorePicConfig {
    public int selectNums = 1;//选择照片个数

    public int isServerPath = 1;//选择照片路径

    public int isCompression = 800;//选择照片压缩

    public String watermarkColor = "ff0000";//水印字体颜色

    public String watermarkTime;//水印时间

    /**
     * The default title is read from the app-name string resource when the object is built, so
     * construction needs VPClient's application context to be ready.
     */
    public String watermarkTitle = VPClient.getInstance().getApplicationContext().getString(R.string.app_name);//水印标题

    public int watermarkLogo;//水印logo
}
