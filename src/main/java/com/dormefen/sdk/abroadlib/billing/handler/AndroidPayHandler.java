/*
 * Holds at most one payment callback and passes success, failure and cancel results to it. Each
 * relay does nothing until a listener has been stored.
 */
package com.dormefen.sdk.abroadlib.billing.handler;

public class AndroidPayHandler {
    private AndroidPayCallBack mPayCallBack;
    /**
     * A null argument is ignored, so a stored listener can be replaced but not cleared.
     */
    public void setPayListener(AndroidPayCallBack payCallBack) {
        if (payCallBack != null) {
            mPayCallBack = payCallBack;
        }
    }

    public void paySuccess(String orderId, String server) {
        if (mPayCallBack != null) {
            mPayCallBack.onSuccess(orderId, server);
        }
    }

    public void payFailed(String errorMsg) {
        if (mPayCallBack != null) {
            mPayCallBack.onFail(errorMsg);
        }
    }

    public void payCancel() {
        if (mPayCallBack != null) {
            mPayCallBack.onCancel();
        }
    }

    public interface AndroidPayCallBack {
        void onSuccess(String orderId, String message);

        void onFail(String errorMsg);

        void onCancel();
    }
}
