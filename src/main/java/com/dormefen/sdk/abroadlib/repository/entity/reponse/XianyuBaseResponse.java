/*
 * Gson model of the response envelope shared by every request: status code, message, server
 * version, signature, and a data field holding Base64-encoded JSON. The subclasses add their own
 * fields to it. build decodes data and parses it into whatever type the caller names.
 */
package com.dormefen.sdk.abroadlib.repository.entity.reponse;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class XianyuBaseResponse {

    @SerializedName("code")
    private int mCode;

    @SerializedName("data")
    protected String mData;

    @SerializedName("msg")
    private String mMessage;

    @SerializedName("server_version")
    private String mServerVersion;

    @SerializedName("sign")
    private String mSign;

    public String getData() {
        return mData;
    }

    public void setData(String mData) {
        this.mData = mData;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getServerVersion() {
        return mServerVersion;
    }

    public void setServerVersion(String mServerVersion) {
        this.mServerVersion = mServerVersion;
    }

    public String getSign() {
        return mSign;
    }

    public void setSign(String mSign) {
        this.mSign = mSign;
    }

    /**
     * Expects mData to be present. It decodes with NO_WRAP, turns the bytes into text with the
     * platform default charset, and parses with a new Gson instance. Fields missing from the JSON
     * are left at their defaults.
     */
    public <T> T build(Class<T> tClass) {
        String dataJson = new String(Base64.decode(mData,Base64.NO_WRAP));
        return new Gson().fromJson(dataJson, tClass);
    }
}
