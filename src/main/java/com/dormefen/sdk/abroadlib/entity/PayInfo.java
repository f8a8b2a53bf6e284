/*
 * Serializable bean for one payment order. Each getter returns exactly what the matching setter
 * stored, with no checks, defaults or conversion.
 */
package com.dormefen.sdk.abroadlib.entity;

import java.io.Serializable;

public class PayInfo implements Serializable {
    private String mAppOrderID;
    private String mProductID;
    private String mPlayerID;
    private String mPlayerName;
    private String mServerID;
    /**
     * Amounts are kept as text, not numbers. Nothing here parses or validates them, so their
     * format is agreed between whoever sets them and whoever reads them.
     */
    private String mOrderMoney;
    private String mPayMoney;
    /**
     * Free-form extra text carried with the order, stored and returned unchanged.
     */
    private String mExtInfo;

    public String getAppOrderID() {
        return mAppOrderID;
    }

    /**
     * Setters accept null and empty strings as given, and a field never set reads back as null.
     */
    public void setAppOrderID(String appOrderID) {
        mAppOrderID = appOrderID;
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
}
