/*
 * Plain serializable carrier for an order ID, the raw purchase JSON and its signature.
 */
package com.dormefen.sdk.abroadlib.entity;

import java.io.Serializable;

/**
 * 用来传递购买商品的信息
 */
public class PurchaseData implements Serializable {
    public String mOrderID;
    public String mOriginalJson;
    public String mSignature;
}
