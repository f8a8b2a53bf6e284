/*
 * Relays a sign-in result that is already in the SDK's own form to one listener. A null result is
 * reported as failure, and any other result goes to onSuccess unchanged. fail and cancel map
 * straight onto the listener's failure and cancel callbacks. While no listener is set, every call
 * is silently dropped.
 */
package com.dormefen.sdk.abroadlib.login.handler.facebook;

import com.dormefen.sdk.abroadlib.login.ILogin;
import com.dormefen.sdk.abroadlib.login.SignInResult;
import com.dormefen.sdk.abroadlib.login.handler.IHandler;

public class FaceBookSignInHandler implements IHandler<SignInResult> {

    /**
     * Stays null until setConnectListener is called, and setting it again replaces the earlier
     * listener.
     */
    private ILogin.OnSignInListener mConnectListener;

    public void setConnectListener(ILogin.OnSignInListener connectListener) {
        mConnectListener = connectListener;
    }

    @Override
    public void handleResult(SignInResult result) {
        if (result == null) {
            fail();
            return;
        }
        if (mConnectListener != null) {
            mConnectListener.onSuccess(result);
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
