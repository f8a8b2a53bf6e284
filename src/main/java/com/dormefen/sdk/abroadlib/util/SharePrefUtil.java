package com.dormefen.sdk.abroadlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

/**
 * Keeps the SDK's small values in one private SharedPreferences file.
 */
public class SharePrefUtil {

    private static final String SP_NAME = "xianyu_sdk_config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * An unset key gives SCREEN_ORIENTATION_UNSPECIFIED (-1), since the callers pass the value
     * straight to setRequestedOrientation.
     */
    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void saveString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * An unset key gives null.
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, null);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
