/*
 * Pairs a pay view, which only receives its presenter, with a presenter that takes the pay
 * details, forwards activity results and releases resources on destroy.
 */
package com.dormefen.sdk.abroadlib.billing;

import android.content.Intent;

import com.dormefen.sdk.abroadlib.base.BasePresenter;
import com.dormefen.sdk.abroadlib.base.BaseView;
import com.dormefen.sdk.abroadlib.entity.PayInfo;

/**
 * @desc XianyuPayContract		闲娱支付契约
 * 用于 Presenter 和 View 之间的通信
 */
public interface XianyuPayContract {

    interface View extends BaseView<XianyuPayContract.Presenter> {
    }

    interface Presenter extends BasePresenter {

        void setPayInfo(PayInfo payInfo);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onDestroy();
    }
}
