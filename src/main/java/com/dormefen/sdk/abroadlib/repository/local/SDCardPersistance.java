/*
 * Keeps a device id in a text file on the SD card through one shared instance. init must run first
 * to set the file path and create the file; after that, reads and writes go straight to that file.
 */
package com.dormefen.sdk.abroadlib.repository.local;

import android.content.Context;
import android.text.TextUtils;

import com.dormefen.sdk.abroadlib.util.FileUtil;
import com.dormefen.sdk.abroadlib.util.SDCardUtils;

public class SDCardPersistance {

    private static SDCardPersistance sPersistance;

    private static final String FILE_NAME = "xianyusdk_abroad_config.txt";

    private String path;

    private String deviceId = "";

    private Context mContext;

    public static SDCardPersistance getInstance() {
        if (sPersistance == null) {
            sPersistance = new SDCardPersistance();
        }
        return sPersistance;
    }

    private SDCardPersistance() {

    }

    /**
     * Joins the SD card path and the file name with no separator added here. Throws
     * UnsupportedOperationException if no card is present or the file cannot be created.
     */
    public void init(Context context) {
        mContext = context;
        if (!SDCardUtils.isSDCardEnable()) {
            throw new UnsupportedOperationException("Your device has no SDCard");
        }
        path = SDCardUtils.getSDCardPath() + FILE_NAME;
        if (!FileUtil.isExist(path)) {
            if (!FileUtil.createFile(path)) {
                throw new UnsupportedOperationException(" creating config file is failed");
            }
        }
    }

    /**
     * Stores one read in deviceId but returns a second read.
     */
    public String getDeviceId(){
        deviceId = FileUtil.readFile(path);
        return FileUtil.readFile(path);
    }

    public void saveDeviceId(String deviceId) {
        this.deviceId = deviceId;
        FileUtil.writeFile(deviceId,path);
    }

    public boolean isExist() {
        return !TextUtils.isEmpty(getDeviceId());
    }

}
