/*
 * Holds payment request fields for two uses. One creates an order from product, player, server and
 * amount data. The other reports a payment result with an order id, status, receipt and signature.
 * Each use has its own constructor, which leaves the other group's fields null, and Gson writes
 * each field under its SerializedName key.
 */
package com.dormefen.sdk.abroadlib.repository.entity.request;

import com.google.gson.annotations.SerializedName;

public class XianyuPayRequestData extends XianyuBaseRequest {

    @SerializedName("app_order_id")
    private String mAppOrderID;

    @SerializedName("xy_product_id")
    private String mProductID;

    @SerializedName("player_id")
    private String mPlayerID;

    @SerializedName("player_name")
    private String mPlayerName;

    @SerializedName("server_id")
    private String mServerID;

    /**
     * Amounts are carried as Strings, so the caller chooses their format and nothing here checks
     * them as numbers.
     */
    @SerializedName("order_fee")
    private String mOrderMoney;

    @SerializedName("pay_fee")
    private String mPayMoney;

    @SerializedName("ext_info")
    private String mExtInfo;

    /**
     * Defaults to "google". The no-argument and four-argument constructors keep this value, while
     * the nine-argument constructor overwrites it, even with null.
     */
    @SerializedName("pay_type")
    private String mPayType="google";

    @SerializedName("xy_order_id")
    private String mXyOrderID;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("receipt")
    private String mReceipt;

    /**
     * Serialized under the key "signature" inside this object, which is a separate slot from the
     * "sign" form field that LoginService posts next to "data".
     */
    @SerializedName("signature")
    private String mSignature;

    /**
     * Leaves every field null except the pay type, so fields are filled through setters.
     */
    public XianyuPayRequestData() {
    }


    /**
     * Result-report form: it fills only the order id, status, receipt and signature.
     */
    public XianyuPayRequestData(String mXyOrderID, String mStatus, String mReceipt, String mSignature) {
        this.mXyOrderID = mXyOrderID;
        this.mStatus = mStatus;
        this.mReceipt = mReceipt;
        this.mSignature = mSignature;
    }

    /**
     * Order-creation form. The arguments must follow the field order, for example order fee before
     * pay fee. All nine are Strings, so a swap is not caught.
     */
    public XianyuPayRequestData(String mAppOrderID,String mProductID, String mPlayerID,String mPlayerName, String mServerID, String mOrderMoney,String mPayMoney, String mExtInfo, String mPayType) {
        this.mAppOrderID = mAppOrderID;
        this.mProductID = mProductID;
        this.mPlayerID = mPlayerID;
        this.mPlayerName = mPlayerName;
        this.mServerID = mServerID;
        this.mOrderMoney = mOrderMoney;
        this.mPayMoney = mPayMoney;
        this.mExtInfo = mExtInfo;
        this.mPayType = mPayType;
    }

    public String getAppOrderID() {
        return mAppOrderID;
    }

    public void setAppOrderID(String mAppOrderID) {
        this.mAppOrderID = mAppOrderID;
    }

    public String getProductID() {
        return mProductID;
    }

    public void setProductID(String mProductID) {
        this.mProductID = mProductID;
    }

    public String getPlayerID() {
        return mPlayerID;
    }

    public void setPlayerID(String mPlayerID) {
        this.mPlayerID = mPlayerID;
    }

    public String getPlayerName() {
        return mPlayerName;
    }

    public void setPlayerName(String mPlayerName) {
        this.mPlayerName = mPlayerName;
    }

    public String getServerID() {
        return mServerID;
    }

    public void setServerID(String mServerID) {
        this.mServerID = mServerID;
    }

    public String getOrderMoney() {
        return mOrderMoney;
    }

    public void setOrderMoney(String mOrderMoney) {
        this.mOrderMoney = mOrderMoney;
    }

    public String getPayMoney() {
        return mPayMoney;
    }

    public void setPayMoney(String mPayMoney) {
        this.mPayMoney = mPayMoney;
    }

    public String getExtInfo() {
        return mExtInfo;
    }

    public void setExtInfo(String mExtInfo) {
        this.mExtInfo = mExtInfo;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String mPayType) {
        this.mPayType = mPayType;
    }

    public String getXyOrderID() {
        return mXyOrderID;
    }

    public void setXyOrderID(String mXyOrderID) {
        this.mXyOrderID = mXyOrderID;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getReceipt() {
        return mReceipt;
    }

    public void setReceipt(String mReceipt) {
        this.mReceipt = mReceipt;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String mSignature) {
        this.mSignature = mSignature;
    }
}
