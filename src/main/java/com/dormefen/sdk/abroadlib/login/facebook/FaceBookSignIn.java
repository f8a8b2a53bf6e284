/*
 * Runs Facebook login through the LoginManager singleton and reports results to a
 * FaceBookSignInHandler. The constructor registers a callback on the given CallbackManager. login
 * clears any active token, then asks for public_profile in a web view. The host activity must pass
 * its activity results to handleResult, which feeds the CallbackManager. That triggers the
 * registered callback, which builds a SignInResult from the access token or calls cancel or fail
 * on the handler. The Builder only gathers the activity, callback manager and handler for the
 * constructor.
 */
package com.dormefen.sdk.abroadlib.login.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dormefen.sdk.abroadlib.login.ILogin;
import com.dormefen.sdk.abroadlib.login.SignInResult;
import com.dormefen.sdk.abroadlib.login.handler.facebook.FaceBookSignInHandler;
import com.dormefen.sdk.abroadlib.util.LogUtils;

import java.util.Arrays;

public class FaceBookSignIn implements ILogin {
    private CallbackManager               mCallbackManager;
    private Activity                      mActivity;
    private FaceBookSignInHandler mFaceBookSignInHandler;

    public FaceBookSignIn(Activity activity, CallbackManager callbackManager, FaceBookSignInHandler handler) {
        mActivity = activity;
        mCallbackManager = callbackManager;
        mFaceBookSignInHandler = handler;
        // Registration happens at construction, so the callback is attached before any result can
        // reach handleResult through the same CallbackManager.
        registerCallback();
    }

    /**
     * 先登出当前账号，再重新发起登录。
     */
    public void login() {
        logout();
        remoteLogin();
    }

    public void logout() {
        // logOut is only called when a current token is still active.
        if (isLogin()) {
            LoginManager.getInstance()
                        .logOut();
        }
    }

    public boolean isLogin() {
        return AccessToken.isCurrentAccessTokenActive();
    }

    @Override
    public void remoteLogin() {
        LogUtils.e("FaceBookSignIn remoteLogin");
        // This setting is stored on the shared LoginManager, so it also applies to any other login
        // started through it in the process.
        LoginManager.getInstance()
                    .setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        LoginManager.getInstance()
                    .logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the registered FacebookCallback never runs, and the handler
        // receives no outcome.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    private void registerCallback() {
        LoginManager.getInstance()
                    .registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            LogUtils.e("FaceBookSignIn registerCallback  onSuccess");
                            SignInResult signInResult = new SignInResult();
                            // The id is the Facebook user ID, and the idToken field gets the
                            // access token string.
                            signInResult.setId(loginResult.getAccessToken()
                                                          .getUserId());
                            signInResult.setIdToken(loginResult.getAccessToken()
                                                               .getToken());
                            mFaceBookSignInHandler.handleResult(signInResult);
                        }

                        @Override
                        public void onCancel() {
                            mFaceBookSignInHandler.cancel();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // Only the message is logged. The handler's fail call carries no error
                            // detail.
                            LogUtils.e(" FaceBookSignIn registerCallback onError：" + error.getMessage());
                            mFaceBookSignInHandler.fail();
                        }
                    });
    }

    public static class Builder {
        private FaceBookSignInHandler mFaceBookSignInHandler;

        private CallbackManager               mCallbackManager;
        private Activity                      mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setCallbackManager(CallbackManager callbackManager) {
            mCallbackManager = callbackManager;
            return this;
        }

        public Builder setHandler(FaceBookSignInHandler handler) {
            mFaceBookSignInHandler = handler;
            return this;
        }

        /**
         * No field is checked. Any setter not called leaves null, which is passed straight to the
         * constructor and used at once by registerCallback.
         */
        public FaceBookSignIn build() {
            return new FaceBookSignIn(mActivity, mCallbackManager, mFaceBookSignInHandler);
        }
    }

}
