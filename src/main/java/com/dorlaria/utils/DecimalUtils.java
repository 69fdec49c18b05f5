/*
 * Formats an amount as a fixed two-decimal string.
 */
package com.dorlaria.utils;

import java.math.BigDecimal;

/**
 * 金额格式化
 */
public class DecimalUtils {

    /**
     * 保留两位小数，四舍五入，如 12.5 -> "12.50"
     */
    public static String parsePrice(double price) {
        // Going through String.valueOf gives the decimal shown: 1.005 rounds to "1.01". NaN or
        // infinity throws NumberFormatException.
        return new BigDecimal(String.valueOf(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
