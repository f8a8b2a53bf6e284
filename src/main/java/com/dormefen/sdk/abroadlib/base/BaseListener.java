/*
 * Callback contracts for SDK events: each listener reports success or a failure message, and the
 * login, share and pay variants also report cancellation.
 */
package com.dormefen.sdk.abroadlib.base;

/**
 * @desc
 * 用于相关事件回调
 */
public interface BaseListener {

    void onSuccess();

    void onFail(String message);

    interface XianyuInitListener extends BaseListener {
    }

    interface XianyuLoginListener extends BaseListener {

        void onCancel();
    }

    interface XianyuShareListener extends BaseListener {

        void onCancel();
    }

    interface XianyuPayListener extends BaseListener {
        void onCancel();
    }
}
