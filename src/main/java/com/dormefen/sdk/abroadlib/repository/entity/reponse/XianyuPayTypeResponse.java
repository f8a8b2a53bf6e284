/*
 * Gson model of a pay-type response, adding only the payment_type string to the shared envelope
 * fields.
 */
package com.dormefen.sdk.abroadlib.repository.entity.reponse;

import com.google.gson.annotations.SerializedName;

public final class XianyuPayTypeResponse extends XianyuBaseResponse {

    @SerializedName("payment_type")
    private String mPayType;

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String mPayType) {
        this.mPayType = mPayType;
    }
}
