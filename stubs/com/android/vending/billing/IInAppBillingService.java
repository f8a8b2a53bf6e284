// Stand-in for the Google Play Store's in-app billing service interface (API version 3), in the
// Java form the AIDL tool makes from IInAppBillingService.aidl, cut down to the calls the SDK's
// IabHelper makes. The service is bound in-process in tests, so there is no cross-process Proxy.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Local-side stub of the billing service.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service behind a binder of this process; a remote binder is not supported.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) return null;
            return (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Returns 0 if the api version and item type are supported.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * Returns RESPONSE_CODE and, on 0, the BUY_INTENT PendingIntent of the purchase screen.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /**
     * Returns RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST,
     * INAPP_DATA_SIGNATURE_LIST and, if more pages follow, INAPP_CONTINUATION_TOKEN.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * Returns 0 once the purchase with the token is consumed.
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
