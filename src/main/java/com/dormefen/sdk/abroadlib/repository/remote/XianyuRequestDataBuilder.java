/*
 * Wraps a shared request and an operation-specific request into one object whose parse output is
 * the JSON body that TaskRemoteRepository Base64-encodes and signs.
 */
package com.dormefen.sdk.abroadlib.repository.remote;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dormefen.sdk.abroadlib.repository.entity.request.XianyuBaseRequest;

public class XianyuRequestDataBuilder extends XianyuBaseRequest {
    /**
     * Serialized under the key common, next to contents, giving JSON of the form
     * {"common":{...},"contents":{...}}.
     */
    @SerializedName("common")
    private XianyuBaseRequest mCommonRequestData;

    @SerializedName("contents")
    private XianyuBaseRequest mContentsRequestData;

    public XianyuRequestDataBuilder(XianyuBaseRequest commonRequestData, XianyuBaseRequest contentsRequestData) {
        this.mCommonRequestData = commonRequestData;
        this.mContentsRequestData = contentsRequestData;
    }

    public XianyuBaseRequest getCommonRequestData() {
        return mCommonRequestData;
    }

    public void setCommonRequestData(XianyuBaseRequest commonRequestData) {
        this.mCommonRequestData = commonRequestData;
    }

    public XianyuBaseRequest getContentsRequestData() {
        return mContentsRequestData;
    }

    public void setContentsRequestData(XianyuBaseRequest contentsRequestData) {
        this.mContentsRequestData = contentsRequestData;
    }

    @Override
    public String parse() {
        // A new Gson serializes this object, including any fields inherited from
        // XianyuBaseRequest; with Gson's defaults a null common or contents is left out of the
        // output.
        return new Gson().toJson(this);
    }
}
