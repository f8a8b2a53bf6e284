package com.dormefen.sdk.abroadlib.util;

import android.os.Environment;

import java.io.File;

/**
 * External storage state and root path.
 */
public class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The external storage root, ending with a separator.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
