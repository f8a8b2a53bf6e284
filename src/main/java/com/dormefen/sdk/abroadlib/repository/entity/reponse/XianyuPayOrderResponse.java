/*
 * Gson model of an order-creation response. It adds the SDK order id, the pay type, a public key
 * and a nested pay_info object to the envelope fields. Each field is matched to its JSON key by
 * @SerializedName, so a Java field can be renamed freely, but changing an annotation stops that
 * key from being read.
 */
package com.dormefen.sdk.abroadlib.repository.entity.reponse;

import com.google.gson.annotations.SerializedName;

public final class XianyuPayOrderResponse extends XianyuBaseResponse {

    @SerializedName("xy_order_id")
    private String mOrderID;

    @SerializedName("pay_type")
    private String mPayType;

    /**
     * Kept as the raw string from the response, with no parsing here.
     */
    @SerializedName("google_publickey")
    private String mPublicKey;

    /**
     * Null when pay_info is absent from the JSON, so callers must check before reading the product
     * id or URL.
     */
    @SerializedName("pay_info")
    private PayOrderEntity mOrderEntity;

    public String getOrderID() {
        return mOrderID;
    }

    public void setOrderID(String mOrderID) {
        this.mOrderID = mOrderID;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String mPayType) {
        this.mPayType = mPayType;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public void setPublicKey(String mPublicKey) {
        this.mPublicKey = mPublicKey;
    }

    public PayOrderEntity getOrderEntity() {
        return mOrderEntity;
    }

    public void setOrderEntity(PayOrderEntity mOrderEntity) {
        this.mOrderEntity = mOrderEntity;
    }

    /**
     * Static, so Gson can create it without an enclosing instance. It holds the product id and the
     * URL for the order.
     */
    public static class PayOrderEntity {

        @SerializedName("product_id")
        private String mProductID;

        @SerializedName("order_url")
        private String mOrderUrl;

        public String getProductID() {
            return mProductID;
        }

        public void setProductID(String mProductID) {
            this.mProductID = mProductID;
        }

        public String getOrderUrl() {
            return mOrderUrl;
        }

        public void setOrderUrl(String mOrderUrl) {
            this.mOrderUrl = mOrderUrl;
        }
    }
}
