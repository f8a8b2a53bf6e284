/*
 * Holds one process-wide BaseListener in a lazily created singleton; openUsercenter in XianyuSDK
 * registers the game's listener here before starting the user center, and getCallback hands it
 * back to readers.
 */
package com.dormefen.sdk.abroadlib;

import com.dormefen.sdk.abroadlib.base.BaseListener;

public class CallBackManager {

    private BaseListener mCallback;

    private static CallBackManager sInstance;

    public static CallBackManager getInstance() {
        if (sInstance == null) {
            synchronized (CallBackManager.class) {
                if (sInstance == null) {
                    sInstance = new CallBackManager();
                }
            }
        }
        return sInstance;
    }

    public void register(BaseListener callback) {
        mCallback = callback;
    }

    public BaseListener getCallback() {
        return mCallback;
    }
}
