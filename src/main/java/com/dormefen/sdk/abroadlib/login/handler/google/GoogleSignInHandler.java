/*
 * Turns a Google account returned by sign-in into the SDK's SignInResult and reports it to one
 * listener. A null account is logged and reported as failure. fail and cancel forward directly to
 * the listener. While no listener is set, every call does nothing, and a non-null account is
 * discarded without being logged.
 */
package com.dormefen.sdk.abroadlib.login.handler.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.dormefen.sdk.abroadlib.login.ILogin;
import com.dormefen.sdk.abroadlib.login.SignInResult;
import com.dormefen.sdk.abroadlib.login.handler.IHandler;
import com.dormefen.sdk.abroadlib.util.LogUtils;

public class GoogleSignInHandler implements IHandler<GoogleSignInAccount> {

    private ILogin.OnSignInListener mConnectListener;

    public void setConnectListener(ILogin.OnSignInListener connectListener) {
        mConnectListener = connectListener;
    }

    @Override
    public void handleResult(GoogleSignInAccount result) {
        if (result == null) {
            LogUtils.e("GoogleSignInHandler handleResult result == null");
            fail();
            return;
        }
        if (mConnectListener != null) {
            LogUtils.e("GoogleSignInHandler handleResult onSuccess");
            // Only the id, email and ID token are copied, and any of them can be null if the
            // account lacks it.
            SignInResult signInResult = new SignInResult();
            signInResult.setId(result.getId());
            signInResult.setEmail(result.getEmail());
            signInResult.setIdToken(result.getIdToken());
            mConnectListener.onSuccess(signInResult);
        }
    }

    /**
     * Handle the fail.
     */
    public void fail() {
        if (mConnectListener != null) {
            mConnectListener.onFailed();
        }
    }

    /**
     * Handle the cancel.
     */
    public void cancel() {
        if (mConnectListener != null) {
            mConnectListener.onCanceled();
        }
    }



}
