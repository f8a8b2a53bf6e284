/*
 * Switches the signed-in account through Facebook or Google and reports the outcome to both a view
 * and an SDK callback. The presenter registers itself on the chosen provider's handler and
 * restarts that provider's login. On a sign-in result it posts the provider id, token, type and a
 * per-provider key to the datasource as a switch action. The type must be set with setType before
 * start, and setPlugins must run before a switch can begin.
 */
package com.dormefen.sdk.abroadlib.uc.sw;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dormefen.sdk.abroadlib.base.BaseListener;
import com.dormefen.sdk.abroadlib.entity.UserInfo;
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
import com.dormefen.sdk.abroadlib.util.LogUtils;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class XianyuSwitchPresenter implements XianyuSwitchContract.Presenter, ILogin.OnSignInListener {

    @NonNull
    private TaskDatasource mDatasource;

    @Nullable
    private XianyuSwitchContract.View mView;

    @Nullable
    private BaseListener mCallback;

    private String mType;

    private String clientID;
    private String appID;

    private FaceBookSignIn mFaceBookSignIn;
    private GoogleSignIn mGoogleSignIn;

    private FaceBookSignInHandler mFaceBookSignInHandler;
    private GoogleSignInHandler mGoogleSignInHandler;

    /**
     * Only the datasource and callback pass through CheckNotNull; the handlers are stored as
     * given. The Google client id and Facebook app id are read once here, from string resources
     * looked up by name.
     */
    public XianyuSwitchPresenter(@NonNull Activity activity, @NonNull TaskDatasource datasource, BaseListener callback, FaceBookSignInHandler facebookSignInHandler, GoogleSignInHandler googleSignInHandler) {
        mDatasource = CheckNotNull.checkNotNull(datasource);
        mCallback = CheckNotNull.checkNotNull(callback);

        mFaceBookSignInHandler = facebookSignInHandler;
        mGoogleSignInHandler = googleSignInHandler;

        clientID = activity.getString(ResourceUtil.getStringId(activity,"server_client_id"));
        appID = activity.getString(ResourceUtil.getStringId(activity,"facebook_app_id"));
    }

    @Override
    public void setView(XianyuSwitchContract.View view) {
        mView = view;
        // Wires the view back to this presenter, so the fragment's clicks can reach setType and
        // start.
        mView.setPresenter(this);
    }

    @Override
    public void switchAccount(String type) {

        LogUtils.e("XianyuSwitchPresenter switchAccount mType = "+mType);

        mType = type;

        // Matching ignores case, so "Google" and "GOOGLE" both take the Google branch; any other
        // type starts nothing, and no listener callback follows.
        if (mType.equalsIgnoreCase("facebook")) {

            // Registering here routes the handler's sign-in result to onSuccess, onFailed or
            // onCanceled below. If setPlugins has not supplied the plugin yet, no login starts.
            mFaceBookSignInHandler.setConnectListener(this);
            if (mFaceBookSignIn != null){
                mFaceBookSignIn.logout();
                mFaceBookSignIn.login();
            }

        } else if (mType.equalsIgnoreCase("google")) {

            mGoogleSignInHandler.setConnectListener(this);
            if (mGoogleSignIn != null){
                mGoogleSignIn.logout();
                mGoogleSignIn.login();
            }
        }
    }

    @Override
    public void setPlugins(FaceBookSignIn facebookSignIn, GoogleSignIn googleSignIn) {
        this.mFaceBookSignIn = facebookSignIn;
        this.mGoogleSignIn = googleSignIn;
    }

    @Override
    public void start() {
        // Relies on mType having been set through setType first; the fragment does so just before
        // calling start.
        mDatasource.initTask();
        switchAccount(mType);
    }

    @Override
    public void onSuccess(SignInResult result) {

        String id = result.getId();
        String token = result.getIdToken();

        LogUtils.e("XianyuSwitchPresenter id === "+id);

        Map<String,Object> map = new HashMap<>();
        map.put("accID",id);
        map.put("accToken",token);

        map.put("accType",mType);
        // accSign depends on the provider: with mType "google" it carries clientID, and with
        // "facebook" or any other value it carries appID.
        map.put("accSign",mType.equalsIgnoreCase("google") ? clientID : appID);

        mDatasource.login(TaskRepository.ACTION_SWITCH, map, new TaskRepository.TaskCallback<XianyuUserResponse>() {
            @Override
            public void onSuccess(Context context, XianyuUserResponse result) {
                // The old account's user info is cleared before taskResultSuccess receives the new
                // response, and the view is told before the SDK callback.
                UserInfo.getInstance().getUserInfo().clear();
                mDatasource.taskResultSuccess(result);
                if(mView != null) mView.onSwitchSuccess();
                if(mCallback != null) mCallback.onSuccess();
            }

            @Override
            public void onFail(Context context, String error) {
                mDatasource.taskResultFail();
                if(mView != null) mView.onSwitchFailure();
                if(mCallback != null) mCallback.onFail(error);
            }
        });
    }

    /**
     * Sign-in failure and cancellation take the same path: the view re-enables its button and the
     * callback receives a null error.
     */
    @Override
    public void onFailed() {
        if(mView != null) mView.onSwitchFailure();
        if(mCallback != null) mCallback.onFail(null);
    }

    @Override
    public void onCanceled() {
        if(mView != null) mView.onSwitchFailure();
        if(mCallback != null) mCallback.onFail(null);
    }

    @Override
    public void setType(String type) {
        mType = type;
    }
}
