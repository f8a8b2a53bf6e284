/*
 * Stores key-value strings through one shared instance and picks the storage by key. Device id,
 * uid and sdk token go to a private SharedPreferences file, and these three keys are recognised
 * case-insensitively. Every other key stays in an in-memory map that is lost when the process
 * ends. Saving the device id also reports it to the event SDK.
 */
package com.dormefen.sdk.abroadlib.repository.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormefen.sdk.abroadlib.base.BaseApplication;
import com.dormefen.sdk.abroadlib.event.XianyuEventSDK;

import java.util.HashMap;
import java.util.Map;

public class TaskLocalManager {

    private static final String SHARE_NAME="xianyu_overseas";

    private static TaskLocalManager sManager;

    /**
     * Holds every key other than the three kept in SharedPreferences.
     */
    private Map<String, String> mLocalMaps;

    private SharedPreferences mSharedPreferences;

    private TaskLocalManager() {
        mLocalMaps = new HashMap<>();
    }

    public static TaskLocalManager getInstance() {
        if (sManager == null) {
            synchronized (TaskLocalManager.class) {
                if (sManager == null) {
                    sManager = new TaskLocalManager();
                }
            }
        }
        return sManager;
    }

    /**
     * The key is written with the caller's casing, and get reads with whatever casing it is given.
     * SharedPreferences keys are case-sensitive, so put("DeviceID") followed by get("deviceID")
     * returns "".
     */
    public void put(Context context, String key, String value) {
        if ("deviceID".equalsIgnoreCase(key)) {
            mSharedPreferences = context.getSharedPreferences(SHARE_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putString(key, value);
            // apply writes asynchronously. A later get in the same process already sees the value,
            // but the disk write may still be pending.
            edit.apply();
            Map<String, Object> devices = new HashMap<>();
            devices.put(key,value);
            XianyuEventSDK.getIntance().submitCustomData(context,"xianyu_device_id",devices);
        } else if ("uid".equalsIgnoreCase(key) || "sdkToken".equalsIgnoreCase(key)) {
            mSharedPreferences = context.getSharedPreferences(SHARE_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putString(key, value);
            edit.apply();
        } else {
            mLocalMaps.put(key, value);
        }
    }

    /**
     * Returns "" when a key has no stored value in either storage.
     */
    public String get(Context context, String key) {

        if ("deviceID".equalsIgnoreCase(key)) {
            mSharedPreferences = context.getSharedPreferences(SHARE_NAME,Context.MODE_PRIVATE);
            return mSharedPreferences.getString(key, "");
        }

        if ("deviceID".equalsIgnoreCase(key)&& BaseApplication.isNeedGoogleAd) {
            mSharedPreferences = context.getSharedPreferences(SHARE_NAME,Context.MODE_PRIVATE);
            return mSharedPreferences.getString(key, "");
        }

        if ("uid".equalsIgnoreCase(key) || "sdkToken".equalsIgnoreCase(key)) {
            mSharedPreferences = context.getSharedPreferences(SHARE_NAME,Context.MODE_PRIVATE);
            return mSharedPreferences.getString(key, "");
        }

        if (mLocalMaps.containsKey(key)) {
            return mLocalMaps.get(key);
        }

        return "";
    }
}
