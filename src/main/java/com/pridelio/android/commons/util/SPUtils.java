package com.pridelio.android.commons.util;

import android.content.Context;

import com.pridelio.android.panorama.common.SharedPreferencesUtils;

/**
 * Object storage in a named SharedPreferences file; SharedPreferencesUtils does the work.
 */
public class SPUtils {

    public static void saveObject(Context context, String filename, String key, Object obj) {
        SharedPreferencesUtils.saveObject(context, filename, key, obj);
    }

    public static Object readObject(Context context, String filename, String key) {
        return SharedPreferencesUtils.readObject(context, filename, key);
    }
}
