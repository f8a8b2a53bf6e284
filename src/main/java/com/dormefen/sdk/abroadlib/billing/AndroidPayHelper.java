/*
 * Drives one in-app purchase through IabHelper's asynchronous callbacks and reports the outcome to
 * an AndroidPayHandler. pay() either launches the purchase directly or, before setup, starts
 * setup. The chain then runs setup finished, then the inventory query, then either consumes an
 * owned item or launches the purchase, then purchase finished and consume finished. Product ID,
 * payload, order ID and the last purchase JSON and signature are fields shared across these
 * callbacks. Several failure paths dispose and null the helper, so callers check isAlready() and
 * call setUpAgain() before paying again, and must forward onActivityResult and onDestroy from the
 * Activity.
 */
package com.dormefen.sdk.abroadlib.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dormefen.sdk.abroadlib.billing.handler.AndroidPayHandler;
import com.dormefen.sdk.abroadlib.billing.util.IabBroadcastReceiver;
import com.dormefen.sdk.abroadlib.billing.util.IabHelper;
import com.dormefen.sdk.abroadlib.billing.util.IabResult;
import com.dormefen.sdk.abroadlib.billing.util.Inventory;
import com.dormefen.sdk.abroadlib.billing.util.Purchase;
import com.dormefen.sdk.abroadlib.entity.PurchaseData;
import com.dormefen.sdk.abroadlib.util.FileUtil;
import com.dormefen.sdk.abroadlib.util.LogUtils;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;
import com.dormefen.sdk.abroadlib.util.SharePrefUtil;

import java.io.IOException;

