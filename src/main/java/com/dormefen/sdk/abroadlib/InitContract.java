/*
 * Pairs the init presenter with its view; the presenter stores game, channel, language and secret
 * values and receives the permission and activity results that XianyuSDK forwards from the host
 * activity.
 */
package com.dormefen.sdk.abroadlib;

import android.content.Intent;

import com.dormefen.sdk.abroadlib.base.BasePresenter;
import com.dormefen.sdk.abroadlib.base.BaseView;

public interface InitContract {

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {

        void setGameID(String id);
        void setChannelID(String id);
        void setLanguage(String language);
        void setSecret(String secret);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
