/*
 * Runs Google sign-in through Play services and reports results to a GoogleSignInHandler. The
 * Builder configures a client asking for email and an ID token for the web client ID held in the
 * "server_client_id" string resource. login checks that Play services is available, then starts
 * the sign-in intent with the request code taken from XianyuSDK. If the check fails, it reports
 * failure and shows the platform error dialog. The host activity must pass the matching result to
 * handleResult, which reads the account from the intent and calls handleResult, cancel or fail on
 * the handler.
 */
package com.dormefen.sdk.abroadlib.login.google;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dormefen.sdk.abroadlib.XianyuSDK;
import com.dormefen.sdk.abroadlib.login.ILogin;
import com.dormefen.sdk.abroadlib.login.handler.google.GoogleSignInHandler;
import com.dormefen.sdk.abroadlib.util.LogUtils;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;

public class GoogleSignIn implements ILogin{

    private Activity mActivity;

    private GoogleSignInClient mGoogleSignInClient;

    private GoogleSignInHandler mGoogleSignInHandler;


    /**
     * handleResult never checks the request code, so the host must route only results with this
     * code to it.
     */
    private static final int RC_SIGN_IN = XianyuSDK.REQUEST_GOOGLE_CODE;

    public GoogleSignIn(Activity activity, GoogleSignInClient googleSignInClient, GoogleSignInHandler handler) {
        mActivity = activity;
        mGoogleSignInClient = googleSignInClient;
        mGoogleSignInHandler = handler;
    }

    @Override
    public void login() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (status == ConnectionResult.SUCCESS) {
            LogUtils.e("GoogleSignIn login  ConnectionResult.SUCCESS");
            com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(mActivity);
            remoteLogin();
        } else {
            LogUtils.e("GoogleSignIn login ConnectionResult fail");
            // Failure is reported before the error dialog appears. The dialog uses request code 0,
            // so nothing here listens for its result.
            mGoogleSignInHandler.fail();
            GooglePlayServicesUtil.getErrorDialog(status, mActivity, 0).show();
        }

    }

    @Override
    public void remoteLogin() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result returns through the activity's onActivityResult, which must call
        // handleResult.
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void logout() {
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(mActivity);
        // signOut runs only when a signed-in account is cached, and its completion is not reported
        // to any handler.
        if (account != null) {
            mGoogleSignInClient.signOut()
                               .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                                   @Override
                                   public void onComplete(@NonNull Task<Void> task) {
                                   }
                               });
        }
    }


    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // The outcome is read from data alone. requestCode and resultCode are ignored here.
        Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when the task failed. If it returns a null account, no
            // handler method runs.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                LogUtils.e("handleResult ok");
                mGoogleSignInHandler.handleResult(account);
            }
        } catch (ApiException e) {
            if (e.getStatusCode() == CommonStatusCodes.CANCELED) {//用户取消登录的code
                mGoogleSignInHandler.cancel();
            } else {
                // Every other status code is reported as a failure.
                mGoogleSignInHandler.fail();
            }
            // The status code is logged after either the cancel or the fail branch.
            LogUtils.e("signInResult:failed code=" + e.getStatusCode());
        }
    }

    public static final class Builder {
        private GoogleSignInHandler mHandler;
        private Activity                     mActivity;

        //google登录客户端
        private GoogleSignInClient mGoogleClient;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * Each build reads the "server_client_id" resource again and creates a new
         * GoogleSignInClient. The handler is whatever setHandler last stored, or null if it was
         * never called.
         */
        public GoogleSignIn build() {

            // Configure sign-in to request the user's ID, email address, ID token and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                                                                                                                 .requestIdToken(mActivity.getResources()
                                                                                                                                          .getString(ResourceUtil.getStringId(mActivity, "server_client_id")))
                                                                                                                 .build();
            mGoogleClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(mActivity, gso);
            return new GoogleSignIn(mActivity, mGoogleClient, mHandler);
        }


        public Builder setHandler(GoogleSignInHandler handler) {
            // A null handler is ignored, so an earlier non-null handler stays in place.
            if (handler != null) {
                mHandler = handler;
            }
            return this;
        }
    }

}
