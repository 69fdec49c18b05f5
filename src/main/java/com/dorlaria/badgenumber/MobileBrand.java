/*
 * Holds mobile brand names as string constants. Letter case differs between entries ("samsung",
 * "OPPO", "Letv"), so a case-sensitive equals only matches text written exactly the same way.
 */
package com.dorlaria.badgenumber;

/**
 * 品牌常量
 *
 */
public class MobileBrand {
    public static final String SAMSUNG = "samsung";
    public static final String HUAWEI = "Huawei";
    public static final String XIAOMI = "Xiaomi";
    public static final String MEIZU = "Meizu";
    public static final String OPPO = "OPPO";
    public static final String ZTE = "ZTE";
    public static final String SONY = "Sony";
    public static final String LG = "LG";
    public static final String YULONG = "YuLong";
    public static final String LENOVO = "LENOVO";
    public static final String HONOR = "HONOR";
    public static final String LETV = "Letv";
    public static final String VIVO = "vivo";
}
