package com.dormefen.sdk.abroadlib.util;

import android.util.Log;

/**
 * Writes every SDK log line under one tag.
 */
public class LogUtils {

    private static final String TAG = "XianyuSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
