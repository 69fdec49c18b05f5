/*
 * Server addresses read from the build configuration; the fields are public and not final, so they
 * can be changed at run time.
 */
package com.dorlaria.request;

import com.chinasie.vchatplus.project028.BuildConfig;

/**
 * 服务器地址，默认值来自构建配置
 */
public class UrlConstants {

    public static String MP_HOST = BuildConfig.MP_HOST;

    public static String MP_UPLOAD_URL = BuildConfig.MP_UPLOAD_URL;

    /** 蒲公英版本检查地址 */
    public static String PGY_CHECK_URL = BuildConfig.PGY_CHECK_URL;
}
