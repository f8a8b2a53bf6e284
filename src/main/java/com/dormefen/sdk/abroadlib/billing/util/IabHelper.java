/*
 * Wraps the Play billing service so that startSetup must succeed before any other operation; until
 * then checkReady throws IllegalStateException. Setup binds the service, and onServiceConnected
 * checks support on a worker thread, then hands the result to finishSetup through endAsync.
 * Inventory query and consume follow the same path: a blocking service call on a thread, then
 * endAsync on the main looper. A purchase instead starts the store's screen and ends in
 * handleActivityResult, which checks the signature with Security. mAsyncOperation,
 * mPurchaseListener and the dispose flags are the state these paths share.
 */
package com.dormefen.sdk.abroadlib.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.dormefen.sdk.abroadlib.util.LogUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Google Play billing service (API version 3, in-app items). Setup, inventory query
 * and consume call the service on a background thread and answer their listeners on the main
 * looper. Only one async operation runs at a time; a purchase flow counts as one until
 * handleActivityResult receives its result. All public methods are called on the main thread.
 */
public class IabHelper {

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Reported by startSetup when no service answers the bind intent.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Helper error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Like -1001, these mark failures the helper detects itself; IabResult.isSuccess treats every
     * code but 0 as failure.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    // Keys of the bundles and intents the billing service returns
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Holds the PendingIntent that launchPurchaseFlow starts as the purchase screen.
     */
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * queryPurchases asks for the next page with this token until it comes back empty.
     */
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Passed as the API version in every service call.
     */
    private static final int API_VERSION = 3;

    /**
     * Thrown when an async operation is requested while another one is running.
     */
    public static class IabAsyncInProgressException extends Exception {
        /**
         * startAsync throws this with the names of both the new and the running operation.
         */
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private Context mContext;
    /**
     * Every listener is answered through this handler, so callbacks run on the main thread even
     * when the service call ran on a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * queryInventoryAsync reads the key when it is called, so a later setPublicKey does not affect
     * a query already running.
     */
    private String mSignatureBase64;
    private boolean mDebugLog = false;

    /**
     * Null until the service connects; cleared again on disconnect and on dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Blocks a second bind; a repeated startSetup only swaps the listener.
     */
    private boolean mSetupStarted = false;
    /**
     * True only after a successful setup; checkReady depends on it.
     */
    private boolean mSetupDone = false;
    /**
     * Result of the finished setup, given again to a later startSetup call.
     */
    private IabResult mSetupResult;
    /**
     * Only the most recent listener is kept; each startSetup call replaces it.
     */
    private OnIabSetupFinishedListener mSetupListener;

    /**
     * Once set, public operations do nothing and pending callbacks are dropped.
     */
    private boolean mDisposed = false;
    /**
     * Set by disposeWhenFinished while a service call runs; endAsync then disposes instead of
     * answering.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Name of the running async operation, null when none runs.
     */
    private String mAsyncOperation;

