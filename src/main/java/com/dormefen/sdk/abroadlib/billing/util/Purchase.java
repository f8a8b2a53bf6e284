/*
 * Parses the sku and purchase token from Google Play's purchase JSON and keeps that JSON and the
 * signature unchanged.
 */
package com.dormefen.sdk.abroadlib.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play reports it: the purchase JSON and its signature.
 */
public class Purchase {

    private String mItemType;
    private String mSku;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Throws JSONException if the text is not a JSON object.
        JSONObject o = new JSONObject(mOriginalJson);
        // optString returns "" for a missing key, so the sku and token are empty rather than null.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getSku() { return mSku; }

    public String getToken() { return mToken; }

    public String getOriginalJson() { return mOriginalJson; }

    public String getSignature() { return mSignature; }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + "):" + mOriginalJson;
    }
}
