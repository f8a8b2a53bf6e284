/*
 * Declares the two sides of the account-switch screen: the view receives only a success or failure
 * signal, while the presenter is given a provider type, sign-in plugins and its view before a
 * switch.
 */
package com.dormefen.sdk.abroadlib.uc.sw;

import com.dormefen.sdk.abroadlib.base.BasePresenter;
import com.dormefen.sdk.abroadlib.base.BaseView;
import com.dormefen.sdk.abroadlib.login.facebook.FaceBookSignIn;
import com.dormefen.sdk.abroadlib.login.google.GoogleSignIn;

public interface XianyuSwitchContract {

    interface View extends BaseView<Presenter> {

        void onSwitchSuccess();

        void onSwitchFailure();
    }

    interface Presenter extends BasePresenter {
        void switchAccount(String type);

        void setType(String type);

        void setPlugins(FaceBookSignIn facebookSignIn, GoogleSignIn googleSignIn);

        void setView(XianyuSwitchContract.View view);
    }
}
