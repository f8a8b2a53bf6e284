/*
 * Sign-in contract shared by provider classes, with a listener reporting success as a
 * SignInResult, failure or cancel.
 */
package com.dormefen.sdk.abroadlib.login;

import android.content.Intent;

public interface ILogin {

    void login();

    void remoteLogin();

    void handleResult(int requestCode, int resultCode, Intent data);


    interface OnSignInListener {
        void onSuccess(SignInResult result);
        void onFailed();

        void onCanceled();
    }

}
