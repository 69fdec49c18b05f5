package com.dorlaria.appshop.plugin;

/**
 * Type checks of extra values handed to an Intent.
 */
public class DataTypeUtils {
    public static boolean isIntegerArray(Object value) {
        return value instanceof Integer[];
    }

    public static boolean isLongArray(Object value) {
        return value instanceof Long[];
    }

    public static boolean isDoubleArray(Object value) {
        return value instanceof Double[];
    }
}