    /**
     * handleActivityResult ignores results whose code differs from this one.
     */
    private int mRequestCode;
    /**
     * Non-null only while a purchase screen is pending; disposeWhenFinished and
     * handleActivityResult check it.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's Base64 RSA public key, used to verify purchase signatures
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Binding and unbinding use the application context, which outlives any activity passed
        // in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void setPublicKey(String publicKey) {
        mSignatureBase64 = publicKey;
    }

    /**
     * Binds the billing service and checks that it supports in-app items. The listener hears
     * the result on the main looper. A second call gets the finished setup's result again.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // After dispose the listener is never called.
        if (mDisposed) return;
        // Stored before the started check, so on a repeated call the new listener is the one that
        // gets answered.
        mSetupListener = listener;
        if (mSetupStarted) {
            // A running setup answers the new listener when it ends.
            if (mSetupResult != null) {
                final IabResult result = mSetupResult;
                // Posted rather than called directly, so the listener hears back only after
                // startSetup returns, as on the first call.
                mHandler.post(() -> finishSetup(result));
            }
            return;
        }
        mSetupStarted = true;
        logDebug("Starting in-app billing setup.");

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package keeps any other app's service from
        // being bound.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // With nothing to bind, mServiceConn stays null, so dispose later has nothing to unbind.
        if (intentServices == null || intentServices.isEmpty()) {
            final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device.");
            mHandler.post(() -> finishSetup(result));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the binder is dropped; the connection stays registered until dispose
                // unbinds it.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and setup never finishes.
                if (mDisposed) return;
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                // The worker thread uses these copies, so it never reads fields that the main
                // thread may clear meanwhile.
                final IInAppBillingService billing = mService;
                final String packageName = mContext.getPackageName();
                // Set directly instead of through startAsync, so it cannot throw; while it is set,
                // other operations throw and disposeWhenFinished waits.
                mAsyncOperation = "setup";
                new Thread(() -> {
                    IabResult result;
                    try {
                        // A blocking binder call, which is why it runs off the main thread.
                        int response = billing.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(response, "Setup successful.")
                                : new IabResult(response, "Error checking for billing v3 support.");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "RemoteException while setting up in-app billing.");
                    }
                    final IabResult setupResult = result;
                    endAsync(() -> finishSetup(setupResult));
                }).start();
            }
        };
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void finishSetup(IabResult result) {
        // The listener was cleared by dispose, and no result is kept.
        if (mDisposed) return;
        mSetupResult = result;
        // A failed setup leaves mSetupDone false, so every later operation throws
        // IllegalStateException in checkReady.
        mSetupDone = result.isSuccess();
        logDebug("Setup finished: " + result);
        if (mSetupListener != null) {
            mSetupListener.onIabSetupFinished(result);
        }
    }

    /**
     * Disposes the helper now, or once the running service call ends. A purchase screen may
     * never answer, so a pending purchase flow does not delay it. Later calls do nothing.
     */
    public void disposeWhenFinished() {
        // A running consume defers disposal to endAsync. A pending purchase screen disposes at
        // once and clears mPurchaseListener, so its later result makes handleActivityResult return
        // false.
        if (mAsyncOperation != null && mPurchaseListener == null) {
            logDebug("Will dispose after async operation finishes.");
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
        mDisposeAfterAsync = false;
        // Null when startSetup found no service, so nothing is unbound.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mSetupListener = null;
        mPurchaseListener = null;
    }

    /**
     * Asks the billing service for a purchase screen of the sku. The result comes through
     * handleActivityResult; a failure to start it is reported to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        if (!checkReady()) return;
        // Throws IabAsyncInProgressException if another operation runs; the operation name stays
        // set until the screen answers or starting it fails.
        startAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            // Unlike the other operations, this binder call runs on the caller's thread.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                LogUtils.e("Unable to buy item, Error response: " + response);
                // No endAsync follows here, so the operation is cleared directly, and the listener
                // is called before launchPurchaseFlow returns.
                mAsyncOperation = null;
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            mRequestCode = requestCode;
            // Both are stored before the screen starts, so its result can be matched to this
            // request.
            mPurchaseListener = listener;
            // The screen's result arrives in act's onActivityResult, which must pass it to
            // handleActivityResult with the same request code.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            LogUtils.e("SendIntentException while launching purchase flow for sku " + sku);
            mAsyncOperation = null;
            // The screen never started, so no result will come and the pending purchase is
            // dropped.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            LogUtils.e("RemoteException while launching purchase flow for sku " + sku);
            mAsyncOperation = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands the purchase screen's result to the purchase listener.
     *
     * @return false if the request code is not the pending purchase flow's
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any other request code, leaving the caller free to handle its own
        // results.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The state is cleared before the listener runs, so the listener can start another
        // operation.
        mPurchaseListener = null;
        mAsyncOperation = null;

        // An absent response code means OK.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        Purchase purchase = null;
        IabResult result;
        // Checks run in order: cancel, other result codes, the response code, missing data, then
        // the signature. For example, RESULT_OK with RESPONSE_CODE 1 yields IabResult(1, "Problem
        // purchasing item.").
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response: result " + resultCode + ", response " + response);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (purchaseData == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.");
        } else {
            try {
                // The purchase is parsed before verification, so a purchase whose signature fails
                // still reaches the listener together with the failure result.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                result = Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku());
            } catch (JSONException e) {
                // Parse failure leaves purchase null.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Queries the owned in-app items. Purchases whose signature fails are left out.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        if (!checkReady()) return;
        startAsync("refresh inventory");
        final IInAppBillingService billing = mService;
        final String packageName = mContext.getPackageName();
        // Captured now, so the worker thread uses the key in force when the query began.
        final String publicKey = mSignatureBase64;
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                int response = queryPurchases(billing, packageName, publicKey, inv);
                result = response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Inventory refresh successful.")
                        : new IabResult(response, "Error refreshing inventory (querying owned items).");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            final IabResult queryResult = result;
            // inv is passed even on failure; it can hold purchases from pages read before the
            // error.
            endAsync(() -> listener.onQueryInventoryFinished(queryResult, inv));
        }).start();
    }

    private int queryPurchases(IInAppBillingService billing, String packageName, String publicKey, Inventory inv)
            throws RemoteException, JSONException {
        // A null token asks for the first page.
        String continueToken = null;
        do {
            Bundle ownedItems = billing.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            // A non-OK response ends the query at once, and purchases already added stay in inv.
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            // All three lists are required on every page, or the query fails with -1002.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The data and signature lists are paired by index.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase whose signature fails is logged and skipped, and the query still ends
                // OK.
                if (Security.verifyPurchase(publicKey, purchaseData, signature)) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } else {
                    LogUtils.e("Purchase signature verification FAILED. Not adding item: " + purchaseData);
                }
            }
            // A null or empty token ends the loop after this page.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Consumes an owned purchase so the item can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        if (!checkReady()) return;
        startAsync("consume");
        final IInAppBillingService billing = mService;
        final String packageName = mContext.getPackageName();
        new Thread(() -> {
            IabResult result;
            try {
                // Consumption uses the purchase token parsed from the purchase JSON.
                int response = billing.consumePurchase(API_VERSION, packageName, purchase.getToken());
                result = response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(response, "Error consuming sku " + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
            }
            final IabResult consumeResult = result;
            endAsync(() -> listener.onConsumeFinished(purchase, consumeResult));
        }).start();
    }

    /**
     * False once disposed, so the call does nothing.
     */
    private boolean checkReady() {
        if (mDisposed) return false;
        // Also throws while setup is still running, since mSetupDone is set only when it finishes.
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up.");
        return true;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        // Only one operation runs at a time; the name stays set until endAsync or
        // handleActivityResult clears it.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Ends the running operation on the main looper, disposes if that was asked meanwhile, and
     * otherwise runs the callback.
     */
    private void endAsync(final Runnable callback) {
        // The operation is cleared before the callback runs, so the callback can start the next
        // one.
        mHandler.post(() -> {
            logDebug("Ending async operation: " + mAsyncOperation);
            mAsyncOperation = null;
            // When disposal was requested, dispose runs and the callback is skipped.
            if (mDisposeAfterAsync) dispose();
            if (!mDisposed) callback.run();
        });
    }

    /**
     * Reads RESPONSE_CODE, which may be an Integer or a Long; absent means OK.
     */
    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        // A Long is cast to int; any other type is logged and becomes -1002.
        if (o instanceof Long) return (int) ((Long) o).longValue();
        LogUtils.e("Unexpected type for bundle response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    private void logDebug(String msg) {
        if (mDebugLog) LogUtils.d(msg);
    }
}
