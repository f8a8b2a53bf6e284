// Stand-in for the Google Play Store's in-app billing service, bound in-process by tests in place
// of the Play Store app. It keeps the owned purchases of this run and answers every purchase
// screen as "user cancelled" unless the test itself calls payNextPurchaseWith first.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {

    /** Action and package the billing service is bound with; the ComponentName tests register. */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    public static final String SERVICE_CLASS = "com.android.vending.billing.InAppBillingService";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * What the purchase screen hands back to the activity's onActivityResult.
     */
    public static final class PurchaseScreenResult {
        public final int resultCode;
        public final Intent data;

        PurchaseScreenResult(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private static final class OwnedPurchase {
        final String json;
        final String signature;
        final String token;

        OwnedPurchase(String json, String signature, String token) {
            this.json = json;
            this.signature = signature;
            this.token = token;
        }
    }

    private final Context mContext;
    /** Owned (not yet consumed) purchases by sku. */
    private final Map<String, OwnedPurchase> mOwned = new LinkedHashMap<>();
    private String mPendingPackage;
    private String mPendingSku;
    private String mPendingPayload;
    private PrivateKey mNextPaymentKey;

    public PlayStoreBillingStandIn(Context context) {
        mContext = context;
    }

    /**
     * Makes the next purchase screen complete the payment, signing the purchase with the key.
     */
    public synchronized void payNextPurchaseWith(PrivateKey key) {
        mNextPaymentKey = key;
    }

    /**
     * Records an owned, not yet consumed purchase of the sku for this app, signed with the key.
     */
    public synchronized void addOwnedPurchase(String sku, PrivateKey key) {
        record(mContext.getPackageName(), sku, "", key);
    }

    /**
     * Closes the open purchase screen. Unpaid (the default) it answers RESULT_CANCELED with
     * RESPONSE_CODE 1; after payNextPurchaseWith it answers RESULT_OK with the signed purchase,
     * which is then owned.
     */
    public synchronized PurchaseScreenResult finishPurchaseScreen() {
        if (mPendingSku == null) {
            throw new IllegalStateException("No purchase screen is open.");
        }
        String sku = mPendingSku;
        mPendingSku = null;
        Intent data = new Intent();
        if (mNextPaymentKey == null) {
            data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            return new PurchaseScreenResult(Activity.RESULT_CANCELED, data);
        }
        OwnedPurchase purchase = record(mPendingPackage, sku, mPendingPayload, mNextPaymentKey);
        mNextPaymentKey = null;
        data.putExtra("RESPONSE_CODE", RESULT_OK);
        data.putExtra("INAPP_PURCHASE_DATA", purchase.json);
        data.putExtra("INAPP_DATA_SIGNATURE", purchase.signature);
        return new PurchaseScreenResult(Activity.RESULT_OK, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        if (mOwned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return bundle;
        }
        mPendingPackage = packageName;
        mPendingSku = sku;
        mPendingPayload = developerPayload;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(mContext.getPackageName());
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * Answers all owned purchases in one page.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, OwnedPurchase> e : mOwned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue().json);
            signatures.add(e.getValue().signature);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<OwnedPurchase> it = mOwned.values().iterator(); it.hasNext(); ) {
            if (it.next().token.equals(purchaseToken)) {
                it.remove();
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private OwnedPurchase record(String packageName, String sku, String payload, PrivateKey key) {
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", token);
            String text = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(text.getBytes(StandardCharsets.UTF_8));
            OwnedPurchase purchase = new OwnedPurchase(text,
                    Base64.encodeToString(signer.sign(), Base64.NO_WRAP), token);
            mOwned.put(sku, purchase);
            return purchase;
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
