/*
 * Carries the common device, account and client fields sent with requests. Gson writes each field
 * under the JSON key in its SerializedName annotation, so mGameID goes out as "app_id". The
 * constructor sets all twelve values and each has a setter to replace it, but only the device
 * version and client time have getters.
 */
package com.dormefen.sdk.abroadlib.repository.entity.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable so instances can be passed around as serialized objects. It does not
 * override parse, so parse still returns null.
 */
public class XianyuCommonRequestData extends XianyuBaseRequest implements Serializable {

    @SerializedName("app_id")
    private String mGameID;

    @SerializedName("soft_device_id")
    private String mDeviceID;

    @SerializedName("hard_device_id")
    private String mImei;

    @SerializedName("member_id")
    private String mUid;

    /**
     * 本地校验标志
     */
    @SerializedName("sdk_token")
    private String mSdkToken;

    @SerializedName("language")
    private String mLanguage;

    @SerializedName("channel_id")
    private String mChannelID;

    @SerializedName("os_type")
    private String mOsType;

    @SerializedName("os_version")
    private String mOsVersion;

    @SerializedName("sdk_version")
    private String mSdkVersion;

    @SerializedName("device_version")
    private String mDeviceVer;

    /**
     * Client time is kept as a String, so its format is whatever the caller passes in.
     */
    @SerializedName("client_time")
    private String mTime;

    /**
     * Arguments map to fields in the order given. Since all twelve are Strings, swapping two still
     * compiles and sends the values under the wrong keys: passing the IMEI first would put it
     * under "app_id".
     */
    public XianyuCommonRequestData(String gameID, String deviceID, String imei, String uid,
                                   String sdkToken, String language, String
                                           channelID, String osType, String osVersion, String
                                           sdkVersion, String deviceVer, String time) {
        mGameID = gameID;
        mDeviceID = deviceID;
        mImei = imei;
        mUid = uid;
        mSdkToken = sdkToken;
        mLanguage = language;
        mChannelID = channelID;
        mOsType = osType;
        mOsVersion = osVersion;
        mSdkVersion = sdkVersion;
        mDeviceVer = deviceVer;
        mTime = time;
    }

    public void setGameID(String gameID) {
        mGameID = gameID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setSdkToken(String sdkToken) {
        mSdkToken = sdkToken;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setChannelID(String channelID) {
        mChannelID = channelID;
    }

    public void setOsType(String osType) {
        mOsType = osType;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public String getDeviceVer() {
        return mDeviceVer;
    }

    public void setDeviceVer(String deviceVer) {
        mDeviceVer = deviceVer;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    /**
     * Lists ten fields and leaves out the device version and client time. The sdk token value is
     * included as is.
     */
    @Override
    public String toString() {
        return "XianyuCommonRequestData{" +
                "mGameID='" + mGameID + '\'' +
                ", mDeviceID='" + mDeviceID + '\'' +
                ", mImei='" + mImei + '\'' +
                ", mUid='" + mUid + '\'' +
                ", mSdkToken='" + mSdkToken + '\'' +
                ", mLanguage='" + mLanguage + '\'' +
                ", mChannelID='" + mChannelID + '\'' +
                ", mOsType='" + mOsType + '\'' +
                ", mOsVersion='" + mOsVersion + '\'' +
                ", mSdkVersion='" + mSdkVersion + '\'' +
                '}';
    }
}
