/*
 * Reads and writes single values in a private SharedPreferences file named after the app package,
 * through a lazily built shared instance. Every static getter returns its default value, and every
 * setter does nothing, while no instance with preferences can be built. That happens when VPClient
 * has no application context and getInstance(Context) has not succeeded.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlaria.app.VPClient;

/**
 * SharedPreferences配置存储工具类
 */
public class SharedPreferencesUtils {
    /**
     * Holds the file name last chosen by a constructor. getPrefsName falls back to it when there
     * is no application context.
     */
    public static String PREFS_NAME ="";//app包名
    /**
     * Package name of VPClient's application context, or the current PREFS_NAME when there is
     * none.
     */
    public static String getPrefsName(){
        Context appContext = VPClient.getInstance().getApplicationContext();
        return appContext != null ? appContext.getPackageName() : PREFS_NAME;
    }

    public String getPrefsName(Context context){
        return context.getApplicationContext().getPackageName();
    }
    /**
     * Shared instance used by every static accessor; getInstance replaces it while its preferences
     * are null.
     */
    private static SharedPreferencesUtils sharedPreferencesUtils;
    private SharedPreferences preferences;

    /**
     * The instance is created on first use, and again while it has no preferences; it is then
     * kept. This returns null whenever the held instance has no preferences, so callers must check
     * for null, as the static getters and setters below do.
     */
    public static SharedPreferencesUtils getInstance() {
            if (sharedPreferencesUtils == null || sharedPreferencesUtils.preferences == null) {
                sharedPreferencesUtils = new SharedPreferencesUtils();
            }
        return sharedPreferencesUtils.preferences==null?null:sharedPreferencesUtils;
    }

    /**
     * The context is used only when no instance with preferences exists yet. Otherwise it is
     * ignored and the existing instance is returned.
     */
    public static SharedPreferencesUtils getInstance(Context context) {
            if (sharedPreferencesUtils == null || sharedPreferencesUtils.preferences == null) {
                sharedPreferencesUtils = new SharedPreferencesUtils(context);
            }
            return sharedPreferencesUtils.preferences==null?null:sharedPreferencesUtils;
    }

    /**
     * PREFS_NAME is set before init so init opens the file under the package name. With no
     * application context, preferences stay null.
     */
    public SharedPreferencesUtils() {
        PREFS_NAME=getPrefsName();
        init();
    }

    /**
     * Builds preferences from the given context, so it works before VPClient has an application
     * context. The file name is the package name, as on the no-argument path. A null context
     * throws.
     */
    public SharedPreferencesUtils(Context context) {
        PREFS_NAME=getPrefsName(context);
        init(context);
    }

    private void init() {
        if (preferences == null && VPClient.getInstance().getApplicationContext()!=null) {
            preferences = VPClient.getInstance().getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
    private void init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        }
    }

    public static boolean getBoolean(String prefsKey, boolean defValue) {
        // Each static getter calls getInstance twice; once preferences exist, both calls return
        // the same instance. Example: with no context, getInt("k", 7) returns 7.
        return getInstance()!=null?getInstance().preferences.getBoolean(prefsKey, defValue):defValue;
    }

    public static int getInt(String prefsKey, int defValue) {
        return getInstance()!=null?getInstance().preferences.getInt(prefsKey, defValue):defValue;
    }

    public static String getString(String prefsKey, String defValue) {
        return getInstance()!=null?getInstance().preferences.getString(prefsKey, defValue):defValue;
    }

    public static long getLong(String prefsKey, long defValue) {
        return getInstance()!=null?getInstance().preferences.getLong(prefsKey, defValue):defValue;
    }

    public static float getFloat(String prefsKey, float defValue) {
        return getInstance()!=null?getInstance().preferences.getFloat(prefsKey, defValue):defValue;
    }

    public static void setLong(String prefsKey, long value) {
        if (getInstance()!=null) {
            SharedPreferences.Editor e = getInstance().preferences.edit();
            e.putLong(prefsKey, value);
            // commit() writes before returning, and its success result is ignored; every setter
            // and remove do the same.
            e.commit();
        }
    }

    public static void setBoolean(String prefsKey, boolean value) {
        if (getInstance()!=null) {
            SharedPreferences.Editor e = getInstance().preferences.edit();
            e.putBoolean(prefsKey, value);
            e.commit();
        }
    }

    public static void setString(String prefsKey, String value) {
        if (getInstance()!=null) {
            SharedPreferences.Editor e = getInstance().preferences.edit();
            e.putString(prefsKey, value);
            e.commit();
        }
    }

    public static void setInt(String prefsKey, int value) {
        if (getInstance()!=null) {
            SharedPreferences.Editor e = getInstance().preferences.edit();
            e.putInt(prefsKey, value);
            e.commit();
        }
    }

    public static void setFloat(String prefsKey, float value) {
        if (getInstance()!=null) {
            SharedPreferences.Editor e = getInstance().preferences.edit();
            e.putFloat(prefsKey, value);
            e.commit();
        }
    }

    /**
     * 删除数据
     */
    public static void remove(String prefsKey) {
        if (getInstance()!=null) {
            SharedPreferences.Editor e = getInstance().preferences.edit();
            e.remove(prefsKey);
            e.commit();
        }
    }
}
