/*
 * Gson model of a login or bind response. It adds the device id, member id, SDK token, app token
 * and the list of bound account types to the envelope fields. TaskRepository.taskResultSuccess
 * reads these values to save the identity, either locally or as separate keys, and to fill
 * UserInfo.
 */
package com.dormefen.sdk.abroadlib.repository.entity.reponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class XianyuUserResponse extends XianyuBaseResponse {

    @SerializedName("soft_device_id")
    private String mDeviceID;
    @SerializedName("member_id")
    private String mUid;
    @SerializedName("sdk_token")
    private String mSdkToken;
    /**
     * Only this token goes into UserInfo; the local store keeps it only in the user-record mode.
     */
    @SerializedName("app_token")
    private String mCpToken;
    /**
     * Null when bind_info is missing from the JSON, which is why taskResultSuccess checks both
     * null and empty before looping.
     */
    @SerializedName("bind_info")
    private List<String> mBindInfo;

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String mUid) {
        this.mUid = mUid;
    }

    public String getSdkToken() {
        return mSdkToken;
    }

    public void setSdkToken(String mSdkToken) {
        this.mSdkToken = mSdkToken;
    }

    public String getCpToken() {
        return mCpToken;
    }

    public void setCpToken(String mCpToken) {
        this.mCpToken = mCpToken;
    }

    public List<String> getBindInfo() {
        return mBindInfo;
    }

    public void setBindInfo(List<String> mBindInfo) {
        this.mBindInfo = mBindInfo;
    }

    /**
     * Lists only this class's fields, tokens included; the code, message and other envelope fields
     * are not part of the output.
     */
    @Override
    public String toString() {
        return "XianyuUserResponse{" +
                "mDeviceID='" + mDeviceID + '\'' +
                ", mUid='" + mUid + '\'' +
                ", mSdkToken='" + mSdkToken + '\'' +
                ", mCpToken='" + mCpToken + '\'' +
                ", mBindInfo=" + mBindInfo +
                '}';
    }
}
