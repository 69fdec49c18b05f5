/*
 * Empty utility class with no members or behavior yet.
 */
package com.android.xiaoyu.util;

public class UserUtil {
}