public class AndroidPayHelper implements IabHelper.OnIabSetupFinishedListener, IabBroadcastReceiver.IabBroadcastListener,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

    public static final String TAG = "dormefen";

    // (arbitrary) request code for the purchase flow
    public static final int RC_REQUEST = 1001;

    /**
     * Order ID supplied by the caller; onIabPurchaseFinished stores it with the receipt so the
     * saved purchase can be matched to its order.
     */
    private String mOrderID;
    /**
     * Builds an instance of AndroidPayHelper.
     */
    public static final class Builder {

        private Activity mActivity;
        private AndroidPayHandler mPayHandler;
        private IabHelper mIabHelper;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * Sets the pay handler.
         *
         * @param payHandler The AndroidPayHandler instance to be used to update the views,
         *                   etc, based on the result of pay.
         */
        public Builder setHandler(AndroidPayHandler payHandler) {
            // A null handler is ignored and leaves any earlier one in place; a handler must be set
            // before build, since pay() calls it without a null check.
            if (null != payHandler) {
                mPayHandler = payHandler;
            }
            return this;
        }

        /**
         * NOTE: the key here is insecure. Should be verified in your server
         *
         * @param publicKey
         * @return
         */
        public AndroidPayHelper build(String publicKey) {
            // Create the helper, passing it our context and the public key to verify signatures with
            mIabHelper = new IabHelper(mActivity, publicKey);

            // enable debug logging (for a production application, you should set this to false).
            mIabHelper.enableDebugLogging(true);

            // Each build creates a fresh IabHelper with debug logging on; setup does not start
            // here but on the first pay().
            return new AndroidPayHelper(mActivity, mPayHandler, mIabHelper);
        }
    }

    private Activity mActivity;
    private AndroidPayHandler mPayHandler;
    private IabBroadcastReceiver mBroadcastReceiver;
    private IabHelper mHelper;
    /**
     * True once setup has finished without failure; it decides whether pay() launches the purchase
     * at once or starts setup first, and failure paths clear it.
     */
    private boolean isSetUp = false;
    /**
     * Never changed in this class, so every message formatted with it carries 0.
     */
    private int errorCode = 0;

    /**
     * Product being bought, kept so the callbacks that arrive after setup and the inventory query
     * know which item to consume or purchase.
     */
    private String mProductID;
    private String mPayload;
    private String payFailed;
    private String payFailedOne;

    public AndroidPayHelper(Activity activity, AndroidPayHandler androidPayHandler, IabHelper iabHelper) {
        mActivity = activity;
        mHelper = iabHelper;
        mPayHandler = androidPayHandler;
        // pay_failed is later formatted with a message and a response code, and pay_failed_one
        // with a single code, so both resources must accept those arguments.
        payFailed = mActivity.getString(ResourceUtil.getStringId(mActivity, "pay_failed"));
        payFailedOne = mActivity.getString(ResourceUtil.getStringId(mActivity, "pay_failed_one"));
    }

    /**
     * False after any path that disposes and nulls the helper; the presenter uses it to decide
     * whether to rebuild with setUpAgain().
     */
    public boolean isAlready() {
        return mHelper != null;
    }

    /**
     * Replaces the helper with a fresh one; each failure path that nulls the helper also clears
     * isSetUp, so the next pay() starts setup on the new helper.
     */
    public void setUpAgain(String publicKey) {
        mHelper = new IabHelper(mActivity, publicKey);
        mHelper.enableDebugLogging(true);
    }

    public String getOrderID() {
        return mOrderID;
    }

    public void setOrderID(String orderID) {
        this.mOrderID = orderID;
    }

    /**
     * Ignored once the helper has been disposed; the presenter then passes the key to setUpAgain
     * instead.
     */
    public void setPublicKey(String publicKey) {
        if (mHelper != null) {
            mHelper.setPublicKey(publicKey);
        }
    }

    /**
     * @param productId
     * @param payload
     */
    public void pay(String productId, String payload, AndroidPayHandler.AndroidPayCallBack callBack) {
        // Stored first because, when setup is still needed, the purchase is launched later from
        // onQueryInventoryFinished using these fields.
        this.mProductID = productId;
        this.mPayload = payload;
        // The callback is attached to the handler on every call, so results go to whichever caller
        // paid last.
        mPayHandler.setPayListener(callBack);
        if (isSetUp) {
            try {
                LogUtils.e("AndroidPayHelper : isSetUp true launchPurchaseFlow");
                mHelper.launchPurchaseFlow(mActivity, mProductID, RC_REQUEST, this, mPayload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // A refused launch means another async operation is running; the helper is dropped
                // so the next attempt starts from a fresh setup.
                isSetUp = false;
                if (mHelper != null) {
                    mHelper.disposeWhenFinished();
                    mHelper = null;
                }
                LogUtils.e(e.getMessage());
                LogUtils.e("AndroidPayHelper IabHelper.IabAsyncInProgressException e");
                String errorMsg = String.format(payFailedOne, errorCode);
                mPayHandler.payFailed(errorMsg);
            }
        } else {
            // Without setup, the purchase starts only after onIabSetupFinished and then
            // onQueryInventoryFinished have run.
            LogUtils.e("AndroidPayHelper : init startSetup");
            // Start setup. This is asynchronous and the specified listener will be called once setup completes.
            mHelper.startSetup(this);
        }
    }

    /**
     * Must be forwarded from the Activity so the purchase flow launched with RC_REQUEST can
     * complete; results that arrive after the helper was disposed are dropped.
     */
    public void onActivityResult(int requestCode, int response, Intent data) {

        if (mHelper != null) {
            LogUtils.e("AndroidPayHelper : onActivityResult" + response);
            mHelper.handleActivityResult(requestCode, response, data);
        }
    }

    /**
     * You must call this method from your Activity's {@link Activity#onDestroy()} method. This
     * ensures the resources opened by AndroidPayHelper are cleaned up.
     */
    public void onDestroy() {

        // The receiver exists only if setup has finished at least once, since onIabSetupFinished
        // is where it is registered.
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }

        // dispose helper.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * Callback method triggered when setup of AndroidPayHelper finishes.
     *
     * @param result
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
        // The receiver is registered before the result is checked, so registration also happens on
        // a failed setup; onDestroy unregisters it.
        isSetUp = true;

        // Dynamically register for broadcast messages about updated purchases.
        mBroadcastReceiver = new IabBroadcastReceiver(this);
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

        if (result.isFailure()) {
            isSetUp = false;
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
            if (result.getMessage() != null) {
                LogUtils.e("AndroidPayHelper onIabSetupFinished. result.isFailure  " + result.getMessage() + " response : " + result.getResponse());
            }
            LogUtils.e("AndroidPayHelper onIabSetupFinished. result.isFailure");
            // The result message and its numeric response fill the two placeholders of pay_failed.
            String errorMsg = String.format(payFailed, result.getMessage(), result.getResponse());
            mPayHandler.payFailed(errorMsg);
            return;
        }
        // Setup succeeded, query the inventory of owned items.
        try {
            LogUtils.e("AndroidPayHelper onIabSetupFinished queryInventoryAsync");
            // On success the flow continues in onQueryInventoryFinished, which chooses between
            // consuming an owned item and buying.
            mHelper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Here nothing is reported to the handler; the pay attempt ends after logging.
            isSetUp = false;
            LogUtils.e("AndroidPayHelper IabHelper.IabAsyncInProgressException isSetUp false");
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Callback method triggered when receives a broadcast intent
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // A purchases-updated broadcast re-runs the inventory query, so
            // onQueryInventoryFinished again consumes or launches a purchase for the current
            // mProductID.
            mHelper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            isSetUp = false;
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Callback method triggered when query finishes.
     *
     * @param result
     * @param inventory
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            // A query failure leaves the helper and isSetUp unchanged, so a later pay() launches
            // the purchase directly.
            LogUtils.e("AndroidPayHelper onQueryInventoryFinished. result.isFailure");
            String errorMsg = String.format(payFailedOne, errorCode);
            mPayHandler.payFailed(errorMsg);
            return;
        }
        try {
            // An owned purchase of the product is consumed instead of bought again; its JSON and
            // signature are saved first so onConsumeFinished can still report it if consumption
            // fails.
            Purchase purchase = inventory.getPurchase(mProductID);
            if (purchase != null) {
                LogUtils.e("AndroidPayHelper onQueryInventoryFinished Consuming it");
                Log.d(TAG, " .");
                purchaseData = purchase.getOriginalJson();
                dataSignature = purchase.getSignature();
                mHelper.consumeAsync(purchase, this);
            } else {
                LogUtils.e("AndroidPayHelper onQueryInventoryFinished launchPurchaseFlow it");
                // No owned copy exists, so the purchase UI is launched; its result returns through
                // onActivityResult to onIabPurchaseFinished.
                mHelper.launchPurchaseFlow(mActivity, mProductID, RC_REQUEST, this, mPayload);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            isSetUp = false;
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
            LogUtils.e(e.getMessage());
            LogUtils.e("AndroidPayHelper onQueryInventoryFinished. IabHelper.IabAsyncInProgressException e");
            String errorMsg = String.format(payFailedOne, errorCode);
            mPayHandler.payFailed(errorMsg);
        }
        LogUtils.e("AndroidPayHelper Initial inventory query finished; enabling main UI");
    }

    // Called when consumption is complete
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // if we were disposed of in the meantime, quit.
        if (mHelper == null) return;

        // On success the purchase's own JSON and signature are reported and also kept in the
        // shared fields.
        if (result.isSuccess()) {
            // successfully consumed, report the purchase
            LogUtils.e("AndroidPayHelper onConsumeFinished result.isSuccess");
            purchaseData = purchase.getOriginalJson();
            dataSignature = purchase.getSignature();
            mPayHandler.paySuccess(purchaseData, dataSignature);
        } else {
            LogUtils.e("AndroidPayHelper onConsumeFinished mPayHandler.payFailed orjson " + purchase.getOriginalJson() + " sign " + purchase.getSignature());
            // When consumption fails but purchase data was captured earlier, the purchase is still
            // reported as successful; on the fresh-purchase path these fields are not set before
            // consumeAsync, so they hold values from an earlier query or consume, or null.
            if (purchaseData != null) {
                LogUtils.e("AndroidPayHelper onConsumeFinished else paytoServer");
                mPayHandler.paySuccess(purchaseData, dataSignature);
            } else {
                LogUtils.e("AndroidPayHelper onConsumeFinished else  failed");
                // Formatted with the consume result's response code, not errorCode.
                String errorMsg = String.format(payFailedOne, result.getResponse());
                mPayHandler.payFailed(errorMsg);
            }
        }
    }

    /**
     * Last known purchase JSON and signature, shared by the inventory-query path and
     * onConsumeFinished; nothing clears them, so they persist across pay() calls on this object.
     */
    String purchaseData = null;
    String dataSignature = null;

    // Callback for when a purchase is finished
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // if we were disposed of in the meantime, quit.
        if (mHelper == null) {
            return;
        }
        // For every non-null purchase the receipt is saved before any result check, serialized
        // with the order ID under order_info_receipt; a serialization error is only printed.
        if (purchase != null) {
            try {
                PurchaseData purcdata = new PurchaseData();
                purcdata.mOriginalJson = purchase.getOriginalJson();
                purcdata.mSignature = purchase.getSignature();
                purcdata.mOrderID = getOrderID();
                String order = FileUtil.serialize(purcdata);
                LogUtils.e("setPayInfo " + order);
                SharePrefUtil.saveString(mActivity, "order_info_receipt", order);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Cancel is checked before the generic failure test, so a user cancel reaches payCancel
        // rather than payFailed and leaves the helper alive.
        if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
            LogUtils.e("AndroidPayHelper  onIabPurchaseFinished IABHELPER_USER_CANCELLED");
            mPayHandler.payCancel();
            return;
        }

        // A verification failure clears isSetUp but keeps the helper, so the next pay() calls
        // startSetup again on the same helper.
        if (result.getResponse() == IabHelper.IABHELPER_VERIFICATION_FAILED) {
            LogUtils.e("AndroidPayHelper onIabPurchaseFinished IABHELPER_VERIFICATION_FAILED");
            isSetUp = false;
            String errorMsg = String.format(payFailedOne, IabHelper.IABHELPER_VERIFICATION_FAILED);
            mPayHandler.payFailed(errorMsg);
            return;
        }

        // Any other failure disposes the helper, so the caller needs setUpAgain before the next
        // pay().
        if (result.isFailure()) {
            isSetUp = false;
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
            LogUtils.e("AndroidPayHelper onIabPurchaseFinished result.isFailure");
            String errorMsg = String.format(payFailedOne, result.getResponse());
            mPayHandler.payFailed(errorMsg);
            return;
        }

        LogUtils.e("AndroidPayHelper onIabPurchaseFinished Purchase successful.");
        // Only the product requested in this pay() is consumed; a purchase of another SKU is
        // neither consumed nor reported, and for a match onConsumeFinished delivers the outcome.
        if (purchase.getSku().equals(mProductID)) {
            // consume the purchased product
            try {
                mHelper.consumeAsync(purchase, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // A refused consume is only logged; no result reaches the handler.
                isSetUp = false;
                if (mHelper != null) {
                    mHelper.disposeWhenFinished();
                    mHelper = null;
                }
                LogUtils.e(e.getMessage());
                return;
            }
        }
    }
}
