/*
 * Runs a pay request: start() asks the server for the pay type, then places an order with the
 * PayInfo, takes the product ID, public key and order ID from the reply and hands the purchase to
 * AndroidPayHelper. The outcome comes back through the AndroidPayCallBack methods, which tell the
 * caller's pay listener and post a status report with the order ID to the server. setPayInfo must
 * be called before start(), and onActivityResult and onDestroy must be forwarded from the
 * Activity.
 */
package com.dormefen.sdk.abroadlib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormefen.sdk.abroadlib.base.BaseListener;
import com.dormefen.sdk.abroadlib.billing.handler.AndroidPayHandler;
import com.dormefen.sdk.abroadlib.entity.PayInfo;
import com.dormefen.sdk.abroadlib.repository.TaskDatasource;
import com.dormefen.sdk.abroadlib.repository.TaskRepository;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuBaseResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayOrderResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayTypeResponse;
import com.dormefen.sdk.abroadlib.util.CheckNotNull;
import com.dormefen.sdk.abroadlib.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 闲娱支付
 */
public class XianyuPayPresenter implements XianyuPayContract.Presenter, AndroidPayHandler.AndroidPayCallBack {

    /**
     * Values sent as the status parameter of payCallback for cancel, failure and success.
     */
    private static final String CANCEL = "1";
    private static final String FAILURE = "2";
    private static final String SUCCESS = "3";

    private TaskDatasource mDatasource;
    private BaseListener.XianyuPayListener mCallback;

    private PayInfo mPayInfo;
    private AndroidPayHelper mPayHelper;
    private AndroidPayHandler mAndroidPayHandler;
    private Activity activity;
    /**
     * Empty until the order reply supplies the key; the helper is built with this initial value
     * and updated afterwards.
     */
    private String mPayKey = "";
    /**
     * Set from the order reply; a report sent before any order exists carries a null order ID.
     */
    private String mOrderID;

    public XianyuPayPresenter(Activity activity, TaskDatasource source, BaseListener.XianyuPayListener listener) {
        this.activity = activity;
        mDatasource = CheckNotNull.checkNotNull(source);
        mCallback = CheckNotNull.checkNotNull(listener);

        // The helper is built once per presenter, before any key is known.
        mAndroidPayHandler = new AndroidPayHandler();
        mPayHelper = new AndroidPayHelper.Builder(this.activity).
                setHandler(mAndroidPayHandler).
                build(mPayKey);
    }

    @Override
    public void start() {

        // One map serves both requests: payType receives it empty, and payOrder receives it after
        // pay_info is added.
        final Map<String, Object> params = new HashMap<>();

        mDatasource.payType(params, new TaskRepository.TaskCallback<XianyuPayTypeResponse>() {
            @Override
            public void onSuccess(Context context, final XianyuPayTypeResponse response) {
                // The pay type is only logged and does not change the flow.
                LogUtils.d(response.getPayType());

                // mPayInfo is read here, so setPayInfo must have been called before this reply
                // arrives.
                params.put("pay_info", mPayInfo);
                mDatasource.payOrder(params, new TaskRepository.TaskCallback<XianyuPayOrderResponse>() {
                    @Override
                    public void onSuccess(Context context, XianyuPayOrderResponse response) {

                        String skuId = response.getOrderEntity().getProductID();
                        mPayKey = response.getPublicKey();
                        // setPublicKey does nothing on a disposed helper, so the key is also
                        // passed to setUpAgain when isAlready() is false.
                        mPayHelper.setPublicKey(mPayKey);
                        mPayHelper.setOrderID(response.getOrderID());

                        mOrderID = response.getOrderID();

                        LogUtils.e(skuId);

                        if (!mPayHelper.isAlready()) {
                            mPayHelper.setUpAgain(mPayKey);
                        }

                        // The PayInfo's ext info becomes the purchase payload, and this presenter
                        // receives the result.
                        mPayHelper.pay(skuId, mPayInfo.getExtInfo(), XianyuPayPresenter.this);

                    }

                    @Override
                    public void onFail(Context context, String message) {
                        // Request failures go only to the listener; no status report is sent from
                        // here.
                        if (mCallback != null) {
                            mCallback.onFail(message);
                        }
                    }

                });

            }

            @Override
            public void onFail(Context context, String message) {
                if (mCallback != null) {
                    mCallback.onFail(message);
                }
            }
        });

    }

    @Override
    public void setPayInfo(PayInfo payInfo) {
        // Rejects null through checkNotNull so that start() can read the pay info.
        mPayInfo = CheckNotNull.checkNotNull(payInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPayHelper != null) {
            mPayHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (mPayHelper != null) {
            mPayHelper.onDestroy();
        }
    }

    @Override
    public void onSuccess(String receipt, String signature) {
        // The listener hears of success only after the server accepts the receipt report; if the
        // report fails, the listener gets onFail with the server's message instead.
        if (mCallback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("xy_order_id", mOrderID);
            params.put("status", SUCCESS);
            params.put("receipt", receipt);
            params.put("signature", signature);
            // Receipt and signature go to the server on the google channel with status 3.
            mDatasource.payCallback(params, "google", new TaskRepository.TaskCallback<XianyuBaseResponse>() {
                @Override
                public void onSuccess(Context context, XianyuBaseResponse response) {
                    LogUtils.d(response.getCode() + response.getMessage());
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                }

                @Override
                public void onFail(Context context, String message) {
                    LogUtils.d(message);
                    if (mCallback != null) {
                        mCallback.onFail(message);
                    }
                }
            });

        }
    }

    @Override
    public void onFail(String errorMsg) {
        // Unlike success, the listener is told at once, and the outcome of the failure report is
        // only logged.
        if (mCallback != null) {
            mCallback.onFail(errorMsg);
            Map<String, Object> params = new HashMap<>();
            params.put("xy_order_id", mOrderID);
            params.put("status", FAILURE);
            // No receipt exists on failure, so an empty one is sent and no signature.
            params.put("receipt", "");
            mDatasource.payCallback(params, "google", new TaskRepository.TaskCallback<XianyuBaseResponse>() {
                @Override
                public void onSuccess(Context context, XianyuBaseResponse response) {
                    LogUtils.d(response.getCode() + response.getMessage());
                }

                @Override
                public void onFail(Context context, String message) {
                    LogUtils.d(message);
                }
            });

        }
    }

    @Override
    public void onCancel() {
        // Cancellation follows the same pattern as failure, with status 1.
        if (mCallback != null) {
            mCallback.onCancel();
            Map<String, Object> params = new HashMap<>();
            params.put("xy_order_id", mOrderID);
            params.put("status", CANCEL);
            params.put("receipt", "");
            mDatasource.payCallback(params, "google", new TaskRepository.TaskCallback<XianyuBaseResponse>() {
                @Override
                public void onSuccess(Context context, XianyuBaseResponse response) {
                    LogUtils.d(response.getCode() + response.getMessage());
                }

                @Override
                public void onFail(Context context, String message) {
                    LogUtils.d(message);
                }
            });
        }
    }
}
