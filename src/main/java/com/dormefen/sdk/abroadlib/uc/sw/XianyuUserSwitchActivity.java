/*
 * Hosts the account-switch screen: it builds the Facebook and Google sign-in plugins, the task
 * repository and the presenter, and places the switch fragment in the content frame. Each sign-in
 * handler is created once and handed to both its plugin and the presenter, so the plugin's results
 * reach the listener the presenter registers. Results from provider activities come back through
 * onActivityResult and are routed to the matching plugin.
 */
package com.dormefen.sdk.abroadlib.uc.sw;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.dormefen.sdk.abroadlib.CallBackManager;
import com.dormefen.sdk.abroadlib.XianyuSDK;
import com.dormefen.sdk.abroadlib.base.BaseListener;
import com.dormefen.sdk.abroadlib.login.facebook.FaceBookSignIn;
import com.dormefen.sdk.abroadlib.login.google.GoogleSignIn;
import com.dormefen.sdk.abroadlib.login.handler.facebook.FaceBookSignInHandler;
import com.dormefen.sdk.abroadlib.login.handler.google.GoogleSignInHandler;
import com.dormefen.sdk.abroadlib.repository.TaskRepository;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalRepository;
import com.dormefen.sdk.abroadlib.repository.remote.TaskRemoteRepository;
import com.dormefen.sdk.abroadlib.util.ActivityUtils;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;
import com.dormefen.sdk.abroadlib.util.SharePrefUtil;

public class XianyuUserSwitchActivity extends FragmentActivity {

    private FaceBookSignIn mFaceBookSignIn;
    private GoogleSignIn mGoogleSignIn;

    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored orientation always replaces the field's portrait default.
        orientation = SharePrefUtil.getInt(this, "orientation");
        setRequestedOrientation(orientation);

        setContentView(ResourceUtil.getLayoutId(this, "dormefen_activity_container"));

        // The Facebook plugin is built with this callback manager; the Google plugin is built
        // without one.
        CallbackManager callbackManager = CallbackManager.Factory.create();

        FaceBookSignInHandler facebookSignInHandler = new FaceBookSignInHandler();

        mFaceBookSignIn = new FaceBookSignIn.Builder(this)
                .setCallbackManager(callbackManager)
                .setHandler(facebookSignInHandler)
                .build();

        GoogleSignInHandler googleSignInHandler = new GoogleSignInHandler();
        mGoogleSignIn = new GoogleSignIn.Builder(this)
                .setHandler(googleSignInHandler)
                .build();

        BaseListener callback = CallBackManager.getInstance().getCallback();


        // An existing fragment in contentFrame, such as one the fragment manager restored after
        // recreation, is reused instead of adding a second one.
        XianyuUserSwitchFragment fragment = (XianyuUserSwitchFragment) getSupportFragmentManager().findFragmentById(ResourceUtil.getId(this, "contentFrame"));
        if (fragment == null) {
            fragment = XianyuUserSwitchFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(),fragment, ResourceUtil.getId(this, "contentFrame"));
        }
        TaskLocalRepository local = new TaskLocalRepository(this);
        TaskRemoteRepository remote = new TaskRemoteRepository(this);
        // The repository combines a local and a remote source and is the datasource the presenter
        // logs in through.
        TaskRepository repository = new TaskRepository(this,local,remote);

        // The presenter is not kept in a field here; the fragment holds it through setPresenter,
        // which setView calls. setPlugins must follow, or a provider click would start no login.
        XianyuSwitchContract.Presenter presenter = new XianyuSwitchPresenter(this,repository, callback, facebookSignInHandler, googleSignInHandler);
        presenter.setView(fragment);
        presenter.setPlugins(mFaceBookSignIn, mGoogleSignIn);
    }

    /**
     * activity result when calling activity of third sdk auth back
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Callback result of google signed in.
        if (requestCode == XianyuSDK.REQUEST_GOOGLE_CODE) {
            mGoogleSignIn.handleResult(requestCode, resultCode, data);
        } else {
            // Every other request code goes to Facebook.
            mFaceBookSignIn.handleResult(requestCode, resultCode, data);
        }
    }
}
