/*
 * Pairs the bind screen's view with a presenter that receives its view, both sign-in plugins and
 * an account type string, then binds that type.
 */
package com.dormefen.sdk.abroadlib.uc.bind;

import com.dormefen.sdk.abroadlib.base.BasePresenter;
import com.dormefen.sdk.abroadlib.base.BaseView;
import com.dormefen.sdk.abroadlib.login.facebook.FaceBookSignIn;
import com.dormefen.sdk.abroadlib.login.google.GoogleSignIn;

public interface XianyuBindContract {

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {
        void setView(View view);
        /**
         * The presenter matches type case-insensitively against "facebook" and "google"; other
         * values do nothing.
         */
        void bind(String type);
        void setPlugins(FaceBookSignIn facebookSignIn,  GoogleSignIn googleSignIn);
        void setType(String type);
    }

}
