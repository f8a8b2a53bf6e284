package com.dormefen.sdk.abroadlib.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when Google Play broadcasts that the purchases have changed.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Listener for purchase update broadcasts.
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null && ACTION.equals(intent.getAction())) {
            mListener.receivedBroadcast();
        }
    }
}
