package com.dormefen.sdk.abroadlib.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dormefen.sdk.abroadlib.util.LogUtils;

/**
 * @desc
 * 闲娱Application基类
 */
public class BaseApplication extends Application {

    public static boolean isNeedGoogleAd = true;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false for an absent key, so a manifest without
            // XIANYU_GOOGLE_AD, or without any meta-data, turns the default true into false.
            isNeedGoogleAd = appInfo.metaData != null && appInfo.metaData.getBoolean("XIANYU_GOOGLE_AD");
            LogUtils.e("Google recommend：" + BaseApplication.isNeedGoogleAd);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
