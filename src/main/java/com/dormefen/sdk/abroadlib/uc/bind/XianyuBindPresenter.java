/*
 * Links a Facebook or Google account to the current user. bind(type) registers this presenter as
 * listener on that type's sign-in handler and restarts the plugin's login; when the handler
 * reports a sign-in, onSuccess sends the account id, token, type and matching app key to the data
 * source's bind call and forwards the outcome to the callback. Sign-in failure or cancel reports
 * onFail(null). setPlugins has to run before bind, since with no plugin bind only sets the
 * listener and no login starts.
 */
package com.dormefen.sdk.abroadlib.uc.bind;

import android.app.Activity;
import android.content.Context;

import com.dormefen.sdk.abroadlib.base.BaseListener;
import com.dormefen.sdk.abroadlib.login.ILogin;
import com.dormefen.sdk.abroadlib.login.SignInResult;
import com.dormefen.sdk.abroadlib.login.facebook.FaceBookSignIn;
import com.dormefen.sdk.abroadlib.login.google.GoogleSignIn;
import com.dormefen.sdk.abroadlib.login.handler.facebook.FaceBookSignInHandler;
import com.dormefen.sdk.abroadlib.login.handler.google.GoogleSignInHandler;
import com.dormefen.sdk.abroadlib.repository.TaskDatasource;
import com.dormefen.sdk.abroadlib.repository.TaskRepository;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuUserResponse;
import com.dormefen.sdk.abroadlib.util.CheckNotNull;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class XianyuBindPresenter implements XianyuBindContract.Presenter, ILogin.OnSignInListener {
    private TaskDatasource mDatasource;
    private XianyuBindContract.View mView;
    private FaceBookSignInHandler mFaceBookSignInHandler;
    private GoogleSignInHandler mGoogleSignInHandler;
    private GoogleSignIn mGoogleSignIn;
    private FaceBookSignIn mFaceBookSignIn;

    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 0xb;
    private BaseListener mCallback;

    private String mType;
    private String clientID;
    private String appID;

    public XianyuBindPresenter(Activity activity,
                               TaskDatasource datasource,
                               BaseListener callback,
                               FaceBookSignInHandler faceBookSignInHandler,
                               GoogleSignInHandler googleSignInHandler) {
        // Only the data source is checked here; the callback is null-checked at each use instead.
        mDatasource = CheckNotNull.checkNotNull(datasource);
        mCallback = callback;
        mFaceBookSignInHandler = faceBookSignInHandler;
        mGoogleSignInHandler = googleSignInHandler;

        // Both keys are read once from string resources and later sent as accSign.
        clientID = activity.getString(ResourceUtil.getStringId(activity, "server_client_id"));
        appID = activity.getString(ResourceUtil.getStringId(activity, "facebook_app_id"));
    }

    @Override
    public void setView(XianyuBindContract.View view) {
        mView = view;
        // Calling setView is also how the view receives its presenter.
        mView.setPresenter(this);
    }

    @Override
    public void bind(String type) {
        mType = type;

        // mType must be non-null here, or equalsIgnoreCase throws a NullPointerException.
        if (mType.equalsIgnoreCase("facebook")) {
            mFaceBookSignInHandler.setConnectListener(this);

            // Logging out first means login always starts from a signed-out plugin.
            if (mFaceBookSignIn != null) {
                mFaceBookSignIn.logout();
                mFaceBookSignIn.login();
            }
        } else if (mType.equalsIgnoreCase("google")) {
            mGoogleSignInHandler.setConnectListener(this);

            if (mGoogleSignIn != null) {
                mGoogleSignIn.logout();
                mGoogleSignIn.login();
            }
        }
    }

    @Override
    public void setPlugins(FaceBookSignIn facebookSignIn, GoogleSignIn googleSignIn) {
        mFaceBookSignIn = facebookSignIn;
        mGoogleSignIn = googleSignIn;
    }

    @Override
    public void start() {
        mDatasource.initTask();
        // Binding uses the type stored by setType or an earlier bind, so start needs one of them
        // to have run first.
        bind(mType);
    }

    @Override
    public void onSuccess(SignInResult signInResult) {
        String id = signInResult.getId();
        String idToken = signInResult.getIdToken();

        Map<String, Object> param = new HashMap<>();
        param.put("accID", id);
        param.put("accToken", idToken);
        param.put("accType", mType);
        // For type "Google" the server client id is sent; for "facebook" the Facebook app id is
        // sent.
        param.put("accSign", mType.equalsIgnoreCase("google") ? clientID : appID);
        mDatasource.bind(param, new TaskRepository.TaskCallback<XianyuUserResponse>() {
            @Override
            public void onSuccess(Context context, XianyuUserResponse response) {
                // The data source handles the response before the callback runs, so the host
                // activity is finished only after that.
                mDatasource.taskResultSuccess(response);
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
            }

            @Override
            public void onFail(Context context, String msg) {
                mDatasource.taskResultFail();
                if (mCallback != null) {
                    mCallback.onFail(msg);
                }
            }
        });
    }

    @Override
    public void onFailed() {
        if (mCallback != null) {
            // A null message tells the view to re-enable the row without showing a toast.
            mCallback.onFail(null);
        }
    }

    @Override
    public void onCanceled() {
        if (mCallback != null) {
            mCallback.onFail(null);
        }
    }

    @Override
    public void setType(String type) {
        mType = type;
    }
}
