/*
 * Static string helpers for blank checks, mobile and email format checks, and human-readable file
 * sizes.
 */
package com.dorlaria.utils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * Matches exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more digits. A
     * second digit of 2 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isNullOrEmpty(CharSequence str) {
        // trim removes only characters at or below space, so a full-width space still counts as
        // content.
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * 是否手机号（11 位，1 开头）
     */
    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /**
     * 文件大小格式化，如 1.5MB
     */
    public static String formatFileSize(long size) {
        // Always shows two decimals in the default locale's format. For example, 1536 becomes
        // "1.50KB".
        DecimalFormat df = new DecimalFormat("#0.00");
        // Byte counts below 1024 are printed as whole numbers with no decimals, including negative
        // sizes such as "-5B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
